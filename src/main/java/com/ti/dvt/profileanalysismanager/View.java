/*
 * Static helpers that inspect and rewire which buffer feeds a view in a solution's view model.
 * getBufferView reads the source of the first connection that targets a view. switchBufferView, on
 * the UI thread, reconnects that first connection to another buffer and then relabels the provider
 * actions on the view's toolbar.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.ArrayList;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Display;

public class View
{
	/**
	 * Find the curent buffer view used to view the data for dataViewID 
	 * 
	 * @param solution
	 * @param dataViewID
	 */
	public static String getBufferView(Solution solution, String dataViewID)
	{
		IViewModel viewModel = solution.getViewModel();
		ArrayList<? extends IConnection> connections = viewModel.getConnectionMgr().getTargetConnections(dataViewID);
		if (connections != null && connections.size() > 0)
		{
			// Only the first target connection counts, and its source is cast to String; null is
			// returned when the view has no connections.
			return (String) connections.get(0).getSource();
		}
		return null;
	}

	/**
	 * switch the display of the buffer displayed in viewID to this bufferName
	 * 
	 * @param solution
	 * @param viewID
	 * @param bufferName
	 */
	public static void switchBufferView(final Solution solution, final String viewID, final String bufferName)
	{
		Display.getDefault().asyncExec(new Runnable() 
		{
		    public void run()
		    {
				IViewModel viewModel = solution.getViewModel();
				ArrayList<? extends IConnection> connections = viewModel.getConnectionMgr().getTargetConnections(viewID);
				if (connections != null && connections.size() > 0)
				{
					// When the view has no target connections, nothing is reconnected and the
					// toolbar is left as it is.
					viewModel.getConnectionMgr().reconnectSource(connections.get(0), bufferName);
					
					IPane pane = solution.getViewModel().getViewInfo(viewID).getPaneInfo(viewID).getPane();
					// A missing pane stops here, after the reconnect has already been done.
					if (pane == null) return;
					PaneView paneview = (PaneView) pane.getViewPart();
					if (paneview != null)
					{
						IToolBarManager toolBarMgr = paneview.getViewSite().getActionBars().getToolBarManager();
						for (IContributionItem item : toolBarMgr.getItems())
						{
							// Only toolbar items that wrap a provider action are touched, and each
							// of them gets the solution assigned.
							if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof ProfileServerPlugin.ProfileProviderAction)
							{
								ProfileServerPlugin.ProfileProviderAction action = (ProfileServerPlugin.ProfileProviderAction) ((ActionContributionItem) item).getAction();
								action.setSolution(solution);
								IProfileAnalysisProvider profileProvider = action.getProvider();
								for (String viewActions : profileProvider.getViewAction(solution, viewID, 1))
								{
									// Each action the provider reports as on overwrites the text,
									// so the last active one wins. For example, with actions A, B
									// and C where A and C are on, the label ends as C.
									if (profileProvider.getAction(solution, viewID, viewActions))
									{
										action.setText(viewActions);
									}
								}
							}
						}
					}
				}
			}
		});
	}
}
