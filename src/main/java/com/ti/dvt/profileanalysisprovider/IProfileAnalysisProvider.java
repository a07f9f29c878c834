package com.ti.dvt.profileanalysisprovider;

import com.ti.dvt.datamodel.solution.Solution;

/**
 * A profile provider contributed through the profileAnalysisProviders extension point. A view
 * argument may be a view ID or a view title.
 */
public interface IProfileAnalysisProvider
{
	String getMenu();

	String[] getSolutionView();

	Solution[] getSolutions();

	Solution[] getSolutions(String session);

	boolean capableMultiViews();

	String[] getSolutionViewMenu(Solution solution, String viewName);

	boolean getMenuAction(Solution solution, String viewName, String entry);

	void setMenuAction(Solution solution, String viewName, String entry, boolean on);

	/**
	 * Mode 0 gives the check-box view actions, mode 1 the drop-down ones.
	 */
	String[] getViewAction(Solution solution, String view, int mode);

	/**
	 * ProfileViewActionContributionItem passes its view here but its view name to getViewAction,
	 * so either form may arrive.
	 */
	boolean getAction(Solution solution, String view, String action);

	/**
	 * Stores the state that getAction reports for the same solution, view and action.
	 */
	void setAction(Solution solution, String view, String action, boolean on);

	void debugSessionAttached(String session);

	void debugSessionDetached(String session);
}
