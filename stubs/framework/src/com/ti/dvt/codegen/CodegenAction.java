/*
 * Stand-in for the code-gen coverage action: reads the compiler's coverage CSV
 * ("file","function",line,column,count,"comment") and reports how many of its lines ran.
 */
package com.ti.dvt.codegen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CodegenAction
{
	public void run(IAction action)
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FileDialog dialog = new FileDialog(shell);
		dialog.setText("Code Coverage File");
		String path = dialog.open();
		if (path == null) return;
		int lines = 0;
		int ran = 0;
		try
		{
			for (String line : Files.readAllLines(Paths.get(path)))
			{
				// commas inside quoted fields do not split
				String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
				if (fields.length < 5 || !fields[4].trim().matches("\\d+")) continue;
				lines++;
				if (Long.parseLong(fields[4].trim()) > 0) ran++;
			}
		}
		catch (IOException e)
		{
			MessageDialog.openError(shell, "Code Coverage", e.getMessage());
			return;
		}
		MessageDialog.openInformation(shell, "Code Coverage", ran + " of " + lines + " lines ran");
	}
}
