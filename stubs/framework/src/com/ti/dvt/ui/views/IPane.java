/* Stand-in for the vendor's pane: one page of a PaneView, bound to one view ID. */
package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.PaneView;

public interface IPane
{
	String getID();

	void setID(String id);

	IPaneViewPart getViewPart();

	void init(PaneView paneView);

	void loadProperties(String session);
}
