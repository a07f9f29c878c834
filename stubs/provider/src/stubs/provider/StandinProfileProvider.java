/*
 * Stand-in for a profile provider of another plug-in. Its solutions are opened from
 * StandinProfile.sol: the default ones ("null" session) when a null session is attached, a
 * session's the first time that session is asked for. Mode-1 view actions are the solution's
 * buffers (the one a view shows is on); mode-0 ones and the view menu entries keep their state.
 */
package stubs.provider;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.dvt.profileanalysismanager.View;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.util.install.Install;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StandinProfileProvider implements IProfileAnalysisProvider
{
	public static final String SOLUTION_FILE = "FunctionProfile/solutions/StandinProfile.sol";
	public static final String[] MENU_ENTRIES = { "Show Totals", "Show Percentages" };
	public static final String[] VIEW_ACTIONS = { "Include Library Functions", "Sort by Cycles" };

	private final LinkedHashMap<String, Solution> solutions = new LinkedHashMap<String, Solution>();
	private final HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private String[] views = new String[0];

	public String getMenu()
	{
		return "Stand-in Profile";
	}

	public String[] getSolutionView()
	{
		return views;
	}

	public Solution[] getSolutions()
	{
		return solutions.values().toArray(new Solution[0]);
	}

	public Solution[] getSolutions(String session)
	{
		if (session != null && !solutions.containsKey(session)) open(session);
		Solution solution = solutions.get(String.valueOf(session));
		return solution == null ? new Solution[0] : new Solution[] { solution };
	}

	private void open(String session)
	{
		Solution solution = SolutionManager.getDefault().openSolution(Install.getDVTDirectory() + SOLUTION_FILE);
		if (solution == null) return;
		solution.setName(session + "_" + solution.getName());
		if (session == null)
		{
			// the titles of the solution file's own views, before any copy is made
			ArrayList<String> titles = new ArrayList<String>();
			for (String id : solution.getViewModel().getViewIDs())
			{
				titles.add(solution.getViewModel().getViewInfo(id).getTitle());
			}
			views = titles.toArray(new String[0]);
		}
		SolutionAction.scheduleJobs(solution.getDataModel());
		solution.run();
		solutions.put(String.valueOf(session), solution);
	}

	public boolean capableMultiViews()
	{
		return true;
	}

	public String[] getSolutionViewMenu(Solution solution, String viewName)
	{
		return MENU_ENTRIES;
	}

	public boolean getMenuAction(Solution solution, String viewName, String entry)
	{
		// the first entry starts on, the others off
		return states.getOrDefault(key(solution, viewID(solution, viewName), entry), entry.equals(MENU_ENTRIES[0]));
	}

	public void setMenuAction(Solution solution, String viewName, String entry, boolean on)
	{
		states.put(key(solution, viewID(solution, viewName), entry), on);
	}

	public String[] getViewAction(Solution solution, String view, int mode)
	{
		if (solution == null) return new String[0];
		if (mode == 0) return VIEW_ACTIONS;
		ArrayList<String> buffers = new ArrayList<String>();
		for (CSVFileReader processor : solution.getDataModel().getProcessors()) buffers.add(processor.getName());
		return buffers.toArray(new String[0]);
	}

	public boolean getAction(Solution solution, String view, String action)
	{
		if (solution == null) return false;
		if (solution.getDataModel().findProcessorByName(action) != null)
		{
			return action.equals(View.getBufferView(solution, viewID(solution, view)));
		}
		return states.getOrDefault(key(solution, viewID(solution, view), action), false);
	}

	public void setAction(Solution solution, String view, String action, boolean on)
	{
		if (solution.getDataModel().findProcessorByName(action) != null)
		{
			if (on) View.switchBufferView(solution, viewID(solution, view), action);
		}
		else
		{
			states.put(key(solution, viewID(solution, view), action), on);
		}
	}

	public void debugSessionAttached(String session)
	{
		if (!solutions.containsKey(String.valueOf(session))) open(session);
	}

	public void debugSessionDetached(String session)
	{
		Solution solution = solutions.remove(String.valueOf(session));
		if (solution != null) solution.close();
	}

	/** A view argument may be a view ID or a view title. */
	private static String viewID(Solution solution, String view)
	{
		IViewModel model = solution.getViewModel();
		if (model.getViewInfo(view) != null) return view;
		for (String id : model.getViewIDs())
		{
			if (model.getViewInfo(id).getTitle().equals(view)) return id;
		}
		return view;
	}

	private static String key(Solution solution, String view, String action)
	{
		return solution.getName() + "/" + view + "/" + action;
	}
}
