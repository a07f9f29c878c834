/* Stand-in for the vendor's CSV reader processor: its rows are the buffer named after it. */
package com.ti.dvt.datamodel.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CSVFileReader
{
	private final String name;
	private String fileName;
	private boolean scheduled;
	private final List<String[]> rows = new ArrayList<String[]>();

	public CSVFileReader(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public List<String[]> getRows()
	{
		return rows;
	}

	public boolean isScheduled()
	{
		return scheduled;
	}

	public void setScheduled(boolean scheduled)
	{
		this.scheduled = scheduled;
	}

	/** Reads the file's comma-separated lines into the rows. */
	public void run()
	{
		scheduled = false;
		rows.clear();
		if (fileName == null) return;
		try
		{
			for (String line : Files.readAllLines(Paths.get(fileName)))
			{
				if (!line.isBlank()) rows.add(line.split(","));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
