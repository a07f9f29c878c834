/*
 * Stand-in for the vendor's pane view: an Eclipse view bound to the view model entry with its
 * compound ID, showing one page per page context.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.util.ui.PartManager;

import java.util.LinkedHashMap;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

public class PaneView extends ViewPart implements IPaneViewPart
{
	public static final String ID = "com.ti.dvt.ui.views.PaneView";

	private PageBook book;
	private Label noPage;
	private final LinkedHashMap<String, Pane.PanePage> pages = new LinkedHashMap<String, Pane.PanePage>();
	private Pane.PanePage currentPage;
	private ViewInfo viewInfo;

	public void createPartControl(Composite parent)
	{
		book = new PageBook(parent, SWT.NONE);
		noPage = new Label(book, SWT.WRAP);
		noPage.setText("No solution holds this view");
		book.showPage(noPage);
		getViewSite().getActionBars().getToolBarManager().add(new GroupMarker("data.group"));
		registerModel();
	}

	public void setFocus()
	{
		book.setFocus();
	}

	/** Binds this view to the view model entry with its compound ID, if one exists. */
	public void registerModel()
	{
		String id = PartManager.getCompoundID(this);
		ViewModel model = ((com.ti.dvt.ui.views.core.ViewManager) ViewManager.getDefault()).getViewModel(id);
		if (model == null) return;
		viewInfo = model.getViewInfo(id);
		PaneInfo paneInfo = viewInfo.getPaneInfo(id);
		if (paneInfo.getPane() == null || paneInfo.getPane().getViewPart() != this)
		{
			IPane pane = getPaneInstance();
			paneInfo.initPane(pane);
			pane.setID(id);
			pane.init(this);
		}
		setPartName(viewInfo.getTitle());
		activateDefaultPageContext("");
	}

	Pane.PanePage addPage(Pane pane)
	{
		removePageContext(pane.getPageContext());
		Pane.PanePage page = pane.newPage();
		page.createControl(book);
		pages.put(pane.getPageContext(), page);
		return page;
	}

	public ViewInfo getViewInfo()
	{
		return viewInfo;
	}

	public IPane getPane()
	{
		return currentPage == null ? null : currentPage.getPane();
	}

	public IPane getPaneInstance()
	{
		return new Pane();
	}

	public Page getCurrentPage()
	{
		return currentPage;
	}

	/** The stand-in's views always show their solution, so nothing changes. */
	public void setSolutionBased(boolean solutionBased)
	{
	}

	public void setViewTitle(String title)
	{
		setPartName(title);
	}

	public void activatePageContext(String context)
	{
		Pane.PanePage page = pages.get(context);
		if (page == null) return;
		currentPage = page;
		book.showPage(page.getControl());
	}

	public void activateDefaultPageContext(String context)
	{
		currentPage = null;
		book.showPage(noPage);
		activatePageContext(PaneInfo.DEFAULT_CONTEXT);
	}

	public boolean pageContextExist(String context)
	{
		return pages.containsKey(context);
	}

	public void removePageContext(String context)
	{
		Pane.PanePage page = pages.remove(context);
		if (page == null) return;
		if (page == currentPage) activateDefaultPageContext("");
		page.getControl().dispose();
	}

	public void loadProperties()
	{
		if (getPane() != null) getPane().loadProperties(null);
	}
}
