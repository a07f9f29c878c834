/*
 * Stand-in for the vendor's multi-session helper: features by name, each with its listener
 * and registered view IDs; session events go to every feature. Once a feature has been told
 * that a context is removed, that context's page is removed from the feature's open views.
 */
package com.ti.util.ui.multipane;

import com.ti.dvt.ui.views.core.PaneView;
import com.ti.util.ui.PartManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiSessionHelper
{
	private static final LinkedHashMap<String, SessionEventListener> listeners = new LinkedHashMap<String, SessionEventListener>();
	private static final LinkedHashMap<String, List<String>> views = new LinkedHashMap<String, List<String>>();

	public static void registerFeature(String feature, boolean multiPane, SessionEventListener listener)
	{
		listeners.put(feature, listener);
		views.putIfAbsent(feature, new ArrayList<String>());
	}

	public static void unregisterFeature(String feature)
	{
		listeners.remove(feature);
		views.remove(feature);
	}

	public static void registerView(String feature, String viewID)
	{
		List<String> ids = views.get(feature);
		if (ids != null && !ids.contains(viewID)) ids.add(viewID);
	}

	public static void unregisterView(String feature, String viewID)
	{
		List<String> ids = views.get(feature);
		if (ids != null) ids.remove(viewID);
	}

	public static ViewInfoList getFeatureViews(String feature)
	{
		ViewInfoList list = new ViewInfoList();
		for (String viewID : views.getOrDefault(feature, new ArrayList<String>()))
		{
			list.add(new ViewInfo(viewID, (PaneView) PartManager.getViewPart(viewID)));
		}
		return list;
	}

	/** Tells every feature of a session event, with the feature's registered views; drops removed contexts' pages. */
	public static void fireEvent(SessionEventListener.SessionEventType type, String context)
	{
		for (String feature : new ArrayList<String>(listeners.keySet()))
		{
			listeners.get(feature).onEvent(new SessionEventListener.SessionEvent(type, new ArrayList<String>(views.get(feature)), context));
			if (type != SessionEventListener.SessionEventType.CONTEXT_REMOVED) continue;
			for (ViewInfo view : getFeatureViews(feature))
			{
				if (view.getPaneView() != null) view.getPaneView().removePageContext(context);
			}
		}
	}
}
