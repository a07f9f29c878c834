/*
 * Tests the Profile pulldown that OpenView builds, using the helpers in ProfileTestSupport. It
 * checks the pulldown's entries with and without providers, and the provider entry becoming
 * enabled once a CPU is current. It also covers the setup view, the two file actions (a background
 * thread answers their dialogs with posted keystrokes) and the plug-in's bundle stop. Methods run
 * in @Order order. The stop test carries Integer.MAX_VALUE, which is above JUnit's default order
 * for unannotated methods, so it runs after the others in this class.
 */
package com.ti.dvt.profileanalysismanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.FrameworkUtil;

import stubs.provider.StandinProfileProvider;

/**
 * The Profile pulldown and its own entries, and the plug-in's start and stop.
 */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ProfileMenuTest extends ProfileTestSupport
{
	/**
	 * JUnit gives each test a fresh temporary directory and deletes it afterwards; the CSV inputs
	 * are written there.
	 */
	@TempDir
	Path dir;

	/**
	 * Separator items have empty text, so separators appear as "" in the expected arrays.
	 */
	private static String[] texts(Menu menu)
	{
		return Arrays.stream(menu.getItems()).map(MenuItem::getText).toArray(String[]::new);
	}

	@Test
	public void pulldownListsItsEntriesAndEnablesProvidersOnceACpuIsCurrent()
	{
		Menu menu = pulldown();
		assertArrayEquals(new String[] { "Setup Profile Data Collection", "", PROVIDER_ENTRY, "",
				"Open Profile Data File...", "Process CodeGen Code Coverage" }, texts(menu));
		// The pulldown is built before any CPU is connected, so the provider entry starts
		// disabled.
		assertFalse(item(menu, PROVIDER_ENTRY).isEnabled());

		IDEAdapterManager.connectCPU();
		// Firing Show redoes what showing the menu does; the count check then shows that a second
		// showing adds no duplicate items.
		menu.notifyListeners(SWT.Show, null);
		assertTrue(item(menu, PROVIDER_ENTRY).isEnabled());
		assertEquals(6, menu.getItemCount());
	}

	@Test
	public void pulldownWithoutProvidersKeepsTheEntriesAfterThem()
	{
		IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
		ProfileAnalysisManager.setProfileProviderList(() -> new IProfileAnalysisProvider[0]);
		try
		{
			// With no providers only the provider entry goes, so both separators remain and appear
			// as two "" in a row.
			assertArrayEquals(new String[] { "Setup Profile Data Collection", "", "",
					"Open Profile Data File...", "Process CodeGen Code Coverage" }, texts(pulldown()));
		}
		finally
		{
			ProfileAnalysisManager.setProfileProviderList(() -> providers);
		}
	}

	@Test
	public void setupOpensTheSetupView()
	{
		choose(pulldown(), "Setup Profile Data Collection");
		assertNotNull(page().findView(OpenSetupAction.SETUP_VIEW_ID));
	}

	@Test
	public void openProfileDataFileShowsItsRowsUntilItsViewCloses() throws Exception
	{
		File csv = dir.resolve("run1.csv").toFile();
		// A header row and two data rows; the page is expected to render the second row as "bar |
		// 7".
		Files.writeString(csv.toPath(), "function,count\nfoo,3\nbar,7\n");
		// This must be called before choose, because choose does not return until the dialog has
		// been handled; the helper thread posts its keys three seconds later.
		answerNextDialog(csv.getAbsolutePath());
		choose(pulldown(), "Open Profile Data File...");
		waitFor(() -> view("run1.csv") != null);
		PaneView view = view("run1.csv");
		assertTrue(pageText(view).contains("bar | 7"), pageText(view));

		// The compound ID is read while the view is still open, because hideView disposes the
		// view.
		String id = PartManager.getCompoundID(view);
		page().hideView(view);
		runEvents();
		// The core ViewManager (hence the cast) must have dropped the view model once the view has
		// closed.
		assertNull(((com.ti.dvt.ui.views.core.ViewManager) ViewManager.getDefault()).getViewModel(id));
	}

	@Test
	public void cancelledOpenProfileDataFileOpensNothing()
	{
		answerNextDialog(null);
		choose(pulldown(), "Open Profile Data File...");
		// Escape cancels the chooser, so no PaneView reference may exist.
		assertTrue(Arrays.stream(page().getViewReferences()).noneMatch(r -> r.getId().equals(PaneView.ID)));
	}

	@Test
	public void codeGenCoverageReportsTheLinesThatRan() throws Exception
	{
		File csv = dir.resolve("coverage.csv").toFile();
		// The rows differ in their fifth field, 5 against 0, and the second row's quoted last
		// field contains a comma that must not split the row.
		Files.writeString(csv.toPath(), "\"a.c\",\"main\",10,1,5,\"entry\"\n\"a.c\",\"main\",11,1,0,\"never, skipped\"\n");
		// A one-element array lets the anonymous Runnable hand its result back.
		String[] message = new String[1];
		// Polls on the UI thread every 200 ms until a visible "Code Coverage" shell appears, then
		// reads its labels and closes it so the run can go on.
		Runnable reader = new Runnable()
		{
			public void run()
			{
				for (Shell shell : display().getShells())
				{
					if (shell.getText().equals("Code Coverage") && shell.isVisible())
					{
						message[0] = labels(shell);
						shell.close();
						return;
					}
				}
				display().timerExec(200, this);
			}
		};
		// The reader is scheduled before choose so that it is already polling while the dialogs
		// run.
		display().timerExec(200, reader);
		answerNextDialog(csv.getAbsolutePath());
		choose(pulldown(), "Process CodeGen Code Coverage");
		// If the shell was never found, message[0] stays null and this assertion fails.
		assertEquals("1 of 2 lines ran", message[0]);
	}

	/**
	 * Depth-first concatenation of every Label's text with no separator, so a shell with a single
	 * label yields exactly that label's text.
	 */
	private static String labels(Control control)
	{
		String text = control instanceof Label ? ((Label) control).getText() : "";
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren()) text += labels(child);
		}
		return text;
	}

	@Test
	@Order(Integer.MAX_VALUE)
	public void pluginStartsWithTheIdeAndStopsWithIt() throws Exception
	{
		StandinProfileProvider provider = provider();
		// Before any CPU connects, the provider already holds the default ("null" session)
		// solution.
		assertEquals(1, provider.getSolutions(null).length);
		IDEAdapterManager.connectCPU();
		chooseProvider();
		assertFalse(MultiSessionHelper.getFeatureViews(ProfileServerPlugin.MULTI_SESSION_FEATRURE_ID).isEmpty());

		FrameworkUtil.getBundle(ProfileServerPlugin.class).stop();
		runEvents();
		assertNull(ProfileServerPlugin.getDefault());
		// getSolutions(null) never opens a solution itself, so 0 means the default solution was
		// removed, as debugSessionDetached(null) does.
		assertEquals(0, provider.getSolutions(null).length);
		// Stopping must also leave no views registered for the multi-session feature.
		assertTrue(MultiSessionHelper.getFeatureViews(ProfileServerPlugin.MULTI_SESSION_FEATRURE_ID).isEmpty());
	}
}
