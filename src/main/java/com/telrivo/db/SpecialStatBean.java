/*
 * A mutable holder for one set of statistics: a name, a creation Timestamp, head counts for entry,
 * sign-in and attendance outcomes, timing hours, several integer scores, view, focus and commend
 * counters, and two free-text strings for time and site. Every field is private and reached
 * through a plain getter and setter pair with no validation. Values are whatever the filler sets,
 * and they stay 0, 0.0 or null until then.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class SpecialStatBean {
    /**
     * name is a plain String and stays null until setName runs.
     */
    private String name;
    /**
     * createTime is a mutable java.sql.Timestamp; getCreateTime returns the stored object itself,
     * so a caller changing it changes this bean.
     */
    private Timestamp createTime;  //专业创建时间
    private int specialTimesNumber;  //专业下时间段个数
    private int enterForLimitNumber;//限制进入人数
    /**
     * Nothing here ties enterForNumber to enterForLimitNumber; a count above the limit is stored
     * exactly as given.
     */
    private int enterForNumber; //实际进入人数
    private int signNumber; //签到人数
    /**
     * This counter and the four below are independent ints; the bean does not check that they add
     * up to signNumber or any other total.
     */
    private int onTimeNumber;     //准时签到列席人次
    private int laterNumber;    //迟到签到列席人次
    private int leaveNumber;    //请假人次
    private int nonArrivalNumber;  //未到人次
    private int leaveEarlyNumber;  //早退人次
    /**
     * This is the only floating-point field, so timing hours keep fractions while every score
     * field is a whole number.
     */
    private double actionTimingHours; //计时时长
    private int actionTimingScore;   //计时积分
    private int attendanceScore; //考勤积分
    /**
     * totalScore is stored on its own and is not computed from the other scores in this class; it
     * keeps whatever value was last set, even after another score changes.
     */
    private int totalScore;//总积分
    /**
     * Like every score here, actionScore may be negative, since no setter rejects values below
     * zero.
     */
    private int actionScore; //加减分积分
    /**
     * viewCount, focusCount and commendCount are separate from the attendance counts above, and
     * none of them is derived by the bean.
     */
    private int viewCount; //浏览量
    private int focusCount; //关注量
    private int commendCount; //点赞量
    /**
     * actTime and actSite are plain Strings with no format imposed here, unlike the typed
     * createTime.
     */
    private String actTime;
    private String actSite;

    public String getActTime() {
        return actTime;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public String getActSite() {
        return actSite;
    }

    public void setActSite(String actSite) {
        this.actSite = actSite;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public int getCommendCount() {
        return commendCount;
    }

    public void setCommendCount(int commendCount) {
        this.commendCount = commendCount;
    }

    public int getActionScore() {
        return actionScore;
    }

    public void setActionScore(int actionScore) {
        this.actionScore = actionScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public int getAttendanceScore() {
        return attendanceScore;
    }

    public void setAttendanceScore(int attendanceScore) {
        this.attendanceScore = attendanceScore;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public int getSpecialTimesNumber() {
        return specialTimesNumber;
    }

    public void setSpecialTimesNumber(int specialTimesNumber) {
        this.specialTimesNumber = specialTimesNumber;
    }

    public int getEnterForLimitNumber() {
        return enterForLimitNumber;
    }

    public void setEnterForLimitNumber(int enterForLimitNumber) {
        this.enterForLimitNumber = enterForLimitNumber;
    }

    public int getEnterForNumber() {
        return enterForNumber;
    }

    public void setEnterForNumber(int enterForNumber) {
        this.enterForNumber = enterForNumber;
    }

    public int getSignNumber() {
        return signNumber;
    }

    public void setSignNumber(int signNumber) {
        this.signNumber = signNumber;
    }

    public int getOnTimeNumber() {
        return onTimeNumber;
    }

    public void setOnTimeNumber(int onTimeNumber) {
        this.onTimeNumber = onTimeNumber;
    }

    public int getLaterNumber() {
        return laterNumber;
    }

    public void setLaterNumber(int laterNumber) {
        this.laterNumber = laterNumber;
    }

    public int getLeaveNumber() {
        return leaveNumber;
    }

    public void setLeaveNumber(int leaveNumber) {
        this.leaveNumber = leaveNumber;
    }

    public int getNonArrivalNumber() {
        return nonArrivalNumber;
    }

    public void setNonArrivalNumber(int nonArrivalNumber) {
        this.nonArrivalNumber = nonArrivalNumber;
    }

    public int getLeaveEarlyNumber() {
        return leaveEarlyNumber;
    }

    public void setLeaveEarlyNumber(int leaveEarlyNumber) {
        this.leaveEarlyNumber = leaveEarlyNumber;
    }

    public double getActionTimingHours() {
        return actionTimingHours;
    }

    /**
     * Accepts any double, including negative values, and stores it without rounding.
     */
    public void setActionTimingHours(double actionTimingHours) {
        this.actionTimingHours = actionTimingHours;
    }

    public int getActionTimingScore() {
        return actionTimingScore;
    }

    public void setActionTimingScore(int actionTimingScore) {
        this.actionTimingScore = actionTimingScore;
    }
}
