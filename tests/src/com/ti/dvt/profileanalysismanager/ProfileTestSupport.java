/*
 * Shared helpers that drive the workbench from the SWT UI thread as a user would. Before each test
 * they wait for ProfileServerPlugin to start. After each test they disconnect every CPU and hide
 * all profile and setup views. Every action is followed by pumping the display, so that work
 * queued by handlers runs before the next assertion. Dialogs are answered by a background thread
 * posting key events, and menus are rebuilt freshly each time so that their check states are read
 * anew.
 */
package com.ti.dvt.profileanalysismanager;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.provider.StandinProfileProvider;

/**
 * Drives the workbench as a user does: the Profile pulldown, view menus, the stand-in debugger.
 */
abstract class ProfileTestSupport
{
	static final String PROVIDER_ENTRY = "Stand-in Profile";

	@BeforeEach
	void waitForPluginStart()
	{
		waitFor(() -> ProfileServerPlugin.getDefault() != null);
		// Lets any startup work still queued on the display finish.
		runEvents();
	}

	@AfterEach
	void closeViewsAndSessions()
	{
		while (IDEAdapterManager.getCurrentIDECPU() != null) IDEAdapterManager.disconnectCPU();
		// Disconnecting until no CPU is current detaches every session a test opened before its
		// views are hidden.
		runEvents();
		for (IViewReference reference : page().getViewReferences())
		{
			if (reference.getId().equals(PaneView.ID) || reference.getId().equals(OpenSetupAction.SETUP_VIEW_ID))
			{
				// Events are pumped after each hide so that close handling finishes before the
				// next view goes.
				page().hideView(reference);
				runEvents();
			}
		}
	}

	static Display display()
	{
		// Display.getCurrent is null off the UI thread, so these helpers must run on it.
		return Display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition)
	{
		// Polls for up to 20 s, dispatching one event per pass and sleeping 10 ms only when the
		// queue is empty.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display().readAndDispatch()) sleep(10);
		}
	}

	static void runEvents()
	{
		// Twenty rounds of draining the queue and sleeping 10 ms, at least about 200 ms, so that
		// timer and async work posted by handlers also runs.
		for (int i = 0; i < 20; i++)
		{
			while (display().readAndDispatch())
			{
			}
			sleep(10);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Turns an interrupt into a test failure.
			fail(e);
		}
	}

	static IWorkbenchWindow window()
	{
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	static IWorkbenchPage page()
	{
		return window().getActivePage();
	}

	static StandinProfileProvider provider()
	{
		return (StandinProfileProvider) ProfileAnalysisManager.get().getProfileProviders()[0];
	}

	static Solution defaultSolution()
	{
		// The default ("null" session) solution; indexing throws if the provider holds none.
		return provider().getSolutions(null)[0];
	}

	/** The Profile pulldown as the menu bar shows it. */
	static Menu pulldown()
	{
		OpenView openView = new OpenView();
		openView.init(window());
		// A new OpenView builds its menu under a fresh pop-up parent, so each call starts from an
		// empty menu.
		return openView.getMenu(new Menu(window().getShell(), SWT.POP_UP));
	}

	static MenuItem item(Menu menu, String text)
	{
		for (MenuItem item : menu.getItems())
		{
			if (item.getText().equals(text)) return item;
		}
		// Null when no item matches; choose would then throw.
		return null;
	}

	static void choose(Menu menu, String text)
	{
		MenuItem item = item(menu, text);
		// notifyListeners does not change a check item's state as a real click does, so the
		// selection is flipped first for handlers that read it.
		item.setSelection(!item.getSelection());
		item.notifyListeners(SWT.Selection, new Event());
		runEvents();
	}

	static void chooseProvider()
	{
		choose(pulldown(), PROVIDER_ENTRY);
	}

	static PaneView view(String title)
	{
		for (IViewReference reference : page().getViewReferences())
		{
			// getView(false) does not restore a view, so only instantiated views are found.
			if (reference.getView(false) instanceof PaneView && reference.getView(false).getTitle().equals(title))
			{
				return (PaneView) reference.getView(false);
			}
		}
		return null;
	}

	static String pageText(PaneView view)
	{
		// Assumes each page's control is a Text.
		return ((Text) view.getCurrentPage().getControl()).getText();
	}

	/** The view's menu, filled as when it is shown. */
	static Menu viewMenu(PaneView view)
	{
		Menu menu = new Menu(window().getShell(), SWT.POP_UP);
		for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
		{
			// Index -1 appends each item to the menu in manager order.
			item.fill(menu, -1);
		}
		return menu;
	}

	static ProfileServerPlugin.ProfileDropDownContributionItem combo(PaneView view)
	{
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
		{
			if (item instanceof ProfileServerPlugin.ProfileDropDownContributionItem)
			{
				return (ProfileServerPlugin.ProfileDropDownContributionItem) item;
			}
		}
		// Null when the view's tool bar holds no profile drop-down.
		return null;
	}

	/** Types the text and Return into the next dialog, as a user does; null presses Escape. */
	static void answerNextDialog(String text)
	{
		// The display is captured here because the background thread cannot get it through
		// Display.getCurrent.
		Display display = display();
		new Thread(() -> {
			// Gives the dialog time to open before any keys arrive.
			sleep(3000);
			if (text != null)
			{
				// a "/" takes the file chooser from its recent files to the folders, Ctrl+L
				// opens its location field
				key(display, '/', 0);
				sleep(1000);
				// Ctrl is held by posting its KeyDown before 'l' and its KeyUp after.
				post(display, SWT.KeyDown, (char) 0, SWT.CTRL);
				key(display, 'l', 0);
				post(display, SWT.KeyUp, (char) 0, SWT.CTRL);
				sleep(1000);
				for (char c : text.toCharArray()) key(display, c, 0);
				sleep(1000);
			}
			// Null sends Escape, any text sends Return; both the character and the keyCode are
			// set.
			key(display, text == null ? SWT.ESC : SWT.CR, text == null ? SWT.ESC : SWT.CR);
		}).start();
	}

	private static void key(Display display, char character, int keyCode)
	{
		post(display, SWT.KeyDown, character, keyCode);
		post(display, SWT.KeyUp, character, keyCode);
	}

	private static void post(Display display, int type, char character, int keyCode)
	{
		Event event = new Event();
		event.type = type;
		event.character = character;
		event.keyCode = keyCode;
		display.post(event);
		// A short gap between posted events keeps them in order as the dialog handles them.
		sleep(20);
	}
}
