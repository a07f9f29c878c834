/* Stand-in for the vendor's view description in a view model. */
package com.ti.dvt.ui.views;

import java.beans.PropertyVetoException;

public interface IViewInfo
{
	String getTitle();

	void setTitle(String title) throws PropertyVetoException;

	String getType();

	IPaneInfo getPaneInfo(String id);

	public interface IPaneInfo
	{
		IPane getPane();

		Object getProperties();

		void setProperties(Object properties);
	}
}
