/* Stand-in for the vendor's view model: a solution's views by ID, in creation order. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewModel;

import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.IInputValidator;

public class ViewModel implements IViewModel
{
	private final LinkedHashMap<String, ViewInfo> views = new LinkedHashMap<String, ViewInfo>();
	private final ConnectionMgr connectionMgr = new ConnectionMgr(this);
	private final ViewGroupMgr viewGroupMgr = new ViewGroupMgr();
	private final DataModel dataModel;

	public ViewModel(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public void addView(ViewInfo viewInfo)
	{
		views.put(viewInfo.getID(), viewInfo);
	}

	void removeView(String id)
	{
		views.remove(id);
	}

	public String[] getViewIDs()
	{
		return views.keySet().toArray(new String[0]);
	}

	public ViewInfo getViewInfo(String id)
	{
		return views.get(id);
	}

	/** A title is valid unless a view of this model already has it. */
	public IInputValidator getTitleValidator()
	{
		return new IInputValidator()
		{
			public String isValid(String title)
			{
				for (ViewInfo viewInfo : views.values())
				{
					if (viewInfo.getTitle().equals(title)) return "A view titled " + title + " exists";
				}
				return null;
			}
		};
	}

	public ConnectionMgr getConnectionMgr()
	{
		return connectionMgr;
	}

	public ViewGroupMgr getViewGroupMgr()
	{
		return viewGroupMgr;
	}

	/** Shows the view's buffer again on the page of its pane, if it has one. */
	public void refresh(String id)
	{
		ViewInfo viewInfo = views.get(id);
		IPane pane = viewInfo == null ? null : viewInfo.getPaneInfo(id).getPane();
		if (pane != null) ((Pane) pane).refresh();
	}
}
