/*
 * Holds one time arrangement record: an int id, a libcode, year, vacation and timeSegment as
 * Strings, department and special ids, and a pair of entry counts. TimeArrangeDAO takes this type
 * in create and update and returns it from getById. Each field has a plain getter and setter with
 * no checks, so Strings are null and ints 0 until set.
 */
package com.telrivo.db;

public class TimeArrangeBean
{
    private int id;
    private String libcode;
    /**
     * year is kept as a String rather than a number, so no numeric range or format is enforced
     * here.
     */
    private String year;
    private String vacation;
    private String timeSegment;
    private int departId;
    private int specialId;
    /**
     * enterForLimitNum and enterForNum are independent ints that default to 0; nothing in this
     * class keeps enterForNum at or below the limit.
     */
    private int enterForLimitNum;
    private int enterForNum;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getLibcode()
    {
        return libcode;
    }

    public void setLibcode(String libcode)
    {
        this.libcode = libcode;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getVacation()
    {
        return vacation;
    }

    public void setVacation(String vacation)
    {
        this.vacation = vacation;
    }

    public String getTimeSegment()
    {
        return timeSegment;
    }

    public void setTimeSegment(String timeSegment)
    {
        this.timeSegment = timeSegment;
    }

    public int getDepartId()
    {
        return departId;
    }

    public void setDepartId(int departId)
    {
        this.departId = departId;
    }

    public int getSpecialId()
    {
        return specialId;
    }

    public void setSpecialId(int specialId)
    {
        this.specialId = specialId;
    }

    public int getEnterForLimitNum()
    {
        return enterForLimitNum;
    }

    public void setEnterForLimitNum(int enterForLimitNum)
    {
        this.enterForLimitNum = enterForLimitNum;
    }

    public int getEnterForNum()
    {
        return enterForNum;
    }

    public void setEnterForNum(int enterForNum)
    {
        this.enterForNum = enterForNum;
    }
}
