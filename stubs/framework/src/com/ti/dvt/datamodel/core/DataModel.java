/* Stand-in for the vendor's data model: its processors by name. */
package com.ti.dvt.datamodel.core;

import java.util.Collection;
import java.util.LinkedHashMap;

public class DataModel
{
	private final LinkedHashMap<String, CSVFileReader> processors = new LinkedHashMap<String, CSVFileReader>();

	public void addProcessor(CSVFileReader processor)
	{
		processors.put(processor.getName(), processor);
	}

	public CSVFileReader findProcessorByName(String name)
	{
		return processors.get(name);
	}

	public Collection<CSVFileReader> getProcessors()
	{
		return processors.values();
	}
}
