/*
 * Registers an early-startup hook with the workbench whose constructor and earlyStartup both do
 * nothing.
 */
package com.ti.dvt.profileanalysismanager;

import org.eclipse.ui.IStartup;

public class ProfileServerStartup implements IStartup
{
	/**
	 * Constructor for ProfileServerStartup
	 */
	public ProfileServerStartup() 
	{
		
	}

	public void earlyStartup() 
	{
		
	}

}
