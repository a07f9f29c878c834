/* Stand-in for the vendor's view manager; core.ViewManager is the one instance. */
package com.ti.dvt.ui.views;

public abstract class ViewManager
{
	private static ViewManager manager;

	public static ViewManager getDefault()
	{
		if (manager == null) manager = new com.ti.dvt.ui.views.core.ViewManager();
		return manager;
	}

	/** Adds a view to the model under a new unique ID, shows it and returns the ID. */
	public abstract String createView(IViewModel model, String type, String title, Object data);

	/** Removes the view from the model and hides its part. */
	public abstract void deleteView(IViewModel model, String id);
}
