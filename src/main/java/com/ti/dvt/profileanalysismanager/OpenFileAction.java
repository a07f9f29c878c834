/*
 * Lets the user pick a profile data file, loads it into a fixed template solution and shows that
 * solution's views. run opens a file dialog and then opens the template through the solution
 * manager. It points the data model's CSV reader at the chosen file, titles each view with the
 * file name, registers one part listener per view and queues each view to be shown on the UI
 * thread. It then restarts the solution's jobs. Each OpenFilePartListener closes the solution when
 * its own view's pane closes, and then unregisters itself.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.util.install.Install;

import java.beans.PropertyVetoException;
import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenFileAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Relative location of the template solution under the DVT install directory; the trailing
	 * separator lets a file name be appended directly.
	 */
	private final static String OPENFILE_SOLUTION_PATH = "FunctionProfile" + File.separatorChar + "solutions" + File.separatorChar;
	/**
	 * Assembled once at class load from the user temp directory, with the platform separator after
	 * each segment.
	 */
	public static String DefaultWSPathPref = Install.getUserTempDirectory() + "platform" + File.separator + "CCSgraphs" + File.separator + "default" + File.separator;
	public static String DefaultWSNamePref = "default.sol";
	private final static String VIEW_ID_SEP = ":"; //$NON-NLS-1$
	/**
	 * Constructor for OpenFileAction
	 */
	public OpenFileAction()
	{
	}

	/**
	 * Returns everything before the last colon, or the whole ID when there is none; for example
	 * "a:b:c" gives "a:b" and "foo" gives "foo".
	 */
	private static String extractPrimaryId(String compoundId)
	{
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1) return compoundId;
		return compoundId.substring(0, i);
	}
	
	/**
	 * Return the secondary ID part of a compound ID, or <code>null</code> 
	 * if there is none.
	 * 
	 * @return e.g., the secondary ID of "foo:bar" is "bar"; the secondary id of "foo" is <code>null</code>
	 */
	private static String extractSecondaryId(String compoundId)
	{
		// Splitting at the last colon means "a:b:c" yields "c", and a trailing colon yields an
		// empty string, as "foo:" gives "".
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1) return null;
		return compoundId.substring(i + 1);
	}
	
	/**
	 * Binds a solution to one of its views so the solution is closed when that view goes away;
	 * partClosed is the only method with behaviour.
	 */
	public class OpenFilePartListener implements IPartListener2
	{
		private Solution solution = null;
		private IViewInfo viewInfo = null;
		public OpenFilePartListener(Solution solution, IViewInfo viewInfo)
		{
			super();
			this.solution = solution;
			this.viewInfo = viewInfo;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partActivated(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partBroughtToTop(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partClosed(IWorkbenchPartReference partRef)
		{
			if (partRef.getPart(false) instanceof PaneView)
			{
				PaneView paneView = (PaneView) partRef.getPart(false);
				// This is an identity comparison, so only the pane whose view info is the exact
				// object registered here triggers the close.
				if (this.viewInfo == paneView.getViewInfo())
				{
					// Each view has its own listener, so with several views the solution is closed
					// as soon as the first of them closes.
					this.solution.close();
					// Unregistering keeps this listener from reacting to later part closes.
					partRef.getPage().getWorkbenchWindow().getPartService().removePartListener(this);
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partDeactivated(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partHidden(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partInputChanged(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partOpened(IWorkbenchPartReference arg0)
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partVisible(IWorkbenchPartReference arg0)
		{
		}
	}
	
	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose()
	{
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action)
	{
		FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		fileDialog.setText("Open Profile data file");

		// SWT returns null when the dialog is cancelled.
		String path = fileDialog.open();
		if (path == null) return; // dialog was cancelled
		if (path != null)
		{
			File file = new File(path);
			// A path that does not exist ends the action without any message.
			if (file.exists())
			{
				Solution solution = null;
				
				if (solution == null)
				{
					// The template solution is opened fresh from the install directory on every
					// run.
					String binPath = Install.getDVTDirectory() + OPENFILE_SOLUTION_PATH + "OpenProfileData.sol";
					solution = SolutionManager.getDefault().openSolution(binPath);
				}
				if (solution != null)
				{
					DataModel dataModel = solution.getDataModel();
					// A missing data model, or no processor named "CSVFileReader", ends the action
					// before any view is shown.
					if (dataModel == null) return;
					CSVFileReader csvreader = (CSVFileReader) (dataModel.findProcessorByName("CSVFileReader")); 
					if (csvreader != null)
					{
						csvreader.setFileName(file.getAbsolutePath());
						String[] ids = solution.getViewModel().getViewIDs();
						for (int i = 0; i < ids.length; i++)
						{
							IViewInfo viewInfo = solution.getViewModel().getViewInfo((ids[i]));
							try
							{
								viewInfo.setTitle(file.getName());
								IPartService  ps = ProfileServerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService();
								ps.addPartListener(new OpenFilePartListener(solution, viewInfo));
								// The window argument is passed as null; the deferred runnable
								// looks up the active window itself.
								showView(ids[i],null);
							}
							catch (PropertyVetoException e)
							{
								e.printStackTrace();
							}
						}
						// The solution is stopped before its data model's jobs are reset and
						// rescheduled, and it is started only afterwards. The views were only
						// queued for display above, so they may open after the solution is already
						// running.
						solution.stop();
						SolutionAction.resetJobs(solution.getDataModel());
						SolutionAction.scheduleJobs(solution.getDataModel());
						solution.run();
					}
				}
			}
		}
	}

	private static void showView(final String id, final IWorkbenchWindow window)
	{
		// asyncExec runs the lookup later on the UI thread. The window parameter is shadowed by
		// the active window fetched inside the runnable.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchWindow window = RtaPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				try
				{
					// For example, "foo:bar" opens view "foo" with secondary ID "bar", while "foo"
					// passes a null secondary ID.
					page.showView(extractPrimaryId(id), extractSecondaryId(id), IWorkbenchPage.VIEW_ACTIVATE);
				}
				catch (PartInitException e)
				{
					// A view that fails to initialise is reported in an error dialog instead of
					// propagating.
					ErrorDialog.openError(window.getShell(), "Problems Showing View", e.getMessage(), e.getStatus());
				}
			}
		});
	}
	
	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
