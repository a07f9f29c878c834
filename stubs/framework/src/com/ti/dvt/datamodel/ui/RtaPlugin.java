/* Stand-in for the vendor's data model UI plug-in: only the plug-in object. */
package com.ti.dvt.datamodel.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RtaPlugin extends AbstractUIPlugin
{
	private static RtaPlugin plugin;

	public static RtaPlugin getDefault()
	{
		if (plugin == null) plugin = new RtaPlugin();
		return plugin;
	}
}
