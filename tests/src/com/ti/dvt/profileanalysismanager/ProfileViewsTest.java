package com.ti.dvt.profileanalysismanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewInfo;
import com.ti.dvt.ui.views.core.ViewModel;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * A provider's profile views: their menus and tool bar, debug sessions, clean-up and the calls
 * providers make.
 */
@Order(1)
public class ProfileViewsTest extends ProfileTestSupport
{
	private static String session()
	{
		return IDEAdapterManager.getCurrentIDECPU().toString();
	}

	private static List<String> featureViewIds()
	{
		// IDs of the views registered under the plug-in's multi-session feature.
		return MultiSessionHelper.getFeatureViews(ProfileServerPlugin.MULTI_SESSION_FEATRURE_ID).stream()
				.map(com.ti.util.ui.multipane.ViewInfo::getViewID).collect(Collectors.toList());
	}

	@Test
	public void choosingTheProviderOpensItsViewsWithMenusAndComboOnTheCurrentSession()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		assertNotNull(view("Loop Profile"));
		PaneView view = view("Function Profile");
		assertTrue(pageText(view).contains("Context: " + session()), pageText(view));

		Menu menu = viewMenu(view);
		assertTrue(item(menu, "Show Totals").getSelection());
		assertFalse(item(menu, "Show Percentages").getSelection());
		assertFalse(item(menu, "Sort by Cycles").getSelection());

		ProfileServerPlugin.ProfileDropDownContributionItem combo = combo(view);
		// The combo lists the solution's buffers and shows the one the view displays.
		assertArrayEquals(new String[] { "Functions", "Loops" }, combo.addressBox.getItems());
		assertEquals("Functions", combo.addressBox.getText());
	}

	@Test
	public void choosingTheProviderAgainGivesNumberedCopiesInTheFirstViewsGroup()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		chooseProvider();
		chooseProvider();
		// The second choice gives copies numbered 2 and the third gives copies numbered 3, each
		// after the separator.
		assertNotNull(view("Function Profile" + ProfileAnalysisManager.SESSION_NAME_SEPARATOR + "2"));
		assertNotNull(view("Loop Profile" + ProfileAnalysisManager.SESSION_NAME_SEPARATOR + "3"));
		// The default solution's view model must hold a view group keyed by the original title
		// "Loop Profile".
		assertTrue(((ViewModel) defaultSolution().getViewModel()).getViewGroupMgr().getViewGroups().containsKey("Loop Profile"));
	}

	@Test
	public void comboSelectionSwitchesTheBufferTheViewShows()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		PaneView view = view("Function Profile");
		ProfileServerPlugin.ProfileDropDownContributionItem combo = combo(view);
		combo.addressBox.select(1);
		// Combo.select fires no Selection event, so one is sent by hand.
		combo.addressBox.notifyListeners(SWT.Selection, new Event());
		runEvents();
		assertTrue(pageText(view).contains("Buffer: Loops"), pageText(view));
		assertEquals("Loops", combo.addressBox.getText());
	}

	@Test
	public void viewMenuCheckBoxesFlipTheProvidersState()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		PaneView view = view("Loop Profile");
		// Each check reads a freshly built menu, so its state comes from the provider again;
		// choosing "Sort by Cycles" twice returns it to off.
		choose(viewMenu(view), "Show Percentages");
		assertTrue(item(viewMenu(view), "Show Percentages").getSelection());
		choose(viewMenu(view), "Sort by Cycles");
		assertTrue(item(viewMenu(view), "Sort by Cycles").getSelection());
		choose(viewMenu(view), "Sort by Cycles");
		assertFalse(item(viewMenu(view), "Sort by Cycles").getSelection());
	}

	@Test
	public void debugSessionsAddSwitchAndRemoveTheirPages()
	{
		IDEAdapterManager.connectCPU();
		String first = session();
		chooseProvider();
		PaneView view = view("Function Profile");

		IDEAdapterManager.connectCPU();
		runEvents();
		String second = session();
		// Connecting a second CPU moves the open view to the new session's page.
		assertTrue(pageText(view).contains("Context: " + second), pageText(view));

		IDEAdapterManager.switchCPU();
		runEvents();
		assertTrue(pageText(view).contains("Context: " + first), pageText(view));

		// After switchCPU the first CPU is current, so disconnecting removes its page and leaves
		// the second one.
		IDEAdapterManager.disconnectCPU();
		runEvents();
		assertFalse(view.pageContextExist(first));
		assertTrue(view.pageContextExist(second));
		// After the disconnect, the combo's action is bound to the same default solution object
		// that getSolutions(null) returns.
		assertSame(defaultSolution(), ((ProfileServerPlugin.ProfileProviderAction) combo(view).getAction()).getSolution());
	}

	@Test
	public void providerRecontextsTheViewsOfASession()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		PaneView view = view("Loop Profile");
		// true adds and shows a page for the given context; false removes it.
		ProfileServerPlugin.getDefault().recontextViews(provider(), "CPU_X", true);
		runEvents();
		assertTrue(pageText(view).contains("Context: CPU_X"), pageText(view));
		ProfileServerPlugin.getDefault().recontextViews(provider(), "CPU_X", false);
		runEvents();
		assertFalse(view.pageContextExist("CPU_X"));
	}

	@Test
	public void closedViewsDropTheirSessionPanesAndCopiesAreDeleted()
	{
		IDEAdapterManager.connectCPU();
		chooseProvider();
		chooseProvider();
		Solution solution = defaultSolution();
		PaneView copy = view("Function Profile" + ProfileAnalysisManager.SESSION_NAME_SEPARATOR + "2");
		// IDs are read before hiding, because hiding disposes the view.
		String copyId = PartManager.getCompoundID(copy);
		page().hideView(copy);
		runEvents();
		// Closing a numbered copy deletes its view info from the solution.
		assertNull(solution.getViewModel().getViewInfo(copyId));

		PaneView view = view("Function Profile");
		String id = PartManager.getCompoundID(view);
		ViewInfo viewInfo = (ViewInfo) solution.getViewModel().getViewInfo(id);
		assertEquals(2, viewInfo.getPaneInfoColl().size());
		page().hideView(view);
		runEvents();
		// Closing the original keeps its view info but drops one of its two pane infos and
		// unregisters the view from the feature.
		assertEquals(1, viewInfo.getPaneInfoColl().size());
		assertFalse(featureViewIds().contains(id));
	}

	@Test
	public void viewOpenedOutsideTheMenuIsBoundToItsSolution() throws Exception
	{
		// a title the solution lacks opens nothing and leaves later openings handled
		assertTrue(ProfileServerPlugin.openView(provider(), defaultSolution(), "No Such View", true).isEmpty());
		String id = defaultSolution().getViewModel().getViewIDs()[1];
		// The secondary ID is the part after PaneView.ID and one separator character; the view is
		// opened straight through the workbench, not through the menu.
		page().showView(PaneView.ID, id.substring(PaneView.ID.length() + 1), IWorkbenchPage.VIEW_ACTIVATE);
		runEvents();
		PaneView view = view("Loop Profile");
		assertNotNull(combo(view));
		// The plug-in still adds the combo and registers the view with the feature.
		assertTrue(featureViewIds().contains(id));
	}

	@Test
	public void providersCreateAndShowViewsByBufferName()
	{
		Solution solution = defaultSolution();
		// The returned ID is that of a new view titled "Loop Copy" that shows the "Loops" buffer.
		String id = ProfileServerPlugin.createViewByBufferName(solution, "Loops", "Loop Copy");
		runEvents();
		assertNotNull(view("Loop Copy"));
		assertEquals("Loops", View.getBufferView(solution, id));
		// Showing by buffer returns the existing view's ID, here the first view; a title the
		// solution lacks gives null.
		assertEquals(solution.getViewModel().getViewIDs()[0], ProfileServerPlugin.showViewByBufferName(solution, "Functions", true));
		assertNull(ProfileServerPlugin.showViewByViewName(solution, "No Such View", true));
	}
}
