/*
 * Builds the pulldown menu for a workbench toolbar button. The menu has a setup entry, one entry
 * per registered profile analysis provider between two separators, and entries for opening a
 * profile data file and for processing code coverage. Two menus are kept, one created on a parent
 * menu and one on a parent control, and each has its own category map. Replacing either menu
 * disposes the old one first. The parent-menu variant is rebuilt every time it is shown, so its
 * provider entries and their enabled state follow the current providers and CPU.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.codegen.CodegenAction;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * A superclass that fills in pull down menus
 *
 */
public class OpenView implements IWorkbenchWindowPulldownDelegate2 
{
	protected IWorkbenchWindow window;

	protected IAction actionProxy;
	
	private Menu menu;
	private Menu controlMenu;

	/**
	 * Each map belongs to one of the two menus and is cleared whenever that menu is replaced.
	 */
	private HashMap<String, MenuItem> categoryMenuMap = new HashMap<String, MenuItem>();
	private HashMap<String, MenuItem> categoryControlMenuMap = new HashMap<String, MenuItem>();
	
	public OpenView() {
		super();
	}

	public void init(IWorkbenchWindow wbw) 
	{
		window = wbw;
	}

	public void dispose() 
	{
		// Going through the setters disposes both menus and clears both category maps.
		setMenu(null);
		setControlMenu(null);
	}
	
	void disposeMenuItems(Menu m) {
		MenuItem[] items = m.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
	}
	
	public void run(IAction action) 
	{
		// Called when button itself is clicked
	}

	/**
	 * Only the first selection change captures and enables the action proxy; later calls leave it
	 * unchanged.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Called when Selection is changed.
		if (actionProxy == null)
			initialize(action);
	}

	private void initialize(IAction action) 
	{
		actionProxy = action;
		actionProxy.setEnabled(true);
	}

	private void initMenu(Menu newMenu) {
		
		// On each showing, all existing items are disposed before refilling, so entries are not
		// duplicated across showings.
		newMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				Menu m = (Menu)e.widget;
				disposeMenuItems(m);
				categoryMenuMap.clear();
				fillMenu(m, categoryMenuMap);
		}});
	}	
	
	public Menu getMenu(Menu parent) 
	{
		// This variant is filled immediately and also gets the rebuild listener; the Control
		// variant is filled once, at creation.
		setMenu(new Menu(parent));
		fillMenu(menu, categoryMenuMap);
		initMenu(menu);
		return menu;
	}	

	public Menu getMenu(Control parent) 
	{
		setControlMenu(new Menu(parent));
		fillMenu(controlMenu, categoryControlMenuMap);
		return controlMenu;
	}	

	private void setMenu(Menu newMenu) 
	{
		// The previous menu is disposed before being replaced, so repeated getMenu calls do not
		// leave menus behind.
		if (menu != null)
		{
			menu.dispose();
			categoryMenuMap.clear();
		}
		menu = newMenu;
	}
	
	private void setControlMenu(Menu newMenu) 
	{
		if (controlMenu != null)
		{
			controlMenu.dispose();
			categoryControlMenuMap.clear();
		}
		controlMenu = newMenu;
	}
	
	protected void fillMenu(final Menu parentMenu, HashMap<String, MenuItem> menuMap)
	{
		IAction profileSetup = new Action("Setup Profile Data Collection") 
		{	
			public void run() 
			{
				new OpenSetupAction().run(this);
			};
		};
		addToMenu(parentMenu, profileSetup);

		new Separator().fill(parentMenu, -1);

		// The provider list is read from the manager each time the menu is filled.
		CompoundContributionItem profileItems = new CompoundContributionItem() 
		{
			@Override
			protected IContributionItem[] getContributionItems() 
			{
				// Stays empty when there are no providers, so no provider entries are added between
				// the separators.
				IContributionItem[] list = new IContributionItem[0];
				IProfileAnalysisProvider[] aProfileProviders = ProfileAnalysisManager.get().getProfileProviders();
				if (aProfileProviders != null && aProfileProviders.length > 0)
				{
					list = new IContributionItem[aProfileProviders.length];
					int i = 0;
					for (IProfileAnalysisProvider profileProvider : aProfileProviders)
					{
						String menu = profileProvider.getMenu();
						if (menu == null || menu.length() == 0) 
						{
							// When a provider gives no menu text, null or empty, the label falls
							// back to its simple class name.
							menu = profileProvider.getClass().getSimpleName();
						}
						final String text = menu;
						IAction action = new Action(text) 
						{
							public void run() 
							{
								// The view to open is chosen by the item's label text.
								ProfileServerPlugin.getDefault().openProfileView(this.getText());
							}
						};
						// The current CPU is checked for each provider entry; with no CPU the
						// entries still appear but are disabled.
						IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
						if (cpu == null) {
							action.setEnabled(false); // turn off if no CPU is current
						}
						list[i++] = new ActionContributionItem(action);
					}
				}
				return list;
			}
		};
		profileItems.fill(parentMenu, -1);
		
		new Separator().fill(parentMenu, -1);
		
		IAction openFileAction = new Action("Open Profile Data File...") 
		{	
			public void run() 
			{
				new OpenFileAction().run(this);
			};
		};
		addToMenu(parentMenu, openFileAction);
		
		IAction codeGenCoverageAction = new Action("Process CodeGen Code Coverage") 
		{	
			public void run() 
			{
				new CodegenAction().run(this);
			};
		};
		addToMenu(parentMenu, codeGenCoverageAction);
	}
	
	protected void addToMenu(Menu parentMenu, IAction itemAction)
	{
		// The label is copied unchanged through the buffer, so the action's text is set back to
		// the same value.
		StringBuffer label = new StringBuffer();
		label.append(itemAction.getText());

		itemAction.setText(label.toString());
		ActionContributionItem item = new ActionContributionItem(itemAction);

		item.fill(parentMenu, -1);
	}
}
