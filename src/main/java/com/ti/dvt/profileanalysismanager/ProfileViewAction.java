/*
 * A provider action bound to a solution and a view. run toggles the provider setting named by this
 * action's text: it reads the current state and writes back the opposite.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

class ProfileViewAction extends ProfileServerPlugin.ProfileProviderAction 
{
	ProfileViewAction(final ProfileServerPlugin plugin, final String text, final int style) 
	{
		// The superclass is an inner class of the plugin, so it is constructed on an enclosing
		// plugin instance.
		plugin.super(text, style);
	}
	
	public void run() 
	{
		IProfileAnalysisProvider profileProvider = this.getProvider();
		Solution profileSolution = this.getSolution();
		profileProvider.setAction(profileSolution, this.getView(), this.getText(), !profileProvider.getAction(profileSolution, this.getView(), this.getText()));
	}
}
