/* Stand-in for the vendor's view group: panes that belong together. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;

public class ViewGroup
{
	private final ArrayList<IPane> members = new ArrayList<IPane>();

	public void addMember(IPane pane)
	{
		if (!members.contains(pane)) members.add(pane);
	}
}
