/* Stand-in for the vendor's view connection: a buffer (its source) shown in a view. */
package com.ti.dvt.ui.views;

public interface IConnection
{
	Object getSource();
}
