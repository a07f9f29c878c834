/* Stand-in for the vendor's multi-session view entry: a registered view ID and its open view. */
package com.ti.util.ui.multipane;

import com.ti.dvt.ui.views.core.PaneView;

public class ViewInfo
{
	private final String viewID;
	private final PaneView paneView;

	ViewInfo(String viewID, PaneView paneView)
	{
		this.viewID = viewID;
		this.paneView = paneView;
	}

	public String getViewID()
	{
		return viewID;
	}

	public PaneView getPaneView()
	{
		return paneView;
	}
}
