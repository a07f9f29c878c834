/* Stand-in for the vendor's solution: a data model and the view model that shows its buffers. */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.dvt.ui.views.core.ViewModel;

import java.util.ArrayList;

public class Solution
{
	private String name;
	private final DataModel dataModel;
	private final ViewModel viewModel;

	public Solution(String name, DataModel dataModel, ViewModel viewModel)
	{
		this.name = name;
		this.dataModel = dataModel;
		this.viewModel = viewModel;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public IViewModel getViewModel()
	{
		return viewModel;
	}

	/** Runs the scheduled processors and refreshes the views connected to their buffers. */
	public void run()
	{
		ArrayList<String> ran = new ArrayList<String>();
		for (CSVFileReader processor : dataModel.getProcessors())
		{
			if (processor.isScheduled())
			{
				processor.run();
				ran.add(processor.getName());
			}
		}
		for (String id : viewModel.getViewIDs())
		{
			for (IConnection connection : viewModel.getConnectionMgr().getTargetConnections(id))
			{
				if (ran.contains(connection.getSource())) viewModel.refresh(id);
			}
		}
	}

	public void stop()
	{
		for (CSVFileReader processor : dataModel.getProcessors()) processor.setScheduled(false);
	}

	public void close()
	{
		ViewManager manager = (ViewManager) ViewManager.getDefault();
		for (String id : viewModel.getViewIDs()) manager.deleteView(viewModel, id);
		manager.removeViewModel(viewModel);
	}
}
