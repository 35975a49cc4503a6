/*
 * Holds a weixinId and an rdid together with name, sex, rdlib and mobile values, registration and
 * last-modify Timestamps, and an int flag. Each field sits behind a plain getter and setter with
 * no checks.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class WeixinReaderBean{
    private String weixinId;
    private String rdid;
    private String rdname;
    private int rdsex;
    private String rdlib;
    private String mobile;
    /**
     * regTime and lastModifyTime are independent; no setter here touches lastModifyTime when
     * another field changes. Both getters hand back the stored mutable Timestamp itself.
     */
    private Timestamp regTime;
    private Timestamp lastModifyTime;
    /**
     * flag defaults to 0 until set, and its allowed values are not fixed in this class.
     */
    private int flag;

    public String getRdname() {
        return rdname;
    }

    public void setRdname(String rdname) {
        this.rdname = rdname;
    }

    public int getRdsex() {
        return rdsex;
    }

    public void setRdsex(int rdsex) {
        this.rdsex = rdsex;
    }

    public String getRdlib() {
        return rdlib;
    }

    public void setRdlib(String rdlib) {
        this.rdlib = rdlib;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public String getRdid() {
        return rdid;
    }

    public void setRdid(String rdid) {
        this.rdid = rdid;
    }

    public Timestamp getRegTime() {
        return regTime;
    }

    public void setRegTime(Timestamp regTime) {
        this.regTime = regTime;
    }

    public Timestamp getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Timestamp lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
