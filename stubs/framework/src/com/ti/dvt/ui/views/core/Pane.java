/* Stand-in for the vendor's pane: shows one view's title, context, buffer and rows on a page. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.ViewManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.Page;

public class Pane implements IPane
{
	private String id;
	private PaneView paneView;
	private PaneInfo paneInfo;
	private PanePage page;

	class PanePage extends Page
	{
		private Text text;

		public void createControl(Composite parent)
		{
			text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		}

		public Control getControl()
		{
			return text;
		}

		public void setFocus()
		{
			text.setFocus();
		}

		Pane getPane()
		{
			return Pane.this;
		}
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public IPaneViewPart getViewPart()
	{
		return paneView;
	}

	public void init(PaneView paneView)
	{
		this.paneView = paneView;
		page = paneView.addPage(this);
		refresh();
	}

	public void loadProperties(String session)
	{
		refresh();
	}

	void setPaneInfo(PaneInfo paneInfo)
	{
		this.paneInfo = paneInfo;
	}

	PanePage newPage()
	{
		return new PanePage();
	}

	String getPageContext()
	{
		return paneInfo == null ? PaneInfo.DEFAULT_CONTEXT : paneInfo.getPageContext();
	}

	void refresh()
	{
		if (page == null || page.text == null || page.text.isDisposed()) return;
		ViewModel model = ((com.ti.dvt.ui.views.core.ViewManager) ViewManager.getDefault()).getViewModel(id);
		if (model == null)
		{
			page.text.setText("No solution holds " + id);
			return;
		}
		StringBuilder out = new StringBuilder();
		out.append("View: ").append(model.getViewInfo(id).getTitle()).append('\n');
		out.append("Context: ").append(getPageContext()).append('\n');
		ArrayList<? extends IConnection> connections = model.getConnectionMgr().getTargetConnections(id);
		if (!connections.isEmpty())
		{
			String buffer = (String) connections.get(0).getSource();
			CSVFileReader reader = model.getDataModel().findProcessorByName(buffer);
			out.append("Buffer: ").append(buffer).append('\n');
			if (reader != null)
			{
				for (String[] row : reader.getRows()) out.append(String.join(" | ", row)).append('\n');
			}
		}
		page.text.setText(out.toString());
	}
}
