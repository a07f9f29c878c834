/* Stand-in for the host's profile setup view: shows the current CPU, or that none is connected. */
package com.ti.dvt.ideadapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class ProfileSetupView extends ViewPart
{
	private Label label;

	public void createPartControl(Composite parent)
	{
		label = new Label(parent, SWT.WRAP);
		setFocus();
	}

	public void setFocus()
	{
		IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
		label.setText(cpu == null ? "No CPU is connected" : "Profile data collection on " + cpu);
		label.setFocus();
	}

}
