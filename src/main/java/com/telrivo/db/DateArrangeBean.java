/*
 * Carries one date arrangement record between callers with no logic of its own. It holds ids
 * linking it to a special, a department and a time segment, a Timestamp date with text start, end
 * and sign times, capacity counts, and registration and cancellation windows, each window stored
 * as an int and a String. Every field is reached only through a plain getter and setter that
 * accept any value, so null strings, zero or negative counts and mismatched pairs are all stored
 * as given. Some fields are declared after their accessors, which Java permits, so a field's
 * position says nothing about grouping.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class DateArrangeBean {
    /**
     * Key passed to DateArrangeDAO.getBean, update, delete and increaseEnterForNum; it stays 0
     * until setId is called.
     */
    private int id;
    private String libcode;
    private int specialId;
    private int departId;
    private int timeSegmentId;
    /**
     * Only the date is a Timestamp; the time fields below are Strings, so their format is not
     * checked here.
     */
    private Timestamp actionDate;
    private String startTime;
    private String endTime;
    private String signStartTime;
    private String signEndTime;
    private int enterForLimitNum;
    /**
     * Not compared with enterForLimitNum here, so the bean can hold a count above the limit.
     */
    private int enterForNum;
    private int isHiddenTime;
    /**
     * Stored independently of the two counts above: changing enterForNum does not recompute it,
     * and DateArrangeDAO create and update take no parameter for it.
     */
    private int surplusNum;

    public String getZtId() {
        return ztId;
    }

    public void setZtId(String ztId) {
        this.ztId = ztId;
    }

    private String ztId;

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getIsHiddenTime() {
        return isHiddenTime;
    }

    public void setIsHiddenTime(int isHiddenTime) {
        this.isHiddenTime = isHiddenTime;
    }

    public String getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(String signStartTime) {
        this.signStartTime = signStartTime;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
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

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public int getTimeSegmentId() {
        return timeSegmentId;
    }

    public void setTimeSegmentId(int timeSegmentId) {
        this.timeSegmentId = timeSegmentId;
    }

    public Timestamp getActionDate() {
        return actionDate;
    }

    public void setActionDate(Timestamp actionDate) {
        this.actionDate = actionDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getEnterForLimitNum() {
        return enterForLimitNum;
    }

    public void setEnterForLimitNum(int enterForLimitNum) {
        this.enterForLimitNum = enterForLimitNum;
    }

    public int getEnterForNum() {
        return enterForNum;
    }

    public void setEnterForNum(int enterForNum) {
        this.enterForNum = enterForNum;
    }

    //活动报名开始时间
    private int enterForStartDateNum;
    /**
     * Each window pairs an int with a String, and neither is derived from the other;
     * DateArrangeDAO create and update take both as separate parameters.
     */
    private String enterForStartDateTime;

    public int getEnterForStartDateNum() {
        return enterForStartDateNum;
    }

    public void setEnterForStartDateNum(int enterForStartDateNum) {
        this.enterForStartDateNum = enterForStartDateNum;
    }

    public String getEnterForStartDateTime() {
        return enterForStartDateTime;
    }

    public void setEnterForStartDateTime(String enterForStartDateTime) {
        this.enterForStartDateTime = enterForStartDateTime;
    }

    //活动报名结束时间
    private int enterForEndDateNum;
    private String enterForEndDateTime;

    public int getEnterForEndDateNum() {
        return enterForEndDateNum;
    }

    public void setEnterForEndDateNum(int enterForEndDateNum) {
        this.enterForEndDateNum = enterForEndDateNum;
    }

    public String getEnterForEndDateTime() {
        return enterForEndDateTime;
    }

    public void setEnterForEndDateTime(String enterForEndDateTime) {
        this.enterForEndDateTime = enterForEndDateTime;
    }

    /**
     * DateArrangeDAO create and update take cancelEndDateTime but no value for this int, so it
     * does not reach them through those calls.
     */
    private int cancelEndDateNum;

    public int getCancelEndDateNum() {
        return cancelEndDateNum;
    }

    public void setCancelEndDateNum(int cancelEndDateNum) {
        this.cancelEndDateNum = cancelEndDateNum;
    }

    public String getCancelEndDateTime() {
        return cancelEndDateTime;
    }

    public void setCancelEndDateTime(String cancelEndDateTime) {
        this.cancelEndDateTime = cancelEndDateTime;
    }

    //取消报名结束时间
    private String cancelEndDateTime;

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    private String subjectTitle;
}
