/*
 * Stand-in for the debugger adapter: the connected CPUs and the current one. Connecting,
 * switching and disconnecting tell the multi-session features.
 */
package com.ti.dvt.ideadapter;

import com.ti.util.ui.multipane.MultiSessionHelper;
import com.ti.util.ui.multipane.SessionEventListener.SessionEventType;

import java.util.ArrayList;

public class IDEAdapterManager
{
	private static final ArrayList<IDECPU> cpus = new ArrayList<IDECPU>();
	private static IDECPU current;
	private static int connected;

	public static IDECPU getCurrentIDECPU()
	{
		return current;
	}

	public static void connectCPU()
	{
		current = new IDECPU("CPU_" + ++connected);
		cpus.add(current);
		MultiSessionHelper.fireEvent(SessionEventType.NEW_CONTEXT, current.toString());
		MultiSessionHelper.fireEvent(SessionEventType.CONTEXT_CHANGE, current.toString());
	}

	public static void switchCPU()
	{
		if (current == null) return;
		current = cpus.get((cpus.indexOf(current) + 1) % cpus.size());
		MultiSessionHelper.fireEvent(SessionEventType.CONTEXT_CHANGE, current.toString());
	}

	public static void disconnectCPU()
	{
		if (current == null) return;
		IDECPU removed = current;
		cpus.remove(removed);
		current = cpus.isEmpty() ? null : cpus.get(0);
		MultiSessionHelper.fireEvent(SessionEventType.CONTEXT_REMOVED, removed.toString());
	}
}
