/* Stand-in for the vendor's pane view part. */
package com.ti.dvt.ui.views;

import org.eclipse.ui.IViewPart;

public interface IPaneViewPart extends IViewPart
{
	void loadProperties();
}
