/*
 * Builds check-box items for a view from the view action names that the provider reports for this
 * item's solution and view name. Each action carries the provider, solution and view, and starts
 * checked when the provider reports that action as on.
 */
package com.ti.dvt.profileanalysismanager;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;

class ProfileViewActionContributionItem extends ProfileServerPlugin.ProfileCompoundContributionItem 
{
	ProfileViewActionContributionItem(final ProfileServerPlugin plugin) 
	{
		plugin.super();
	}

	@Override
	protected IContributionItem[] getContributionItems() 
	{
		IContributionItem[] list = new IContributionItem[0];
		// The third argument is 0 here, whereas View passes 1 for the same provider call.
		String[] sViewAction = this.getProvider().getViewAction(this.getSolution(), this.getViewName(), 0);
		if (sViewAction != null && sViewAction.length > 0)
		{
			list = new IContributionItem[sViewAction.length];
			int i = 0;
			for (String viewAction : sViewAction)
			{
				// Each action is created on the static plugin instance rather than on the plugin
				// given to this item's constructor.
				ProfileViewAction action = new ProfileViewAction(ProfileServerPlugin.plugin, viewAction, IAction.AS_CHECK_BOX);
				action.setProvider(this.getProvider());
				action.setSolution(this.getSolution());
				action.setChecked(this.getProvider().getAction(this.getSolution(), this.getView(), viewAction));
				action.setView(this.getView());
				list[i++] = new ActionContributionItem(action);
			}
		}
		// Empty when the provider reports no view actions, which adds no items.
		return list;
	}
}
