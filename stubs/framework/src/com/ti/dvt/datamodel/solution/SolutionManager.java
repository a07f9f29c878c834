/*
 * Stand-in for the vendor's solution manager. A .sol file here is a properties file:
 * processor.N (a CSVFileReader's name), processor.N.file (relative to the .sol file),
 * view.N (a view title) and view.N.buffer (the buffer the view is connected to).
 */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewInfo;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.dvt.ui.views.core.ViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SolutionManager
{
	private static final SolutionManager manager = new SolutionManager();

	public static SolutionManager getDefault()
	{
		return manager;
	}

	public Solution openSolution(String path)
	{
		File file = new File(path);
		if (!file.isFile()) return null;
		Properties sol = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			sol.load(in);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		DataModel dataModel = new DataModel();
		for (int i = 1; sol.getProperty("processor." + i) != null; i++)
		{
			CSVFileReader reader = new CSVFileReader(sol.getProperty("processor." + i));
			String data = sol.getProperty("processor." + i + ".file");
			if (data != null) reader.setFileName(new File(file.getParentFile(), data).getPath());
			dataModel.addProcessor(reader);
		}
		ViewModel viewModel = new ViewModel(dataModel);
		ViewManager viewManager = (ViewManager) ViewManager.getDefault();
		viewManager.addViewModel(viewModel);
		for (int i = 1; sol.getProperty("view." + i) != null; i++)
		{
			String title = sol.getProperty("view." + i);
			String id = viewManager.newViewID(PaneView.ID, title);
			viewModel.addView(new ViewInfo(id, title, PaneView.ID));
			viewModel.getConnectionMgr().connect(sol.getProperty("view." + i + ".buffer"), id);
		}
		return new Solution(file.getName().replace(".sol", ""), dataModel, viewModel);
	}
}
