/* Stand-in for the vendor's part manager: view parts by compound ID ("primary:secondary"). */
package com.ti.util.ui;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PartManager
{
	public static IViewPart getViewPart(String compoundId)
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null || compoundId == null) return null;
		int i = compoundId.lastIndexOf(':');
		IViewReference reference = (i < 0) ? page.findViewReference(compoundId)
				: page.findViewReference(compoundId.substring(0, i), compoundId.substring(i + 1));
		return reference == null ? null : reference.getView(false);
	}

	public static String getCompoundID(IViewPart part)
	{
		IViewSite site = part.getViewSite();
		return site.getSecondaryId() == null ? site.getId() : site.getId() + ":" + site.getSecondaryId();
	}
}
