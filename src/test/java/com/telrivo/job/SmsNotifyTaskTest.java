/*
 * Switches ENABLE_EXP_XML on by reflection, starts SmsNotifyTask two seconds ahead, waits four
 * seconds, and checks that loan_ranking.xml was not written.
 */
package com.telrivo.job;

import static org.junit.Assert.*;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.util.SmsNotifyTask;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * SmsNotifyTask, started as WebContextListener starts it, here two seconds from now: its licence
 * date (2011-08-30) has passed, so it exports no XML files even with enable_exp_xml switched on.
 */
public class SmsNotifyTaskTest
{
	@Test
	public void exportsNothingOnceItsLicenceHasExpired() throws Exception
	{
		// A private static field, reached by reflection; the finally sets it to FALSE, not to
		// whatever it held before.
		Field enable = NetOfficeConfig.class.getDeclaredField("ENABLE_EXP_XML");
		enable.setAccessible(true);
		File ranking = new File(NetOfficeConfig.getExpXmlPath() + "loan_ranking.xml");
		ranking.getParentFile().mkdirs();
		// Deletes any leftover file so that only this run could create one.
		ranking.delete();
		enable.set(null, Boolean.TRUE);
		try
		{
			int[] time = JobPlanTaskTest.soon();
			new SmsNotifyTask(time[0], time[1], time[2]).start();
			// Waits 4 seconds, twice the start delay, before checking the file.
			Thread.sleep(4000);
			assertFalse(ranking.exists());
		}
		finally
		{
			enable.set(null, Boolean.FALSE);
		}
	}
}
