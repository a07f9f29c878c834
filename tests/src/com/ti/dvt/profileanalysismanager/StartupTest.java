package com.ti.dvt.profileanalysismanager;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import stubs.provider.StandinProfileProvider;

public class StartupTest
{
	@Test
	public void pluginStartsWithTheContributedProvider()
	{
		long end = System.currentTimeMillis() + 20000;
		while (ProfileServerPlugin.getDefault() == null && System.currentTimeMillis() < end)
		{
			if (!Display.getCurrent().readAndDispatch()) Display.getCurrent().sleep();
		}
		assertNotNull(ProfileServerPlugin.getDefault());
		assertTrue(ProfileAnalysisManager.get().getProfileProviders()[0] instanceof StandinProfileProvider);
	}
}
