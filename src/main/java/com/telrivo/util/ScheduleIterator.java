package com.telrivo.util;

import java.util.Date;

/**
	A simple recurring schedule interface
*/
public interface ScheduleIterator
{
    /**
     * Returns the next scheduled time
     */
	public Date next();
}
