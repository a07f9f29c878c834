/*
 * Menu action delegate that, when run, opens the profile setup view named by SETUP_VIEW_ID in the
 * active workbench page, or shows an error dialog if that view cannot be created; its init,
 * dispose and selection hooks do nothing.
 */
package com.ti.dvt.profileanalysismanager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the host's profile setup view in the active page.
 */
public class OpenSetupAction implements IWorkbenchWindowActionDelegate
{
	public final static String SETUP_VIEW_ID = "com.ti.dvt.ideadapter.ProfileSetupView"; //$NON-NLS-1$

	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void run(IAction action)
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try
		{
			// showView creates the view if it is not open yet and then activates it; a failure to
			// create it raises PartInitException, which is handled below.
			window.getActivePage().showView(SETUP_VIEW_ID);
		}
		catch (PartInitException e)
		{
			// The exception's message is the dialog's main text, and its status supplies the
			// details the dialog can expand.
			ErrorDialog.openError(window.getShell(), "Problems Showing View", e.getMessage(), e.getStatus());
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
