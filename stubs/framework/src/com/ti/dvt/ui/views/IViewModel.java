/* Stand-in for the vendor's view model: a solution's views and their connections. */
package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.ConnectionMgr;

import org.eclipse.jface.dialogs.IInputValidator;

public interface IViewModel
{
	String[] getViewIDs();

	IViewInfo getViewInfo(String id);

	IInputValidator getTitleValidator();

	ConnectionMgr getConnectionMgr();
}
