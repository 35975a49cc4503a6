/*
 * Carries one holding record: barcode, cirtype, callno, bookrecno, memoinfo, an int state and a
 * createTime Timestamp, plus original and current library and location codes. Each of the four
 * codes has a matching name field that is set separately, so a code and its name agree only if the
 * caller fills both. Getters and setters store values unchanged, with no checks.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class HoldingBean {

    private String barcode;

    private String cirtype;

    /**
     * orglib and orglocal sit beside curlib and curlocal, so the bean can hold two placements for
     * one barcode at once; nothing here keeps them equal or different.
     */
    private String orglib;

    private String curlib;

    private String orglocal;

    private String curlocal;

    /**
     * Display name for curlocal; writing curlocal does not update it.
     */
    private String curlocalName;

    private String orglibName;

    private String curlibName;

    private String orglocalName;

    /**
     * An int with no range check, 0 until setState is called.
     */
    private int state;

    private String callno;

    private String bookrecno;

    private String memoinfo;
    /**
     * Like every object field here, null until its setter runs.
     */
    private Timestamp createTime;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getMemoinfo() {
        return memoinfo;
    }

    public void setMemoinfo(String memoinfo) {
        this.memoinfo = memoinfo;
    }

    public String getBookrecno() {
        return bookrecno;
    }

    public void setBookrecno(String bookrecno) {
        this.bookrecno = bookrecno;
    }

    public String getCallno() {
        return callno;
    }

    public void setCallno(String callno) {
        this.callno = callno;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCurlib() {
        return curlib;
    }

    public void setCurlib(String curlib) {
        this.curlib = curlib;
    }

    public String getCurlocal() {
        return curlocal;
    }

    public void setCurlocal(String curlocal) {
        this.curlocal = curlocal;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCirtype() {
        return cirtype;
    }

    public void setCirtype(String cirtype) {
        this.cirtype = cirtype;
    }

    public String getOrglib() {
        return orglib;
    }

    public void setOrglib(String orglib) {
        this.orglib = orglib;
    }

    public String getOrglocal() {
        return orglocal;
    }

    public void setOrglocal(String orglocal) {
        this.orglocal = orglocal;
    }

    public String getCurlocalName() {
        return curlocalName;
    }

    public void setCurlocalName(String curlocalName) {
        this.curlocalName = curlocalName;
    }

    public String getOrglibName() {
        return orglibName;
    }

    public void setOrglibName(String orglibName) {
        this.orglibName = orglibName;
    }

    public String getCurlibName() {
        return curlibName;
    }

    public void setCurlibName(String curlibName) {
        this.curlibName = curlibName;
    }

    public String getOrglocalName() {
        return orglocalName;
    }

    public void setOrglocalName(String orglocalName) {
        this.orglocalName = orglocalName;
    }
}
