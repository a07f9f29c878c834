/* Stand-in for the debugger adapter's CPU: its toString() is the debug session's name. */
package com.ti.dvt.ideadapter;

public class IDECPU
{
	private final String sessionName;

	IDECPU(String sessionName)
	{
		this.sessionName = sessionName;
	}

	public String toString()
	{
		return sessionName;
	}
}
