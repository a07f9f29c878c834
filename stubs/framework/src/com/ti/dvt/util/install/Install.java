/* Stand-in for the vendor's install locations: the DVT folder is shipped in the stand-in bundle. */
package com.ti.dvt.util.install;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

public class Install
{
	public static String getDVTDirectory()
	{
		try
		{
			URL url = FileLocator.toFileURL(FrameworkUtil.getBundle(Install.class).getEntry("dvt/"));
			return new File(url.getPath()).getAbsolutePath() + File.separator;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String getUserTempDirectory()
	{
		return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + File.separator;
	}
}
