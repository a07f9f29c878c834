/* Stand-in for the vendor's view info: ID, title, type, its own pane info and the panes shown in it. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewInfo;

import java.util.ArrayList;

public class ViewInfo implements IViewInfo
{
	private final String id;
	private final String type;
	private String title;
	private final PaneInfo paneInfo = new PaneInfo();
	private final ArrayList<PaneInfo> paneInfoColl = new ArrayList<PaneInfo>();

	public ViewInfo(String id, String title, String type)
	{
		this.id = id;
		this.title = title;
		this.type = type;
		paneInfoColl.add(paneInfo);
	}

	public String getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getType()
	{
		return type;
	}

	public PaneInfo getPaneInfo(String id)
	{
		return this.id.equals(id) ? paneInfo : null;
	}

	public ArrayList<PaneInfo> getPaneInfoColl()
	{
		return paneInfoColl;
	}
}
