/* Stand-in for the vendor's multi-session listener and its events. */
package com.ti.util.ui.multipane;

import java.util.List;

public interface SessionEventListener
{
	enum SessionEventType
	{
		NEW_CONTEXT, CONTEXT_CHANGE, CONTEXT_REMOVED
	}

	class SessionEvent
	{
		public final SessionEventType type;
		public final List<String> applicableViews;
		public final String applicableContext;

		public SessionEvent(SessionEventType type, List<String> applicableViews, String applicableContext)
		{
			this.type = type;
			this.applicableViews = applicableViews;
			this.applicableContext = applicableContext;
		}
	}

	void onEvent(SessionEvent event);
}
