/* Stand-in for the vendor's view group manager: groups by name. */
package com.ti.dvt.ui.views.core;

import java.util.HashMap;
import java.util.Map;

public class ViewGroupMgr
{
	private final HashMap<String, ViewGroup> groups = new HashMap<String, ViewGroup>();

	public void createGroup(String name)
	{
		groups.putIfAbsent(name, new ViewGroup());
	}

	public Map<String, ViewGroup> getViewGroups()
	{
		return groups;
	}
}
