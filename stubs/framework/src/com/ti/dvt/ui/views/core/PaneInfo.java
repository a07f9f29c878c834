/* Stand-in for the vendor's pane info: the page context and pane of one view. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

public class PaneInfo implements IViewInfo.IPaneInfo
{
	public static final String DEFAULT_CONTEXT = "DEFAULT.CONTEXT.961702508712605754";

	private String pageContext = DEFAULT_CONTEXT;
	private IPane pane;
	private Object properties;

	public String getPageContext()
	{
		return pageContext;
	}

	public void setPageContext(String pageContext)
	{
		this.pageContext = pageContext;
	}

	public void initPane(IPane pane)
	{
		this.pane = pane;
		((Pane) pane).setPaneInfo(this);
	}

	public IPane getPane()
	{
		return pane;
	}

	public Object getProperties()
	{
		return properties;
	}

	public void setProperties(Object properties)
	{
		this.properties = properties;
	}
}
