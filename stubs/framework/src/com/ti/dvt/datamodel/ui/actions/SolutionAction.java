/* Stand-in for the vendor's solution actions: clears and schedules a data model's processors. */
package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;

public class SolutionAction
{
	public static void resetJobs(DataModel dataModel)
	{
		for (CSVFileReader processor : dataModel.getProcessors()) processor.getRows().clear();
	}

	public static void scheduleJobs(DataModel dataModel)
	{
		for (CSVFileReader processor : dataModel.getProcessors()) processor.setScheduled(true);
	}
}
