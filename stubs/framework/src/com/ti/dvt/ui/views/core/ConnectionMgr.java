/* Stand-in for the vendor's connection manager: which buffer each view of a model shows. */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IConnection;

import java.util.ArrayList;

public class ConnectionMgr
{
	public static class Connection implements IConnection
	{
		private String source;
		private final String target;

		Connection(String source, String target)
		{
			this.source = source;
			this.target = target;
		}

		public Object getSource()
		{
			return source;
		}
	}

	private final ViewModel model;
	private final ArrayList<Connection> connections = new ArrayList<Connection>();

	ConnectionMgr(ViewModel model)
	{
		this.model = model;
	}

	public ArrayList<Connection> getTargetConnections(String id)
	{
		ArrayList<Connection> result = new ArrayList<Connection>();
		for (Connection connection : connections)
		{
			if (connection.target.equals(id)) result.add(connection);
		}
		return result;
	}

	/** Connects the buffer to the view; no buffer makes no connection. */
	public void connect(String source, String target)
	{
		if (source == null) return;
		connections.add(new Connection(source, target));
		model.refresh(target);
	}

	public void reconnectSource(IConnection connection, String source)
	{
		((Connection) connection).source = source;
		model.refresh(((Connection) connection).target);
	}
}
