/* Stand-in for the vendor's view manager: the open view models and the views they hold. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewModel;
import com.ti.util.ui.PartManager;

import java.util.ArrayList;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewManager extends com.ti.dvt.ui.views.ViewManager
{
	private final ArrayList<ViewModel> models = new ArrayList<ViewModel>();

	public void addViewModel(ViewModel model)
	{
		models.add(model);
	}

	public void removeViewModel(ViewModel model)
	{
		models.remove(model);
	}

	public ViewModel getViewModel(String id)
	{
		for (ViewModel model : models)
		{
			if (model.getViewInfo(id) != null) return model;
		}
		return null;
	}

	/**
	 * "type:title", with "~" and a counter after the title while another view has that ID, so
	 * the views of the solutions opened first have their titles as secondary IDs.
	 */
	public String newViewID(String type, String title)
	{
		String secondaryId = title;
		for (int n = 2; getViewModel(type + ":" + secondaryId) != null; n++)
		{
			secondaryId = title + "~" + n;
		}
		return type + ":" + secondaryId;
	}

	public String createView(IViewModel model, String type, String title, Object data)
	{
		String id = newViewID(type, title);
		((ViewModel) model).addView(new ViewInfo(id, title, type));
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try
		{
			// a part the workbench restored with this ID was not bound when it was created
			((PaneView) page.showView(type, id.substring(type.length() + 1), IWorkbenchPage.VIEW_ACTIVATE)).registerModel();
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
		}
		return id;
	}

	public void deleteView(IViewModel model, String id)
	{
		((ViewModel) model).removeView(id);
		IViewPart part = PartManager.getViewPart(id);
		if (part != null) part.getSite().getPage().hideView(part);
	}
}
