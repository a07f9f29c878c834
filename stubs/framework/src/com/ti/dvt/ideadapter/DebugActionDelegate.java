/* Stand-in for the debugger's menu: Connect CPU, Switch CPU and Disconnect CPU. */
package com.ti.dvt.ideadapter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DebugActionDelegate implements IWorkbenchWindowActionDelegate
{
	public void run(IAction action)
	{
		if (action.getId().endsWith(".connect")) IDEAdapterManager.connectCPU();
		else if (action.getId().endsWith(".switch")) IDEAdapterManager.switchCPU();
		else IDEAdapterManager.disconnectCPU();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}
}
