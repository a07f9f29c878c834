/*
 * Connects profile analysis providers, found through an extension point, to multi-session pane
 * views in the workbench. On start it registers a multi-session feature listener and hooks page,
 * part and perspective listeners on each window. Together these bind every view to the solution of
 * the current debug session: they find the session solution that holds a view of the same title,
 * attach a pane for that session as a page context, and point the view's menu and drop-down
 * toolbar actions at that solution. Views are opened, numbered copies created and surplus views
 * closed through openView and createView, which record their results per window in m_viewMap and
 * m_createdViews. Those maps must be seeded for a window by addToProfileMenu or its window
 * listener before any view is opened there, and the static m_bOpeningView and m_bClosingView flags
 * keep the listeners from reacting to views this code opens or hides itself.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.core.Activator;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewGroup;
import com.ti.dvt.ui.views.core.ViewGroupMgr;
import com.ti.dvt.ui.views.core.ViewModel;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;
import com.ti.util.ui.multipane.SessionEventListener;
import com.ti.util.ui.multipane.ViewInfo;
import com.ti.util.ui.multipane.ViewInfoList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ExternalActionManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ProfileServerPlugin extends AbstractUIPlugin implements
		IProfileAnalysisProviderList {

	public static final String PLUGIN_ID = "com.ti.dvt.profileanalysismanagerplugin";

	/**
	 * Feature key under which views are registered with MultiSessionHelper; newContext and
	 * removeContext walk the view list registered under it.
	 */
	public static final String MULTI_SESSION_FEATRURE_ID = "Profiling";
	/**
	 * Text shown in the drop-down combo whenever no provider view action is selected.
	 */
	public static final String DROP_DOWN_INITIAL_TEXT = "Select";

	// The shared instance
	static ProfileServerPlugin plugin;

	/**
	 * Raised by openView for its whole run so the partOpened listener in hookPage skips the parts
	 * it opens; every return path of openView clears it again.
	 */
	private static boolean m_bOpeningView = false;
	/**
	 * Raised only while closeView hides a view, so the viewHide perspective handler does not tear
	 * down the session pages of views this code closes itself.
	 */
	private static boolean m_bClosingView = false;
	/**
	 * Per window, then per solution, the IDs of view copies made by createView; the viewHide
	 * handler deletes a copy whose title matches a hidden view and drops its ID here.
	 */
	private HashMap<IWorkbenchWindow, HashMap<Solution, ArrayList<String>>> m_createdViews = new HashMap<IWorkbenchWindow, HashMap<Solution, ArrayList<String>>>();
	/**
	 * Per window, the view parts shown with bShow set; openView checks it for an already shown
	 * view of the same title to decide whether a numbered copy is needed.
	 */
	private HashMap<IWorkbenchWindow, ArrayList<IViewPart>> m_viewMap = new HashMap<IWorkbenchWindow, ArrayList<IViewPart>>();
	/**
	 * Windows that already have map entries and listeners, so the window listener does not seed or
	 * hook a window twice.
	 */
	private ArrayList<IWorkbenchWindow> m_windows = new ArrayList<IWorkbenchWindow>();
	// Added by addToProfileMenu when there are providers, and removed again in stop.
	private IWindowListener m_windowListener;

	/**
	 * Separator between the primary and secondary view IDs of a compound ID, as in
	 * "primary:secondary".
	 */
	private static final String VIEW_ID_SEP = ":";

	/**
	 * getDefault returns this instance from construction until stop clears it.
	 */
	public ProfileServerPlugin() {
		plugin = this;

		// Make sure the core Activator is loaded
		Activator.getDefault();
	}

	/**
	 * Builds a fresh array on each call: every configuration element of every extension on the
	 * profileAnalysisProviders extension point is instantiated from its class attribute, so each
	 * call yields new provider objects. An element whose class cannot be created throws
	 * CoreException and is skipped, so the array can be shorter than the element count, or empty.
	 */
	public IProfileAnalysisProvider[] getProfileProviderList() {
		ArrayList<IProfileAnalysisProvider> aProfileTypeList = new ArrayList<IProfileAnalysisProvider>();

		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint(
				"com.ti.dvt.profileanalysismanager",
				"profileAnalysisProviders");
		IExtension[] extensions = extensionPoint.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IExtension currentExtension = extensions[i];

			IConfigurationElement[] configElements = currentExtension
					.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				IConfigurationElement currentConfigElement = configElements[j];

				// Obtain class reference and create an instance of our adapter
				try {
					IProfileAnalysisProvider profileProvider = (IProfileAnalysisProvider) currentConfigElement
							.createExecutableExtension("class");

					aProfileTypeList.add(profileProvider);
				} catch (CoreException e) {
				}
			}
		}

		return aProfileTypeList.toArray(new IProfileAnalysisProvider[0]);
	}

	/**
	 * bConnect false detaches the session from every feature view and true attaches it; both
	 * branches go through the static forms that take the provider.
	 */
	public void recontextViews(IProfileAnalysisProvider provider,
			String sessionName, boolean bConnect) {
		if (bConnect == false) {
			removeContext(provider, sessionName);
		} else {
			newContext(provider, sessionName);
		}
	}

	/**
	 * Returns the list entry that shares the longest common prefix with target, e.g. target "abcd"
	 * with ["abx", "abcz"] gives "abcz" because 3 > 2. On a tie the earlier entry wins, since only
	 * a strictly longer overlap replaces it; an empty list, or no entry sharing even the first
	 * character, gives null.
	 */
	protected static String getBestOverlap(String target, String[] list) {
		String bestOverlap = null;
		int bestOverlapLength = 0;
		for (String item : list) {
			int overlapLength = getOverlapLength(target, item);
			if (bestOverlapLength < overlapLength) {
				bestOverlapLength = overlapLength;
				bestOverlap = item;
			}
		}
		return bestOverlap;
	}

	/**
	 * Counts matching leading characters and stops at the first mismatch or at the shorter
	 * string's end: "abcd" and "abxy" give 2, "ab" and "abc" give 2, and an empty string gives 0.
	 */
	protected static int getOverlapLength(String target, String other) {
		int overlapLength = 0;

		int minLength = target.length() < other.length() ? target.length()
				: other.length();

		for (int i = 0; i < minLength; i++) {
			if (target.charAt(i) == other.charAt(i)) {
				overlapLength++;
			} else {
				break;
			}
		}

		return overlapLength;
	}

	/**
	 * Returns the ID of the first view titled viewName in any solution the provider reports for
	 * debugSession, or null if none of them has one.
	 */
	protected String findViewID(IProfileAnalysisProvider profileProvider,
	String debugSession, String viewName) {
	String viewID = null;

	for (Solution targetSolution : profileProvider.getSolutions(debugSession)) {

	viewID = findViewIDByViewName(targetSolution, viewName);

	if (viewID != null) {
	break;
	}
	}

	return viewID;
	}

	
	/**
	 * Runnable base that carries the IDs, pane view, session event and source solution a subclass
	 * needs when it runs on the UI thread; the subclass supplies run.
	 */
	abstract class MyRunnable implements Runnable {
		String targetSolutionViewID;
		String viewID;
		PaneView paneView;
		SessionEventListener.SessionEvent event;
		Solution sourceSolution;
		
		public MyRunnable(String targetSolutionViewID, String viewID, PaneView paneView,
				SessionEventListener.SessionEvent event, Solution sourceSolution) {
			super();
			this.targetSolutionViewID = targetSolutionViewID;
			this.viewID = viewID;
			this.paneView = paneView;
			this.event = event;
			this.sourceSolution = sourceSolution;
		}
	}
	
	/**
	 * Offers the view to each registered provider in turn and stops at the first whose newContext
	 * accepts it, that is, the first that owns a default solution declaring viewID.
	 */
	protected void newContext(String sessionName, String viewID, IViewPart viewPartReclaim) {

		for (IProfileAnalysisProvider provider : ProfileAnalysisManager.get()
				.getProfileProviders()) {

			if (newContext(provider, sessionName, viewID, viewPartReclaim)) {
				break;
			}
		}

	}

	/**
	 * Attaches the session to every view registered under the profiling feature; each per-view
	 * call schedules its own UI work, and the returned flags are ignored.
	 */
	public static void newContext(
			final IProfileAnalysisProvider provider, final String sessionName) {

		ViewInfoList viewList = MultiSessionHelper
				.getFeatureViews(MULTI_SESSION_FEATRURE_ID);

		for (ViewInfo view : viewList) {
			String viewID = view.getViewID();
			newContext(provider, sessionName, viewID, null);
		}

	}

	/**
	 * Finds, among the provider's default solutions, the one declaring viewID, falling back to the
	 * text before SESSION_NAME_SEPARATOR so that a numbered copy resolves to the declaration of
	 * its base view. Returns false when provider is null, when no solution matches, or when a
	 * reclaimed part is not a PaneView. Otherwise it queues the binding with asyncExec and returns
	 * true before that work runs, so callers learn only that the view was claimed.
	 */
	protected static boolean newContext(
			final IProfileAnalysisProvider provider, final String sessionName,
			final String viewID, final IViewPart viewPartReclaim) {

		if (provider == null)
			return false;

		Solution sol = null;
		String solVewID = null;
		for (Solution solution : provider.getSolutions(null)) {

			// A direct match leaves solVewID equal to viewID, and that equality is what later
			// tells the direct path from the prefix path.
			if (solution.getViewModel().getViewInfo(viewID) != null) {
				sol = solution;
				solVewID = viewID;
				break;
			}

			// try the part of viewID before the session name separator
			int nSep = viewID
					.indexOf(ProfileAnalysisManager.SESSION_NAME_SEPARATOR);
			// nSep > 0 skips IDs that start with the separator, which would leave nothing before
			// it.
			if (nSep > 0) {
				solVewID = viewID.substring(0, nSep);
				if (solution.getViewModel().getViewInfo(solVewID) != null) {
					sol = solution;
					break;
				}
			}

		}

		// Final copies, so the anonymous runnables below can capture them.
		final Solution sourceSolution = sol;
		final String sourceViewID = solVewID;

		if (sourceSolution == null)
			return false;

		final com.ti.dvt.ui.views.core.ViewInfo viewInfo = (com.ti.dvt.ui.views.core.ViewInfo) sourceSolution
				.getViewModel().getViewInfo(sourceViewID);
		if (viewInfo == null)
			return false;

		// A reclaimed part is a view the workbench already shows, passed in by hookPage or its
		// partOpened listener; it is rebuilt from the solution's model rather than bound to a
		// session's solution.
		if (viewPartReclaim != null) {
			if (viewPartReclaim instanceof PaneView) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PaneView paneView = (PaneView) viewPartReclaim;

						paneView.setSolutionBased(true);

						// Create the secondary view when the view ID differs
						// from the solution's view ID
						if (!viewID.equals(sourceViewID)) {
							// Only on the prefix path: the secondary part of sourceViewID serves
							// as both view name and title for createViewByViewName, with bShow
							// false so the copy is not registered with the feature.
							ProfileServerPlugin.createViewByViewName(
									sourceSolution, 
									extractSecondaryId(sourceViewID), 
									extractSecondaryId(sourceViewID),
									false);
						}
									
						paneView.registerModel();
						
						if (!viewID.equals(sourceViewID)) {

							// Connects viewID to the buffer that feeds the declared view's first
							// target connection; with no connections bufferName stays null and is
							// passed on as is.
							String bufferName = null;
							ArrayList<? extends IConnection> connections = sourceSolution
									.getViewModel().getConnectionMgr()
									.getTargetConnections(sourceViewID);
							if ((connections != null) && (connections.size() > 0)) {
								bufferName = (String) connections.get(0)
										.getSource();
							}
							sourceSolution.getViewModel().getConnectionMgr()
									.connect(bufferName, viewID);
						}
						
						// The title is the secondary part of viewID, which is null when the ID has
						// no ':'.
						paneView.setViewTitle(extractSecondaryId(viewID));		

						// openView with bShow true registers the part with the feature and adds
						// the profile menu and drop-down when the view's menu is still short
						// enough.
						ProfileServerPlugin.openView(provider, sourceSolution,
								extractSecondaryId(viewID), true);
						
						paneView.activateDefaultPageContext("");
					}
				});

				return true;
			} else {
				return false;
			}
		}

		// Without a reclaimed part, the binding uses the view part already attached to the
		// declaration's pane, and only when that part is a PaneView.
		final IViewPart viewPart = viewInfo.getPaneInfo(viewID).getPane()
				.getViewPart();
		if ((viewPart != null) && (viewPart instanceof PaneView)
				&& (sourceSolution != null) && (provider != null)) {

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {

					Solution targetSolution = null;
					PaneView paneView = (PaneView) viewPart;

					String targetSolutionViewID = null;
					PaneInfo targetSolPaneInfo = null;

					// The declared view's title is the key used to find the same view among the
					// session's solutions.
					String sourceSolViewTitle = sourceSolution.getViewModel()
							.getViewInfo(viewID).getTitle();
					for (Solution solution : provider.getSolutions(sessionName)) {

						targetSolutionViewID = findViewIDByViewName(solution,
								sourceSolViewTitle);

						if (targetSolutionViewID != null) {
							// found match
							targetSolution = solution;
							targetSolPaneInfo = (PaneInfo) targetSolution
									.getViewModel().getViewInfo(targetSolutionViewID)
									.getPaneInfo(targetSolutionViewID);
							break;
						}
					}

					// No session solution has a view with that title yet, so the base view is
					// opened repeatedly with bShow false to create numbered copies, those parts
					// are closed again, and the lookup below runs a second time.
					if (targetSolutionViewID == null) {

						int nViews = 0;
						// A title without a separator gives one open of itself. A title made of
						// "Foo", the separator and "3" gives nViews = 3 - 1 = 2 opens of "Foo" per
						// session solution. The text after the last separator must parse as an
						// integer, or parseInt throws NumberFormatException.
						int index = sourceSolViewTitle
								.lastIndexOf(ProfileAnalysisManager.SESSION_NAME_SEPARATOR);
						if (index < 0) {
							nViews = 1;
							index = sourceSolViewTitle.length();
						} else {
							nViews = Integer.parseInt(sourceSolViewTitle
									.substring(index
											+ ProfileAnalysisManager.SESSION_NAME_SEPARATOR
													.length())) - 1;
						}

						String viewName = sourceSolViewTitle.substring(0,
								index);
						ArrayList<IViewPart> closeViews = new ArrayList<IViewPart>();

						for (int i = 0; i < nViews; i++) {
							for (Solution solution : provider
									.getSolutions(sessionName)) {
								closeViews
										.addAll(openView(provider, solution,
												viewName, false));
							}
						}

						// The parts just opened are hidden through closeView, which raises
						// m_bClosingView so the viewHide handler leaves their pages alone.
						IWorkbenchWindow window = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow();
						if (closeViews != null) {
							for (IViewPart view : closeViews) {
								closeView(window, view);
							}
						}

						for (Solution solution : provider
								.getSolutions(sessionName)) {

							targetSolutionViewID = findViewIDByViewName(
									solution, sourceSolViewTitle);

							if (targetSolutionViewID != null) {
								// found match
								targetSolution = solution;
								targetSolPaneInfo = (PaneInfo) targetSolution
										.getViewModel()
										.getViewInfo(targetSolutionViewID)
										.getPaneInfo(targetSolutionViewID);
								break;
							}
						}

					}

					if (targetSolutionViewID != null) {

						// A new pane is attached only when the session's pane info belongs to
						// another context or has no pane yet; otherwise the existing page is
						// reused.
						if (!targetSolPaneInfo.getPageContext().equals(
								sessionName)
								|| (targetSolPaneInfo.getPane() == null)) {

							// The pane view supplies a fresh pane. It is bound to the session's
							// pane info, given the session solution's view ID, initialised in this
							// view and loaded with the session's properties, and then added to the
							// declared view's pane collection, which removeContext and the
							// viewHide handler prune later.
							IPane newPane = paneView.getPaneInstance();

							targetSolPaneInfo.setPageContext(sessionName);
							targetSolPaneInfo.initPane(newPane);

							newPane.setID(targetSolutionViewID);
							newPane.init(paneView);
							newPane.loadProperties(sessionName);

							viewInfo.getPaneInfoColl().add(targetSolPaneInfo);
						}

						paneView.activatePageContext(sessionName);
						addHelpContext(paneView);

						// get action bars
						IActionBars actionBars = paneView.getViewSite()
								.getActionBars();

						IMenuManager menuMgr = actionBars.getMenuManager();

						// Rebinds the check-box menu built by openView so its entries read and
						// write the session solution's settings.
						for (IContributionItem item : menuMgr.getItems()) {
							if (item instanceof ProfileCompoundContributionItem) {
								ProfileCompoundContributionItem action = (ProfileCompoundContributionItem) item;
								action.setSolution(targetSolution);
							}
						}

						// /////////////////////////
						// drop down menu set up

						IToolBarManager toolBarMgr = actionBars
								.getToolBarManager();

						// Rebinds the drop-down action to the session solution and view. Its text
						// ends up as the last view action the provider reports as set, and through
						// setText that also updates the combo selection.
						for (IContributionItem item : toolBarMgr.getItems()) {
							if (item instanceof ActionContributionItem) {
								if (((ActionContributionItem) item).getAction() instanceof ProfileProviderAction) {

									ProfileProviderAction action = (ProfileProviderAction) ((ActionContributionItem) item)
											.getAction();
									action.setSolution(targetSolution);
									action.setView(targetSolutionViewID);
									for (String actionName : provider
											.getViewAction(targetSolution,
													targetSolutionViewID,
													1)) {
										if (provider.getAction(targetSolution,
												targetSolutionViewID,
												actionName)) {
											action.setText(actionName);
										}
									}
								}
							}
						}
						// /////////////////////////
					} else {

						// No session solution has a view with this title, so the view falls back
						// to its default page.
						paneView.activateDefaultPageContext("");
						System.out.println("----->Could not find paneView for viewID"
								+ viewID);
					}

				}
			});

			return true;

		} else {
			return false;
		}

	}

	/**
	 * Sets the help ID of the current page's control from the view title with spaces turned into
	 * underscores, e.g. the title "My View" gives "com.ti.dvt.ui.My_View_View". Nothing is set
	 * when there is no help system or no current page.
	 */
	static void addHelpContext(PaneView paneView) {
		Page page = paneView.getCurrentPage();

		IWorkbenchHelpSystem helpsys = PlatformUI.getWorkbench()
				.getHelpSystem();
		if ((helpsys != null) && (page != null)) {
			helpsys.setHelp(page.getControl(), "com.ti.dvt.ui."
					+ paneView.getTitle().replace(" ", "_") + "_View");
		}
	}

	/**
	 * Offers the removal to each provider and stops at the first one that owns a solution
	 * declaring viewID.
	 */
	protected void removeContext(String sessionName, String viewID) {

		for (IProfileAnalysisProvider provider : ProfileAnalysisManager.get()
				.getProfileProviders()) {

			if (removeContext(provider, sessionName, viewID)) {
				break;
			}
		}
	}

	/**
	 * Runs on the UI thread through asyncExec because it changes the page contexts of views. For
	 * each feature view the provider claims, the view is first switched to its default page when
	 * the page named by the fixed constant exists, and only then is the session's page removed.
	 */
	public static void removeContext(
			final IProfileAnalysisProvider provider, final String sessionName) {

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				ViewInfoList viewList = MultiSessionHelper
						.getFeatureViews(MULTI_SESSION_FEATRURE_ID);

				for (ViewInfo view : viewList) {
					String viewID = view.getViewID();
					if (removeContext(provider, sessionName, viewID)) {

						if (view.getPaneView().pageContextExist(
								"NO_CONTEXT_PAGE_5187961701250687")) {
							view.getPaneView().activateDefaultPageContext("");
						}

						view.getPaneView().removePageContext(sessionName);
					}
				}

			}
		});

	}

	/**
	 * Searches all of the provider's solutions, not only the default ones, for the declaration of
	 * viewID. It drops the pane infos of sessionName from that view, or every pane info when
	 * sessionName is null, and then points the menu and drop-down actions back at the declaring
	 * solution and viewID. Returns false only when no solution declares viewID.
	 */
	protected static boolean removeContext(
			IProfileAnalysisProvider provider, String sessionName,
			String viewID) {

		Solution sourceSolution = null;

		for (Solution solution : provider.getSolutions()) {
			if (solution.getViewModel().getViewInfo(viewID) != null) {
				sourceSolution = solution;
				break;
			}
		}

		if (sourceSolution == null)
			return false;

		com.ti.dvt.ui.views.core.ViewInfo viewInfo = (com.ti.dvt.ui.views.core.ViewInfo) sourceSolution
				.getViewModel().getViewInfo(viewID);

		// Matches are gathered first and removed after the loop, so the collection is not changed
		// while it is being iterated.
		ArrayList<PaneInfo> paneInfoToDelete = new ArrayList<PaneInfo>();
		for (PaneInfo pane : viewInfo.getPaneInfoColl()) {

			if ((sessionName == null)
					|| pane.getPageContext().equals(sessionName)) {

				paneInfoToDelete.add(pane);
			}
		}

		viewInfo.getPaneInfoColl().removeAll(paneInfoToDelete);

		PaneView paneView = (PaneView) viewInfo.getPaneInfo(viewID).getPane()
				.getViewPart();

		// get action bars
		IActionBars actionBars = paneView.getViewSite().getActionBars();
		IMenuManager menuMgr = actionBars.getMenuManager();
		for (IContributionItem item : menuMgr.getItems()) {
			if (item instanceof ProfileCompoundContributionItem) {
				ProfileCompoundContributionItem action = (ProfileCompoundContributionItem) item;
				action.setSolution(sourceSolution);
			}
		}

		IToolBarManager toolBarMgr = actionBars.getToolBarManager();
		for (IContributionItem item : toolBarMgr.getItems()) {
			if (item instanceof ActionContributionItem) {
				if (((ActionContributionItem) item).getAction() instanceof ProfileProviderAction) {

					ProfileProviderAction action = (ProfileProviderAction) ((ActionContributionItem) item)
							.getAction();
					action.setSolution(sourceSolution);
					action.setView(viewID);
					for (String actionName : provider.getViewAction(
							sourceSolution, viewID, 1)) {
						if (provider.getAction(sourceSolution, viewID,
								actionName)) {
							action.setText(actionName);
						}
					}
				}
			}
		}
		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// The provider list is handed to ProfileAnalysisManager before any provider is read from
		// it below.
		ProfileAnalysisManager.setProfileProviderList(
				ProfileServerPlugin.getDefault());

		for (IProfileAnalysisProvider profileProvider : ProfileAnalysisManager
				.get().getProfileProviders()) {

			// On start each provider is told of a debug session with a null argument, matched by
			// debugSessionDetached(null) in stop.
			profileProvider.debugSessionAttached(null);
		}

		// Registers the profiling feature; its listener handles context changes, removals and
		// additions for the views each event lists.
		MultiSessionHelper.registerFeature(MULTI_SESSION_FEATRURE_ID, false,
				new SessionEventListener() {

					public void onEvent(SessionEvent event) {
						// CONTEXT_CHANGE switches each listed view to the page of the current
						// CPU's session, when that page already exists, and rebinds the view's
						// menus to the session's solution.
						if (event.type == SessionEventType.CONTEXT_CHANGE) {
							for (String viewID : event.applicableViews) {

								IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
								String sessionName = null;
								if (cpu != null) {
									sessionName = cpu.toString();
								}
								
								// return leaves onEvent itself, so with no current CPU none of the
								// remaining listed views is handled either.
								if (sessionName == null) {
									return;
								}
								
								
								Solution sourceSolution = null;
								IProfileAnalysisProvider provider = null;

								// The owning provider is the first one whose solutions declare
								// viewID, so provider order decides when several do.
								for (IProfileAnalysisProvider profileProvider : ProfileAnalysisManager
										.get().getProfileProviders()) {

									for (Solution solution : profileProvider
											.getSolutions()) {
										if (solution.getViewModel().getViewInfo(
												viewID) != null) {
											sourceSolution = solution;
											provider = profileProvider;
											break;
										}
									}

									if (sourceSolution != null)
										break;
								}

								if ((sourceSolution == null)
										|| (provider == null))
									return;

								com.ti.dvt.ui.views.core.ViewInfo viewInfo = (com.ti.dvt.ui.views.core.ViewInfo) sourceSolution
										.getViewModel().getViewInfo(viewID);

								String sourceSolViewTitle = sourceSolution
										.getViewModel().getViewInfo(viewID)
										.getTitle();

								Solution targetSolution = null;

								String targetSolutionViewID = null;
								for (Solution solution : provider
										.getSolutions(sessionName)) {

									targetSolutionViewID = findViewIDByViewName(
											solution, sourceSolViewTitle);

									if (targetSolutionViewID != null) {
										// found match
										targetSolution = solution;
										break;
									}
								}

								if (sessionName != null) {

									// ////////////////////////
									PaneView paneView = (PaneView) viewInfo
											.getPaneInfo(viewID).getPane()
											.getViewPart();

									// Views without a page for this session are left unchanged;
									// such pages are added by newContext and openProfileView, not
									// here.
									if (!paneView
											.pageContextExist(sessionName))
										return;

									paneView.activatePageContext(sessionName);
									addHelpContext(paneView);

									// get action bars
									IActionBars actionBars = paneView
											.getViewSite().getActionBars();

									IMenuManager menuMgr = actionBars
											.getMenuManager();
									for (IContributionItem item : menuMgr
											.getItems()) {
										if (item instanceof ProfileCompoundContributionItem) {
											ProfileCompoundContributionItem action = (ProfileCompoundContributionItem) item;
											// targetSolution stays null when no session solution
											// has a view of the same title, and that null is
											// passed on to the actions.
											action.setSolution(targetSolution);
										}
									}
									// /////////////////////////

									// /////////////////////////
									// drop down menu set up

									IToolBarManager toolBarMgr = actionBars
											.getToolBarManager();

									for (IContributionItem item : toolBarMgr
											.getItems()) {
										if (item instanceof ActionContributionItem) {
											if (((ActionContributionItem) item)
													.getAction() instanceof ProfileProviderAction) {

												ProfileProviderAction action = (ProfileProviderAction) ((ActionContributionItem) item)
														.getAction();
												action.setSolution(targetSolution);
												action.setView(targetSolutionViewID);
												for (String actionName : provider
														.getViewAction(
																targetSolution,
																targetSolutionViewID,
																1)) {
													if (provider.getAction(
															targetSolution,
															targetSolutionViewID,
															actionName)) {
														action.setText(actionName);
													}
												}
											}
										}
									}
									// /////////////////////////
								}
								// ////////////////////////
							}
						} else if (event.type == SessionEventType.CONTEXT_REMOVED) {
							// CONTEXT_REMOVED and NEW_CONTEXT go through the instance forms, which
							// try each provider until one claims the view.
							for (String viewID : event.applicableViews) {
								removeContext(event.applicableContext, viewID);
							}
						} else if (event.type == SessionEventType.NEW_CONTEXT) {
							for (String viewID : event.applicableViews) {
								newContext(event.applicableContext, viewID, null);
							}
						}
					}
				});
		
		// Seeds the per-window maps and listeners only after the feature listener is in place.
		addToProfileMenu();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault returns null for the rest of shutdown.
		plugin = null;
		super.stop(context);

		for (IProfileAnalysisProvider profileProvider : ProfileAnalysisManager
				.get().getProfileProviders()) {

			profileProvider.debugSessionDetached(null);
		}

		MultiSessionHelper.unregisterFeature(MULTI_SESSION_FEATRURE_ID);

		// release the view maps
		Collection<HashMap<Solution, ArrayList<String>>> workbenchViews = m_createdViews
				.values();
		for (HashMap<Solution, ArrayList<String>> windowViews : workbenchViews) {
			Collection<ArrayList<String>> solutionViews = windowViews.values();
			for (ArrayList<String> views : solutionViews) {
				views.clear();
			}
			solutionViews.clear();
			windowViews.clear();
		}
		workbenchViews.clear();
		m_createdViews.clear();

		Collection<ArrayList<IViewPart>> values = m_viewMap.values();
		for (ArrayList<IViewPart> views : values) {
			views.clear();
		}
		values.clear();
		m_viewMap.clear();

		if (m_windowListener != null)
			PlatformUI.getWorkbench().removeWindowListener(m_windowListener);
	}

	/**
	 * Returns the shared instance
	 */
	public static ProfileServerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Joins the IDs as primary:secondary, e.g. ("view", "2") gives "view:2"; a null secondary
	 * returns the primary alone.
	 */
	private static String getCompoundId(String id, String secondaryId) {
		return (secondaryId == null) ? id : id + VIEW_ID_SEP + secondaryId;
	}

	/**
	 * Splits at the last ':', so "a:b:c" gives "a:b"; an ID without ':' is returned whole.
	 */
	private static String extractPrimaryId(String compoundId) {
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1)
			return compoundId;
		return compoundId.substring(0, i);
	}

	/**
	 * Returns the text after the last ':', "c" for "a:b:c", or null when the ID has no ':'.
	 */
	private static String extractSecondaryId(String compoundId) {
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1)
			return null;
		return compoundId.substring(i + 1);
	}

	/**
	 * Linear search over the model's view IDs for an exact, case-sensitive title match; the first
	 * match in model order wins, and null means no view has that title.
	 */
	private static String findViewIDByViewName(Solution solution,
			String viewName) {

		String[] ids = solution.getViewModel().getViewIDs();

		for (String id : ids) {

			IViewInfo viewInfo = solution.getViewModel().getViewInfo(id);

			if (viewInfo.getTitle().equals(viewName)) {
				return id;
			}
		}

		return null;
	}

	/**
	 * Returns the first view ID, in model order, that has a target connection whose source equals
	 * bufferName, or null if none does. Sources are cast to String, so a source of any other type
	 * throws ClassCastException.
	 */
	private static String findViewIDByBufferName(Solution solution,
			String bufferName) {
		String viewID = null;
		String[] ids = solution.getViewModel().getViewIDs();
		boolean bFound = false;
		for (int i = 0; i < ids.length; i++) {
			ArrayList<? extends IConnection> connections = solution
					.getViewModel().getConnectionMgr()
					.getTargetConnections(ids[i]);
			if (connections != null) {
				for (IConnection connection : connections) {
					if (((String) connection.getSource()).equals(bufferName)) {
						bFound = true;
						break;
					}
				}
			}
			if (bFound) {
				viewID = ids[i];
				break;
			}
		}
		return viewID;
	}

	/**
	 * Creates a new view of the same type as viewID, with a title the model's validator accepts.
	 * It copies the original pane's properties, connects the new view to bufferName and records
	 * its ID under the active window and the solution in m_createdViews. The active window must
	 * already have an entry there, seeded by addToProfileMenu or the window listener.
	 */
	@SuppressWarnings("boxing")
	private String createView(Solution solution, String viewID,
			String bufferName, String title, boolean bShow) {
		IViewInfo viewInfo = solution.getViewModel().getViewInfo(viewID);
		Object properties = viewInfo.getPaneInfo(viewID).getProperties();

		// The loop continues while the validator returns non-null, and numbering starts at 2:
		// "Foo" is tried first, then "Foo" with the separator and "2", then with "3", and so on
		// until one passes.
		String newTitle = title;
		String numeratedNewTitle = newTitle;
		Integer suffix = 2;
		while (solution.getViewModel().getTitleValidator()
				.isValid(numeratedNewTitle) != null) {
			numeratedNewTitle = newTitle
					+ ProfileAnalysisManager.SESSION_NAME_SEPARATOR
					+ suffix.toString();
			suffix++;
		}
		newTitle = numeratedNewTitle;

		String id = ViewManager.getDefault().createView(solution.getViewModel(),
				viewInfo.getType(), newTitle, null);
		// Only views created to be shown are registered with the profiling feature.
		if (bShow) {
			MultiSessionHelper.registerView(
					ProfileServerPlugin.MULTI_SESSION_FEATRURE_ID, id);
		}
		viewInfo = solution.getViewModel().getViewInfo(id);

		IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(id);

		IPaneViewPart panePart = null;
		if (paneInfo != null) {
			panePart = paneInfo.getPane().getViewPart();
			// Properties are copied only when the original pane had some, and the copy is marked
			// solution-based before loading them when it is a PaneView.
			if (properties != null) {
				if (panePart instanceof PaneView) {
					((PaneView) panePart).setSolutionBased(true);
				}
				paneInfo.setProperties(properties);
				panePart.loadProperties();
			}
		}

		solution.getViewModel().getConnectionMgr().connect(bufferName, id);

		// add to map for later
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		HashMap<Solution, ArrayList<String>> windowViews = m_createdViews
				.get(window);
		// The per-solution list is created the first time a view is recorded for that solution.
		ArrayList<String> solutionViews = windowViews.get(solution);
		if (solutionViews == null) {
			solutionViews = new ArrayList<String>();
			windowViews.put(solution, solutionViews);
		}
		solutionViews.add(id);

		return id;
	}

	/**
	 * Makes a numbered copy of the view titled viewName, fed by the same buffer as the original's
	 * first target connection, and puts the original and copy panes into a view group named
	 * viewName. The group is created with createGroup before it is looked up through
	 * getViewGroups.
	 */
	public static String createViewByViewName(Solution solution,
			String viewName, String title, boolean bShow) {
		String viewID = findViewIDByViewName(solution, viewName);

		String bufferName = null;
		ArrayList<? extends IConnection> connections = solution.getViewModel()
				.getConnectionMgr().getTargetConnections(viewID);
		if ((connections != null) && (connections.size() > 0)) {
			bufferName = (String) connections.get(0).getSource();
		}

		String newViewID = getDefault().createView(solution, viewID, bufferName,
				title, bShow);

		// View info both the original secondary view and the newly created,
		// multi-view
		IViewInfo viewInfo = solution.getViewModel().getViewInfo(viewID);
		IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(viewID);
		IViewInfo newViewInfo = solution.getViewModel().getViewInfo(newViewID);
		IViewInfo.IPaneInfo newPaneInfo = newViewInfo.getPaneInfo(newViewID);

		if ((paneInfo != null) && (newPaneInfo != null)) {
			ViewGroupMgr viewGroupMgr = ((ViewModel) solution.getViewModel())
					.getViewGroupMgr();
			viewGroupMgr.createGroup(viewName);
			ViewGroup viewGroup = (ViewGroup) viewGroupMgr.getViewGroups().get(viewName);
			viewGroup.addMember(paneInfo.getPane());
			viewGroup.addMember(newPaneInfo.getPane());

		}

		return newViewID;
	}

	/**
	 * Copies the view fed by bufferName and always registers the copy with the feature; unlike
	 * createViewByViewName, no view group is formed.
	 */
	public static String createViewByBufferName(Solution solution,
			String bufferName, String title) {
		String viewID = findViewIDByBufferName(solution, bufferName);
		String newViewID = getDefault().createView(solution, viewID,
				bufferName, title, true);
		return newViewID;
	}

	/**
	 * Unregisters the view from the feature before the model deletes it.
	 */
	private static void deleteView(Solution solution, String viewID) {

		MultiSessionHelper.unregisterView(MULTI_SESSION_FEATRURE_ID, viewID);
		ViewManager.getDefault().deleteView(solution.getViewModel(), viewID);

	}

	/**
	 * m_bClosingView is raised only around hideView, so the viewHide perspective event fired
	 * during the hide is ignored; the window must have an active page.
	 */
	private static void closeView(IWorkbenchWindow window, IViewPart view) {
		m_bClosingView = true;

		IWorkbenchPage page = window.getActivePage();

		page.hideView(view);
		page.isPartVisible((IPaneViewPart) view);

		m_bClosingView = false;
	}

	/**
	 * Opens or activates the view by splitting its compound ID into primary and secondary parts.
	 * With bShow the part is registered with the feature and tracked in m_viewMap, which needs an
	 * entry for the active window. A PartInitException is reported in an error dialog and yields
	 * null.
	 */
	private IViewPart showView(String id, boolean bShow) {

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();

		try {
			IViewPart view = page
					.showView(extractPrimaryId(id), extractSecondaryId(id),
							IWorkbenchPage.VIEW_ACTIVATE);
			page.isPartVisible((IPaneViewPart) view);

			if (bShow) {
				MultiSessionHelper.registerView(MULTI_SESSION_FEATRURE_ID, id);

				ArrayList<IViewPart> views = m_viewMap.get(window);
				views.add(view);
			}

			return view;
		} catch (PartInitException e) {
			ErrorDialog.openError(window.getShell(), "Problems Showing View",
					e.getMessage(), e.getStatus());
			return null;
		}

	}

	/**
	 * Returns the ID found by title even when showing it fails; a null or empty ID means nothing
	 * was shown.
	 */
	public static String showViewByViewName(Solution solution, String viewName,
			boolean bShow) {

		String viewID = findViewIDByViewName(solution, viewName);

		if (viewID != null && viewID.length() > 0) {
			getDefault().showView(viewID, bShow);

			return viewID;
		} else
			return null;
	}

	/**
	 * Same as showViewByViewName, but the view is looked up by the buffer feeding it, and an empty
	 * ID is not filtered out.
	 */
	public static String showViewByBufferName(Solution solution,
			String bufferName, boolean bShow) {
		String viewID = findViewIDByBufferName(solution, bufferName);

		if (viewID != null) {
			getDefault().showView(viewID, bShow);

			return viewID;
		} else
			return null;
	}

	/**
	 * Collects every item whose ID equals id, ignoring case; items without an ID never match.
	 */
	protected static IContributionItem[] find(IContributionManager mgr, String id) {
		ArrayList<IContributionItem> result = new ArrayList<IContributionItem>();
		for (IContributionItem item : mgr.getItems()) {
			String itemId = item.getId();
			if (itemId == null)
				continue;
			else if (itemId.equalsIgnoreCase(id)) {
				result.add(item);
			}
		}

		return result.toArray(new IContributionItem[0]);
	}

	/**
	 * Resolves a slash path one segment at a time: "a/b" finds the items with ID "a", unwraps any
	 * SubContributionItem wrappers, and searches each one that is itself a contribution manager
	 * for "b". The first hit wins; a path with no '/' returns the first item matching it, or null.
	 */
	protected static IContributionItem findUsingPath(IContributionManager mgr,
			String path) {
		String id = path;
		String rest = null;
		int separator = path.indexOf('/');
		if (separator != -1) {
			id = path.substring(0, separator);
			rest = path.substring(separator + 1);
			IContributionItem items[] = find(mgr, id);
			for (IContributionItem item : items) {
				while (item instanceof SubContributionItem) {
					item = ((SubContributionItem) item).getInnerItem();
				}
				if (item instanceof IContributionManager) {
					IContributionManager manager = (IContributionManager) item;
					item = findUsingPath(manager, rest);
					if (item != null) {
						return item;
					}
				}

			}

			return null;
		}
		// It was not a /, search for the id
		IContributionItem matches[] = find(mgr, path);
		return (matches.length > 0) ? matches[0] : null;
	}

	/**
	 * Shows the view titled viewName from the solution. When a view with that title is already
	 * tracked as shown in the active window, it makes a numbered copy instead, or returns nothing
	 * if the provider cannot hold several views. The list holds the opened part, or is empty when
	 * no view opens or its pane is missing.
	 */
	protected static ArrayList<IViewPart> openView(
			IProfileAnalysisProvider profileProvider, Solution solution,
			String viewName, boolean bShow) {

		m_bOpeningView = true;

		ArrayList<IViewPart> openedViews = new ArrayList<IViewPart>();

		if (solution == null) {
			m_bOpeningView = false;
			return openedViews;
		}

		if (viewName == null) {
			m_bOpeningView = false;
			return openedViews;
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Needs an entry for the active window in m_viewMap; the loop below compares the tracked
		// views' titles with viewName.
		ArrayList<IViewPart> views = plugin.m_viewMap.get(window);

		String viewID = null;
		for (IViewPart view : views) {
			if (view.getTitle().equals(viewName)) {
				if (profileProvider.capableMultiViews() == false) {
					m_bOpeningView = false;
					return openedViews;
				}

				viewID = createViewByViewName(solution, viewName, viewName, bShow);
				break;
			}
		}

		if (viewID == null) {
			viewID = showViewByViewName(solution, viewName, bShow);
		}

		if (viewID == null) {
			m_bOpeningView = false;
			return openedViews;
		}

		// make sure the default is initialized
		if (bShow) {
			PaneView paneview = (PaneView) PartManager.getViewPart(viewID);
			paneview.activateDefaultPageContext("");
		}

		IViewInfo viewInfo = solution.getViewModel().getViewInfo(viewID);
		IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(viewID);

		if ((paneInfo != null) && (paneInfo.getPane() != null)) {

			IPane pane = paneInfo.getPane();

			IViewPart view = pane.getViewPart();
			IContributionItem[] items = view.getViewSite().getActionBars()
					.getMenuManager().getItems();
			// The profile menu and drop-down are added only when the view's menu has no items or
			// four at most.
			if ((items == null) || (items.length <= 4)) {

				// add a menu
				ProfileCompoundContributionItem compoundAction = plugin.new ProfileCompoundContributionItem() {

					protected IContributionItem[] getContributionItems() {

						// Captured in finals so the initializer of the anonymous action below can
						// pass them on.
						final IProfileAnalysisProvider menuProvider = getProvider();
						final Solution menuSolution = getSolution();
						final String menuViewName = getViewName();

						if (getProvider().getSolutionViewMenu(getSolution(),
								getViewName()).length > 0) {

							IContributionItem[] items = new IContributionItem[getProvider()
									.getSolutionViewMenu(getSolution(),
											getViewName()).length];

							int nItem = 0;
							for (final String entry : getProvider()
									.getSolutionViewMenu(getSolution(),
											getViewName())) {
								{

									items[nItem++] = new ActionContributionItem(
											plugin.new ProfileProviderAction(entry,
													Action.AS_CHECK_BOX) {

												{
													setProvider(menuProvider);
													setSolution(menuSolution);
													setViewName(menuViewName);
												}

												// Left empty, so the checked state always comes from
												// the provider through isChecked.
												public void setChecked(
														boolean bOn) {
													// keep this to do any
													// thing not done by listener
												}

												public boolean isChecked() {
													return getProvider()
															.getMenuAction(
																	getSolution(),
																	getViewName(),
																	entry);

												}

												// Each click writes back the opposite of the
												// provider's current value.
												public void run() {
													getProvider().setMenuAction(getSolution(),
															getViewName(), entry, !isChecked());
												}

												public void runWithEvent(
														Event event) {
													super.runWithEvent(event);
												}

											});

								}
							}

							return items;
						} else {
							return new IContributionItem[0];
						}
					}
				};

				compoundAction.setProvider(profileProvider);
				compoundAction.setSolution(solution);
				compoundAction.setView(viewID);
				compoundAction.setViewName(viewName);

				// get action bars
				IActionBars actionBars = view.getViewSite().getActionBars();

				IMenuManager menuMgr = actionBars.getMenuManager();

				menuMgr.add(compoundAction);

				// Second menu item, bound to the same provider, solution, view ID and view name.
				ProfileViewActionContributionItem viewActions = new ProfileViewActionContributionItem(plugin);
				viewActions.setProvider(profileProvider);
				viewActions.setSolution(solution);
				viewActions.setView(viewID);
				viewActions.setViewName(viewName);
				menuMgr.add(viewActions);
				// /////////////////////////

				// /////////////////////////
				// drop down menu set up

				String[] sViewAction = profileProvider.getViewAction(solution,
						viewName, 1);

				// The drop-down is added only when the provider reports at least one view action
				// for the view name.
				if ((sViewAction != null) && (sViewAction.length > 0)) {
					IToolBarManager toolBarMgr = actionBars.getToolBarManager();

					ProfileProviderAction action = plugin.new ProfileProviderAction(
							"test", Action.AS_DROP_DOWN_MENU);

					action.setProvider(profileProvider);
					action.setSolution(solution);
					action.setView(viewID);
					action.setViewName(viewName);
					ProfileDropDownContributionItem actionContribution = plugin.new ProfileDropDownContributionItem(
							action);
					// init links the action to its combo item, so later setText calls on the
					// action reach the combo.
					action.init(actionContribution);

					Separator profileSeparator = new Separator("test");
					// A separator group is inserted before "data.group" and the combo item
					// appended to it; insertBefore needs an item with that ID in the toolbar.
					toolBarMgr.insertBefore("data.group", profileSeparator);
					toolBarMgr.appendToGroup("test", actionContribution);
					toolBarMgr.update(true);

				}
				// /////////////////////////

			}
			openedViews.add(view);
		}

		m_bOpeningView = false;

		return openedViews;
	}

	/**
	 * Toolbar item that shows the drop-down action as a read-only combo. Picking an entry runs the
	 * action with an ADDRESS_TEXT_CHANGE_EVENT carrying the entry text, and the action fills the
	 * combo back through initializeSelection.
	 */
	public class ProfileDropDownContributionItem extends
			ActionContributionItem {

		/**
		 * Event type value that ProfileProviderAction.runWithEvent checks for.
		 */
		public static final int ADDRESS_TEXT_CHANGE_EVENT = 1;

		static final String initialText = DROP_DOWN_INITIAL_TEXT;
		protected ToolItem item;
		protected Combo addressBox;
		protected IAction action;

		public ProfileDropDownContributionItem(IAction action) {
			super(action);
			this.action = action;
		}

		/**
		 * Forwards action property changes to actionPropertyChange, which moves the refresh onto
		 * the UI thread.
		 */
		private final IPropertyChangeListener propertyListener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				actionPropertyChange(event);
			}
		};

		/**
		 * Refreshes on changes to the action's command; registered in fill only when the action
		 * has a definition ID.
		 */
		private final IPropertyChangeListener actionTextListener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				update(event.getProperty());
			}
		};

		/**
		 * Has no effect until fill has created the combo.
		 */
		public void setText(String text) {
			if (addressBox != null) {
				addressBox.setText(text);
			}
		}

		/**
		 * Does nothing while the item is hidden or before fill; otherwise it runs update on the
		 * display's thread, directly when already on it.
		 */
		private void actionPropertyChange(final PropertyChangeEvent e) {
			if (!isVisible() || item == null) {
				return;
			}

			final Display display = item.getDisplay();
			if (display.getThread() == Thread.currentThread()) {
				update(e.getProperty());
			} else {
				display.asyncExec(new Runnable() {
					public void run() {
						update(e.getProperty());
					}
				});
			}
		}

		/**
		 * Places the combo inside a separator-style tool item 100 pixels wide and starts listening
		 * to the action. initializeSelection expects fill to have run, since it uses the combo
		 * without a null check.
		 */
		@SuppressWarnings("boxing")
		public void fill(ToolBar parent, int index) {

			item = new ToolItem(parent, SWT.SEPARATOR, index);
			item.setToolTipText("ComboBoxAction");
			Control box = internalCreateControl(parent);

			item.setControl(box);
			item.setWidth(100);
			item.setEnabled(true);
			action.addPropertyChangeListener(propertyListener);

			if (action != null) {

				String commandId = action.getActionDefinitionId();
				ExternalActionManager.ICallback callback = ExternalActionManager
						.getInstance().getCallback();

				if (callback != null && commandId != null) {

					callback
							.addPropertyChangeListener(commandId,
									actionTextListener);
				}
			}
		}

		private Control internalCreateControl(Composite parent) {
			Composite top = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.numColumns = 2;
			top.setLayout(layout);

			addressBox = new Combo(top, SWT.READ_ONLY);
			addressBox.setText(initialText);
			// Setting the action's text goes through ProfileProviderAction.setText, which refills
			// the combo with the provider's view actions; setEnabled(true) then sets the first
			// view action as the text, so the combo ends with entry 0 selected.
			getAction().setText(initialText);
			getAction().setEnabled(true);

			addressBox.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent selectionEvent) {
					// Selections are ignored while the combo is disabled and when no entry is
					// selected, which gives index -1.
					if (!addressBox.isEnabled())
						return;
					String addressBoxStr = null;
					int selection = addressBox.getSelectionIndex();
					if (selection >= 0) {
						addressBoxStr = addressBox.getItem(selection);
						Event event = new Event();
						event.type = ADDRESS_TEXT_CHANGE_EVENT;
						event.data = addressBoxStr;
						getAction().runWithEvent(event);
					}

				}
			});

			addressBox.setLayoutData(new GridData(GridData.FILL,
					GridData.BEGINNING, true, false));

			return top;
		}

		/**
		 * Replaces the combo entries with the non-null items and selects the first entry equal to
		 * selection; with no match, or a null or empty selection, the combo shows the initial
		 * text.
		 */
		@SuppressWarnings("boxing")
		public void initializeSelection(String selection, String items[]) {

			addressBox.removeAll();

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					String expression = items[i];
					if (expression != null) {
						addressBox.add(expression);
					}
				}
			}

			int index = -1;

			if (items != null && selection != null && selection.length() > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(selection)) {
						index = i;
						break;
					}
				}
			}

			if (index >= 0) {
				addressBox.select(index);
			} else {
				addressBox.setText(initialText);
			}
		}

	}

	/**
	 * Menu contribution that holds the provider, solution, view ID and view name its entries act
	 * on; newContext, removeContext and the CONTEXT_CHANGE handler swap the solution to follow the
	 * active session.
	 */
	public abstract class ProfileCompoundContributionItem extends
			CompoundContributionItem {
		private IProfileAnalysisProvider m_provider;
		private Solution m_solution;
		private String m_viewID;
		private String m_viewName;

		protected void setProvider(IProfileAnalysisProvider provider) {
			m_provider = provider;
		}

		protected IProfileAnalysisProvider getProvider() {
			return m_provider;
		}

		protected void setSolution(Solution solution) {
			m_solution = solution;
		}

		protected Solution getSolution() {
			return m_solution;
		}

		protected void setView(String viewID) {
			m_viewID = viewID;
		}

		protected String getView() {
			return m_viewID;
		}

		protected void setViewName(String viewName) {
			m_viewName = viewName;
		}

		protected String getViewName() {
			return m_viewName;
		}

	}

	/**
	 * Action bound to a provider, solution and view. In drop-down style it drives the toolbar
	 * combo; in check-box style it is the per-entry menu action built in openView.
	 */
	public class ProfileProviderAction extends Action {

		private IProfileAnalysisProvider m_provider;
		private Solution m_solution;
		private String m_viewID;
		private String m_viewName;

		private ProfileDropDownContributionItem actionContribution;

		ProfileProviderAction(String name, int type) {
			super(name, type);
		}

		/**
		 * Only a drop-down action being enabled reacts here: its text is set to the provider's
		 * first view action for the view name.
		 */
		public void setEnabled(boolean enabled) {
			if (enabled && getStyle() == Action.AS_DROP_DOWN_MENU) {
				String[] sViewAction = getProvider().getViewAction(
						getSolution(), getViewName(), 1);

				if ((sViewAction != null) && (sViewAction.length > 0)) {
					setText(sViewAction[0]); // we set first item on enable
				}
			}
		}

		/**
		 * After the text is stored, a drop-down action refreshes its combo so the entry equal to
		 * text is selected; text that matches no view action shows the initial text instead.
		 */
		public void setText(String text) {
			super.setText(text);
			if (getStyle() == Action.AS_DROP_DOWN_MENU) {
				String[] sViewAction = getProvider().getViewAction(
						getSolution(), getViewName(), 1);

				if ((sViewAction != null) && (sViewAction.length > 0)) {
					if (actionContribution != null) {
						actionContribution.initializeSelection(text,
								sViewAction);
					}
				}
			}
		}

		/**
		 * A combo pick toggles the provider's action of that name for the solution and view by
		 * writing the negation of getAction. A drop-down ignores other event types, and other
		 * styles use the default Action handling.
		 */
		public void runWithEvent(Event event) {

			if (getStyle() == Action.AS_DROP_DOWN_MENU) {
				switch (event.type) {

				case ProfileDropDownContributionItem.ADDRESS_TEXT_CHANGE_EVENT:

					String selectionText = event.data.toString();

					IProfileAnalysisProvider profileProvider = getProvider();
					Solution profileSolution = getSolution();
					
					profileProvider.setAction(profileSolution, getView(),
							selectionText,
							!profileProvider.getAction(profileSolution, getView(), selectionText));

					break;
				}
			} else {
				super.runWithEvent(event);
			}
		}

		protected void init(
				ProfileDropDownContributionItem actionContribution) {
			this.actionContribution = actionContribution;
		}

		protected void setProvider(IProfileAnalysisProvider provider) {
			m_provider = provider;
		}

		protected IProfileAnalysisProvider getProvider() {
			return m_provider;
		}

		protected void setSolution(Solution solution) {
			m_solution = solution;
		}

		protected Solution getSolution() {
			return m_solution;
		}

		protected void setView(String viewID) {
			m_viewID = viewID;
		}

		protected String getView() {
			return m_viewID;
		}

		protected void setViewName(String viewName) {
			m_viewName = viewName;
		}

		protected String getViewName() {
			return m_viewName;
		}

		protected IAction getParentAction() {
			return this;
		}

	}

	/**
	 * Seeds an empty created-view map and view list for every open window and hooks its pages and
	 * perspectives. Only after that, and only when providers exist, are the workbench and window
	 * listeners added; the window listener does the same seeding for windows opened later.
	 */
	protected void addToProfileMenu() {
		IProfileAnalysisProvider[] profileProviders = ProfileAnalysisManager
				.get().getProfileProviders();
		// add to the window listener
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (IWorkbenchWindow window : windows) {
			m_windows.add(window);
			m_createdViews.put(window,
					new HashMap<Solution, ArrayList<String>>());
			m_viewMap.put(window, new ArrayList<IViewPart>());

			windowOpened(window);
		}

		if ((profileProviders == null) || (profileProviders.length <= 0))
			return;

		// Listener that never vetoes a shutdown.
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {

			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				return true;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		});

		PlatformUI.getWorkbench().addWindowListener(m_windowListener = new IWindowListener() {

			public void windowActivated(IWorkbenchWindow window) {
			}

			// Only the window list forgets a closed window; its map entries stay until stop clears
			// them.
			public void windowClosed(IWorkbenchWindow window) {
				if (m_windows.contains(window))
					m_windows.remove(window);
			}

			public void windowDeactivated(IWorkbenchWindow window) {
			}

			// m_windows keeps a window from being seeded or hooked twice.
			public void windowOpened(IWorkbenchWindow window) {
				if (m_windows.contains(window) == false) {
					m_windows.add(window);
					m_createdViews.put(window,
							new HashMap<Solution, ArrayList<String>>());
					m_viewMap.put(window, new ArrayList<IViewPart>());

					ProfileServerPlugin.getDefault().windowOpened(window);
				}
			}
		});

	}

	/**
	 * Hooks the window: each page activation rebinds that page's views, perspective viewHide
	 * events tear down the session pages of hidden views, and the active page is hooked straight
	 * away.
	 */
	public void windowOpened(IWorkbenchWindow window) {

		window.addPageListener(new IPageListener() {

			public void pageActivated(IWorkbenchPage page) {
				hookPage(page);

			}

			public void pageClosed(IWorkbenchPage page) {
			}

			public void pageOpened(IWorkbenchPage page) {
			}
		});

		window.addPerspectiveListener(new IPerspectiveListener3() {

			public void perspectiveActivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
			}

			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective,
					IWorkbenchPartReference partRef, String changeId) {

				// Hides started by closeView are skipped through m_bClosingView, and a reference
				// whose part was never created is ignored.
				if (changeId.equals("viewHide")) {
					if (m_bClosingView)
						return;

					IViewPart viewPart = (IViewPart) partRef.getPart(false);
					if (viewPart == null)
						return;

					// First case: a tracked shown view with the hidden view's title loses every
					// pane info outside the fixed default context, is unregistered from the
					// feature and dropped from the list. return follows the removal, so the
					// iteration over views never resumes.
					ArrayList<IViewPart> views = m_viewMap.get(page
							.getWorkbenchWindow());
					if (views != null) {
						for (IViewPart viewPt : views) {
							String viewID = PartManager.getCompoundID(viewPt);

							// The view model is looked up through the core ViewManager by the
							// tracked part's compound ID.
							ViewModel vm = ((com.ti.dvt.ui.views.core.ViewManager) ViewManager
									.getDefault()).getViewModel(viewID);
							com.ti.dvt.ui.views.core.ViewInfo viewInfo = vm.getViewInfo(viewID);
							if ((viewInfo != null)
									&& viewInfo.getTitle().equals(
											viewPart.getTitle())) {

								ArrayList<PaneInfo> paneInfoToDelete = new ArrayList<PaneInfo>();
								for (PaneInfo pane : viewInfo.getPaneInfoColl()) {

									if (pane.getPageContext().equals(
											"DEFAULT.CONTEXT.961702508712605754") == false) {
										paneInfoToDelete.add(pane);
									}
								}
								viewInfo.getPaneInfoColl().removeAll(
										paneInfoToDelete);

								MultiSessionHelper.unregisterView(
										MULTI_SESSION_FEATRURE_ID, viewID);
								views.remove(viewPart);
								return;
							}
						}
					}

					// Otherwise every numbered copy, in any window, whose title equals the hidden
					// view's is stripped the same way and deleted from its model, and its ID is
					// removed from m_createdViews after the loop.
					Collection<HashMap<Solution, ArrayList<String>>> workbenchViews = m_createdViews
							.values();
					if (workbenchViews != null) {
						for (HashMap<Solution, ArrayList<String>> windowViews : workbenchViews) {
							for (Solution solution : windowViews.keySet()) {
								ArrayList<String> solutionViews = windowViews
										.get(solution);
								ArrayList<String> solutionViewsToRemove = new ArrayList<String>();
								for (String solutionView : solutionViews) {
									com.ti.dvt.ui.views.core.ViewInfo viewInfo = (com.ti.dvt.ui.views.core.ViewInfo) solution
											.getViewModel().getViewInfo(solutionView);
									if (viewInfo != null
											&& viewInfo.getTitle()
													.equals(viewPart.getTitle())) {

										ArrayList<PaneInfo> paneInfoToDelete = new ArrayList<PaneInfo>();
										for (PaneInfo pane : viewInfo
												.getPaneInfoColl()) {

											if (pane.getPageContext().equals(
													"DEFAULT.CONTEXT.961702508712605754") == false) {
												paneInfoToDelete.add(pane);
											}
										}
										viewInfo.getPaneInfoColl().removeAll(
												paneInfoToDelete);

										deleteView(solution, solutionView);
										solutionViewsToRemove.add(solutionView);
									}
								}
								solutionViews.removeAll(solutionViewsToRemove);

							}
						}
						return;
					}
				}
			}

			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {
			}

			public void perspectiveClosed(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
			}

			public void perspectiveDeactivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
			}

			public void perspectiveOpened(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
			}

			public void perspectiveSavedAs(IWorkbenchPage page,
					IPerspectiveDescriptor oldPerspective,
					IPerspectiveDescriptor newPerspective) {
			}
		});

		// handle views already open in the active page
		hookPage(window.getActivePage());

	}

	/**
	 * Binds every view part already created in the page, then listens for views opened later.
	 * Parts are passed with a null session, so newContext only reclaims them, rebuilding each from
	 * the solution model on the UI thread.
	 */
	public void hookPage(IWorkbenchPage page) {
		if (page == null)
			return;

		IViewReference[] viewReferences = page.getViewReferences();
		for (IViewReference partRef : viewReferences) {
			if (partRef instanceof IViewReference) {
				IViewReference viewReference = (IViewReference) partRef;
				final IViewPart viewPart = (IViewPart) viewReference
						.getPart(false);
				if (viewPart != null) {
					// Rebuilds the compound form that showView splits, so a copy is looked up by
					// its full ID, e.g. "view" and "2" give "view:2".
					String viewID = getCompoundId(
							extractPrimaryId(viewReference.getId()),
							viewReference.getSecondaryId());

					newContext(null, viewID, viewPart);
				}
			}
		}

		page.addPartListener(new IPartListener2() {

			public void partActivated(IWorkbenchPartReference partRef) {
			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			public void partClosed(IWorkbenchPartReference partRef) {
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			public void partOpened(IWorkbenchPartReference partRef) {

				// Parts opened by openView are skipped, since openView does their setup itself.
				if (m_bOpeningView)
					return;

				if (partRef instanceof IViewReference) {
					IViewReference viewReference = (IViewReference) partRef;
					String viewID = getCompoundId(
							extractPrimaryId(viewReference.getId()),
							viewReference.getSecondaryId());

					newContext(null, viewID,
							(IViewPart) viewReference.getPart(false));
				}

			}

			public void partHidden(IWorkbenchPartReference partRef) {
			}

			public void partVisible(IWorkbenchPartReference partRef) {
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

		});

	}

	/**
	 * Opens the views of the provider whose menu name equals sProfileSelection, falling back to
	 * the provider's simple class name when it has no menu. Its solution views open from the
	 * default solutions with bShow true; when no default opens, each view is opened from every
	 * other solution and closed again. When a current CPU names a session, each opened view is
	 * bound to that session's solution as in newContext. Returns the opened parts of all
	 * providers.
	 */
	public IViewPart[] openProfileView(String sProfileSelection) {

		ArrayList<IViewPart> result = new ArrayList<IViewPart>();

		IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
		String sessionName = null;
		if (cpu != null) {
			sessionName = cpu.toString();
		}
		
		for (IProfileAnalysisProvider profileProvider : ProfileAnalysisManager
				.get().getProfileProviders()) {
			ArrayList<IViewPart> closeViews = new ArrayList<IViewPart>();
			ArrayList<IViewPart> openedViews = new ArrayList<IViewPart>();

			String menu = profileProvider.getMenu();
			if ((menu == null) || (menu.length() == 0)) {
				menu = profileProvider.getClass().getSimpleName();
			}

			if (sProfileSelection.equals(menu)) {
				boolean bDefaultOpened = false;

				String[] aViewNames = profileProvider.getSolutionView();

				// open default first
				for (Solution nullSolution : profileProvider.getSolutions(null)) {
					for (String viewName : aViewNames) {
						openedViews.addAll(openView(profileProvider,
								nullSolution, viewName, true));

						// bDefaultOpened becomes true when nothing has opened yet or when the
						// first opened part carries the requested title.
						if ((openedViews.size() == 0)
								|| (openedViews.get(0).getTitle()
										.equals(viewName))) {
							bDefaultOpened = true;
						}
					}
				}

				// close all other views
				if (bDefaultOpened == false) {
					for (Solution solution : profileProvider.getSolutions()) {
						// Solutions whose names start with "null" are skipped here.
						if (solution.getName().startsWith("null") == false) {

							for (String viewName : aViewNames) {

								closeViews.addAll(openView(profileProvider,
										solution, viewName, false));
							}

						}

					}
				}

			}

			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (closeViews != null) {
				for (IViewPart view : closeViews) {
					closeView(window, view);
				}
			}

			if ((openedViews != null) && (openedViews.size() > 0)) {

				if (sessionName != null) {

					for (IViewPart view : openedViews) {

						Solution sourceSolution = null;
						Solution targetSolution = null;

						for (Solution solution : profileProvider.getSolutions(null)) {
							// The opened part's pane ID locates the default solution that declares
							// it.
							if (solution.getViewModel().getViewInfo(((PaneView) view).getPane().getID()) != null) {
								sourceSolution = solution;
								break;
							}
						}

						IPane newPane = ((PaneView) view).getPaneInstance();

						String targetSolutionViewID = null;
						PaneInfo targetSolPaneInfo = null;

						String sourceSolViewTitle = sourceSolution.getViewModel().getViewInfo(((PaneView) view).getPane().getID()).getTitle();
						for (Solution solution : profileProvider
								.getSolutions(sessionName)) {

							targetSolutionViewID = findViewIDByViewName(
									solution, sourceSolViewTitle);

							if (targetSolutionViewID != null) {
								// found match
								targetSolution = solution;
								targetSolPaneInfo = (PaneInfo) targetSolution
										.getViewModel()
										.getViewInfo(targetSolutionViewID)
										.getPaneInfo(targetSolutionViewID);
								break;
							}
						}

						if (targetSolutionViewID != null) {

							// Unlike newContext, the pane info is rebound without checking its
							// current context, and the page is always added to the declaring view.
							targetSolPaneInfo.setPageContext(sessionName);
							targetSolPaneInfo.initPane(newPane);

							newPane.setID(targetSolutionViewID);
							newPane.init((PaneView) view);
							newPane.loadProperties(sessionName);

							com.ti.dvt.ui.views.core.ViewInfo viewInfo = (com.ti.dvt.ui.views.core.ViewInfo) sourceSolution
									.getViewModel()
									.getViewInfo(((PaneView) view).getPane().getID());

							viewInfo.getPaneInfoColl().add(
									targetSolPaneInfo);
							((PaneView) view).activatePageContext(sessionName);
							addHelpContext((PaneView) view);

							// get action bars
							IActionBars actionBars = view.getViewSite()
									.getActionBars();
							IMenuManager menuMgr = actionBars.getMenuManager();
							for (IContributionItem item : menuMgr.getItems()) {
								if (item instanceof ProfileCompoundContributionItem) {
									ProfileCompoundContributionItem action = (ProfileCompoundContributionItem) item;
									action.setSolution(targetSolution);
								}
							}
							// /////////////////////////

							// /////////////////////////
							// drop down menu set up

							IToolBarManager toolBarMgr = actionBars
									.getToolBarManager();
							for (IContributionItem item : toolBarMgr.getItems()) {
								if (item instanceof ActionContributionItem) {
									if (((ActionContributionItem) item)
											.getAction() instanceof ProfileProviderAction) {
										ProfileProviderAction action = (ProfileProviderAction) ((ActionContributionItem) item)
												.getAction();
										action.setSolution(targetSolution);
										action.setView(targetSolutionViewID);
										for (String actionName : profileProvider
												.getViewAction(targetSolution,
														targetSolutionViewID,
														1)) {
											if (profileProvider.getAction(
													targetSolution,
													targetSolutionViewID,
													actionName)) {
												action.setText(actionName);
											}
										}
									}
								}
							}
							// /////////////////////////
						}

					}
				}
			}
			result.addAll(openedViews);
		}

		return result.toArray(new IViewPart[0]);
	}
}
