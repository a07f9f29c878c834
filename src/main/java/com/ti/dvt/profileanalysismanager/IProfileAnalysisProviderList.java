package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * Supplies the profile providers that plug-ins contribute.
 */
public interface IProfileAnalysisProviderList
{
	/**
	 * ProfileAnalysisManager stores whatever this returns, as returned and without a copy.
	 */
	IProfileAnalysisProvider[] getProfileProviderList();
}
