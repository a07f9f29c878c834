/* Stand-in for the vendor framework's core plug-in: only the plug-in object. */
package com.ti.dvt.core;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin
{
	private static Activator plugin;

	public Activator()
	{
		plugin = this;
	}

	public static Activator getDefault()
	{
		return plugin;
	}
}
