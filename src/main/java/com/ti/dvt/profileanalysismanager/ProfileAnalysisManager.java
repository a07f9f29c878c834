package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * Holds the profile providers fetched once from the provider list, so every menu and view
 * works with the same provider objects.
 */
public class ProfileAnalysisManager
{
	/**
	 * Stands between a view title and its counter or session name.
	 */
	public static final String SESSION_NAME_SEPARATOR = "#";

	/**
	 * Created when the class loads, so get() never returns null.
	 */
	private static ProfileAnalysisManager manager = new ProfileAnalysisManager();

	/**
	 * Empty rather than null until setProfileProviderList runs.
	 */
	private IProfileAnalysisProvider[] profileProviders = new IProfileAnalysisProvider[0];

	public static ProfileAnalysisManager get()
	{
		return manager;
	}

	public static void setProfileProviderList(IProfileAnalysisProviderList list)
	{
		// Replaces the providers for every caller of get(); later calls overwrite earlier ones.
		manager.profileProviders = list.getProfileProviderList();
	}

	public IProfileAnalysisProvider[] getProfileProviders()
	{
		// The stored array itself, so a change by one caller is seen by all.
		return profileProviders;
	}
}
