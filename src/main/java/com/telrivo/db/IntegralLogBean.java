/*
 * Holds one integral log record as plain fields, each with a getter and setter, and no logic. The
 * fields record who the entry concerns, what happened and its scores, who created it, from which
 * IP and when, and sync details. Int fields start at zero and object fields at null until set, so
 * a bean filled from only some columns reports zero or null for the rest.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class IntegralLogBean {
    private int id;
    private String libcode;
    private String rdid;
    private String rdname;
    private int readerFlag;
    private String logType;

    private int actionId;
    private int scores;
    /**
     * Timestamp is mutable and the getter returns the stored instance, so a caller that changes
     * the returned value changes this bean as well.
     */
    private Timestamp createTime;
    private String createUser;
    private String createIp;
    private String content;

    /**
     * syncId and syncRemark match arguments that IntegralLogDAO.createSync takes and the plain
     * create method does not.
     */
    private int syncId;
    private String syncRemark;

    public int getSyncId() {
        return syncId;
    }
    public void setSyncId(int syncId) {
        this.syncId = syncId;
    }
    public String getSyncRemark() {
        return syncRemark;
    }
    public void setSyncRemark(String syncRemark) {
        this.syncRemark = syncRemark;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getLibcode() {
        return libcode;
    }
    public void setLibcode(String libcode) {
        this.libcode = libcode;
    }
    public String getRdid() {
        return rdid;
    }
    public void setRdid(String rdid) {
        this.rdid = rdid;
    }
    public String getRdname() {
        return rdname;
    }
    public void setRdname(String rdname) {
        this.rdname = rdname;
    }
    public int getReaderFlag() {
        return readerFlag;
    }
    public void setReaderFlag(int readerFlag) {
        this.readerFlag = readerFlag;
    }
    public String getLogType() {
        return logType;
    }
    public void setLogType(String logType) {
        this.logType = logType;
    }
    public int getActionId() {
        return actionId;
    }
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
    public int getScores() {
        return scores;
    }
    public void setScores(int scores) {
        this.scores = scores;
    }
    public Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    public String getCreateUser() {
        return createUser;
    }
    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
    public String getCreateIp() {
        return createIp;
    }
    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
}
