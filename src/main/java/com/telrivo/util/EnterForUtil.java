/*
 * Registers library readers for activities and reports the outcome as a MessageBean.
 * readerEnterFor loads the activity and checks its state and sign-up window. It then finds the
 * reader in the main table, the temporary table or through an external sync, and applies the type,
 * library, sex, age, proxy, credit, score and blacklist rules. Next it takes a single-session,
 * all-sessions or whole-activity path that counts capacity and inserts registration rows inside
 * blocks synchronized on ENTERFOR_SYN. After success it may queue an e-ticket or plain SMS, push a
 * WeChat template message, change the reader's score, sync elsewhere and save proxy history;
 * checkEnterForActionTime finds time clashes, and getBadAttendanceTypeName labels bad-attendance
 * codes.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Only static members are declared, so the class is used without instances and keeps no per-call
 * state; the one object shared between calls is the ENTERFOR_SYN lock.
 */
public class EnterForUtil {
    /**
     * Monitor for the synchronized blocks in readerEnterFor that re-check duplicates, count
     * capacity and insert, and for the block that picks an e-ticket. Java interns string literals,
     * so any code that synchronizes on an equal literal shares this same lock. The exclusion holds
     * among the threads of one JVM.
     */
    public final static String ENTERFOR_SYN = "enterFor_syn";

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Null passes through unchanged. When the result is concatenated into a limit string, Java
        // writes it as the text null between the quotes.
        if (value == null) {
            return null;
        }
        // Example: a'b becomes a''b, so a clause built as rdid = 'a''b' keeps the whole value
        // inside one SQL literal.
        return value.replace("'", "''");
    }

    /**
     * Returns a MessageBean whose state stays true unless the proposed interval
     * actStartTime..actEndTime overlaps one of the reader's existing registrations. On an overlap
     * the state is false and the content names the clashing activity and its time. Each
     * registration gets its window either from its session arrangement (non-zero date id) or from
     * its activity's own start and end. The first overlap found, in registration-time order, ends
     * the scan. readerEnterFor calls this for single-session and whole-activity sign-ups and
     * honours the result only when isEnterForInterTime is configured as 0.
     */
    public static MessageBean checkEnterForActionTime(String rdid,
            Timestamp actStartTime, Timestamp actEndTime) {
        MessageBean messageBean = new MessageBean();
        // Starting at true means every path that finds no clash reports no clash, including a
        // lookup that throws. Only an explicit overlap sets the state to false.
        messageBean.setState(true);
        try {
            // Rows with attendance_state 3, which readerEnterFor's messages treat as a leave
            // already taken, and rows with state 2 are left out, so they can never produce a
            // clash.
            String limit = "rdid = '" + escapeSql(rdid)
                    + "' AND attendance_state != 3  AND state != 2";
            // The first argument is the ordering column, as the later getBeansByLimit call with a
            // multi-column sort shows. Rows therefore come back by enter_for_time, and the
            // earliest clashing registration is the one reported.
            Collection readerActionBeans = DAOFactory.getReaderActionDAO()
                    .getBeansByLimit("enter_for_time", limit);
            System.out.println("checkEnterForActionTime readerActionBeans size:"
                    + readerActionBeans.size());
            DateUtil.formatWatchTime(actStartTime);
            DateUtil.formatWatchTime(actEndTime);
            Iterator readerActionIter = readerActionBeans.iterator();
            while (readerActionIter.hasNext()) {
                ReaderActionBean readerActionBean = (ReaderActionBean) readerActionIter
                        .next();
                int readerActionSpecialId = readerActionBean.getSpecialId();
                int readerActionId = readerActionBean.getId();
                int readerActionDateId = readerActionBean.getDateId();

                // A non-zero date id means the registration belongs to one session of a
                // multi-session activity, and that session's date and HH:mm times define the
                // window. A zero date id falls to the activity-wide window below.
                if (readerActionDateId != 0) {
                    // A failure while loading or parsing this one session is swallowed by the
                    // empty catch. The record is then skipped and the scan moves on, so the whole
                    // check does not abort.
                    try {
                        DateArrangeBean dateArrangeBean = DAOFactory
                                .getDateArrangeDAO().getBean(readerActionDateId);
                        String actionDate = DateUtil.formatDate(dateArrangeBean
                                .getActionDate());
                        String actStart = dateArrangeBean.getStartTime();
                        String actEnd = dateArrangeBean.getEndTime();
                        // Session times are stored as HH:mm text. A non-blank value gets :00
                        // appended, so 14:30 becomes 14:30:00. A null or blank value becomes
                        // 00:00:00, which puts that bound at the midnight that starts the action
                        // date.
                        if (actStart == null)
                            actStart = "";
                        actStart = actStart.trim();
                        if (actStart.length() == 0) {
                            actStart = "00:00:00";
                        } else {
                            actStart += ":00";
                        }
                        if (actEnd == null)
                            actEnd = "";
                        actEnd = actEnd.trim();
                        if (actEnd.length() == 0) {
                            actEnd = "00:00:00";
                        } else {
                            actEnd += ":00";
                        }
                        // The formatted action date and the completed time are joined with one
                        // space and parsed. For example, the action date followed by 14:30:00
                        // becomes the session start.
                        Timestamp startTime = DateUtil
                                .changeTimestamp(actionDate + " " + actStart);
                        Timestamp endTime = DateUtil
                                .changeTimestamp(actionDate + " " + actEnd);
                        System.out
                                .println("checkEnterForActionTime actStartTime:"
                                        + DateUtil
                                                .formatWatchTime(actStartTime));
                        System.out
                                .println("checkEnterForActionTime actEndTime:"
                                        + DateUtil.formatWatchTime(actEndTime));
                        System.out
                                .println("checkEnterForActionTime startTime:"
                                        + DateUtil.formatWatchTime(startTime));
                        System.out
                                .println("checkEnterForActionTime endTime:"
                                        + DateUtil.formatWatchTime(endTime));
                        // Java binds && tighter than ||, so this test has five alternatives: the
                        // new interval lies strictly inside the old one; the starts match as
                        // formatted text; the ends match; the new one starts before and ends after
                        // the old start; or it starts before and ends after the old end. Example
                        // with an existing 09:00-11:00: 10:00-12:00 clashes by the last
                        // alternative and 08:00-12:00 by the fourth. 11:00-12:00 does not clash,
                        // because no alternative holds when the intervals only touch.
                        if (actStartTime.after(startTime)
                                && actEndTime.before(endTime)
                                || DateUtil.formatWatchTime(actStartTime)
                                        .equals(DateUtil
                                                .formatWatchTime(startTime))
                                || DateUtil.formatWatchTime(actEndTime).equals(
                                        DateUtil.formatWatchTime(endTime))
                                || actStartTime.before(startTime)
                                && actEndTime.after(startTime)
                                || actStartTime.before(endTime)
                                && actEndTime.after(endTime)) {
                            // The activity name is looked up through the registration id, because
                            // the session record does not carry it. It is reported with the
                            // session's date and completed times.
                            String specialName = CommonUtil
                                    .getSpecialNameByAction(readerActionId);
                            messageBean.setState(false);
                            messageBean.setContent("已报名的活动时间有交差！活动名称："
                                    + specialName + "，活动时间：" + actionDate + " "
                                    + actStart + "~" + actEnd + "。");
                            // Returning at the first clash means later registrations are never
                            // examined, so the message names only one activity even if several
                            // overlap.
                            return messageBean;
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    // Without a session, the registration's activity id loads the activity, and
                    // its full start and end timestamps become the window. A missing activity is
                    // skipped by the empty catch.
                    try {
                        IntegralActSpecialBean specialBean = DAOFactory
                                .getIntegralActSpecialDAO().getBean(
                                        readerActionSpecialId);
                        Timestamp startTime = specialBean.getActStartTime();
                        Timestamp endTime = specialBean.getActEndTime();
                        System.out
                                .println("checkEnterForActionTime actStartTime:"
                                        + DateUtil
                                                .formatWatchTime(actStartTime));
                        System.out
                                .println("checkEnterForActionTime actEndTime:"
                                        + DateUtil.formatWatchTime(actEndTime));
                        System.out
                                .println("checkEnterForActionTime startTime:"
                                        + DateUtil.formatWatchTime(startTime));
                        System.out
                                .println("checkEnterForActionTime endTime:"
                                        + DateUtil.formatWatchTime(endTime));
                        // This is the same five-way overlap test, here against the activity-wide
                        // window. A whole-activity registration spanning several days therefore
                        // blocks any proposed interval that meets any part of that span.
                        if (actStartTime.after(startTime)
                                && actEndTime.before(endTime)
                                || DateUtil.formatWatchTime(actStartTime)
                                        .equals(DateUtil
                                                .formatWatchTime(startTime))
                                || DateUtil.formatWatchTime(actEndTime).equals(
                                        DateUtil.formatWatchTime(endTime))
                                || actStartTime.before(startTime)
                                && actEndTime.after(startTime)
                                || actStartTime.before(endTime)
                                && actEndTime.after(endTime)) {
                            messageBean.setState(false);
                            // The clash message shows the activity name and its time range as
                            // formatted by DateUtil.changeLinkTime.
                            messageBean.setContent("已报名的活动时间有交差！活动名称："
                                    + specialBean.getName()
                                    + "，活动时间："
                                    + DateUtil.changeLinkTime(startTime,
                                            endTime) + "。");
                            return messageBean;
                        }
                    } catch (Exception ex) {

                    }
                }

            }
            return messageBean;
        } catch (Exception ex) {
            // An exception outside the per-record tries, such as the initial query failing, is
            // reported as no clash rather than as an error.
            return messageBean;
        }
    }

    /**
     * Registers one reader, guest or proxied person for activity specialId, and for session dateId
     * when the activity has sessions. It returns a MessageBean whose state tells success and whose
     * content carries the user-facing message. carryNum companions count against capacity, and a
     * non-zero isExtra bypasses every capacity test. pathType 0 turns on the state and sign-up
     * window tests. isProxy 1 stores the row under proxyIdentity and keeps the caller's rdid as
     * proxy_rdid. Validation failures return at once; later failures only set message, so the tail
     * still fills enterForNumber, the names and the mobile.
     */
    public static MessageBean readerEnterFor(int specialId, int dateId,
            String rdid, int carryNum, String attachDesc, String attachName,
            int attachSex, int attachAge, String attachMobile,
            String attachIdentity, String clientIp, int enterForType,
            int isExtra, int pathType, int isProxy, String proxyRdname,
            String proxyIdentity, String proxyMobile, String rdUnit) {
        System.out.println("readerEnterFor rdid:" + rdid + "，attachAge:"
                + attachAge);
        MessageBean messageBean = new MessageBean();
        // Normalised to empty so that the equals tests on the configured library name below cannot
        // throw on a null value.
        String libraryName = NetOfficeConfig.getLibraryName();
        if (libraryName == null) {
            libraryName = "";
        }
        // This one captured time drives the activity and session window tests and is stamped on
        // the queued SMS, ticket and WeChat records. The insert time and the sign-in comparison
        // read the clock again separately.
        Timestamp now = DateUtil.getCurrentCNTimestamp();
        boolean handlerState = false;
        String message = "";
        boolean isRegisterSuccess = false;
        String specialName = "";
        String rdName = "";
        String mobile = "";
        IntegralActSpecialBean specialBean = null;

        int isGroupAction = 0;
        int isLoginShop = 0;
        double goldRollsAmount = 0;
        String goldRollsApi = NetOfficeConfig.getGoldRollsApi();
        NetOfficeConfig.getGoldRollsUnitcode();
        NetOfficeConfig.getGoldRollsGlobalCode();

        if (goldRollsApi == null) {
            goldRollsApi = "";
        }
        goldRollsApi = goldRollsApi.trim();

        int isNeedIdCard = 0;
        String proxyRdid = "";

        // These four activity flags are read inside the first try so they stay available
        // afterwards. actScores and isNotSign drive the immediate score change at the end of the
        // method, and scoreType and isNotSign shape the success text.
        int isVolunteer = 0;
        int isNotSign = 0;
        int scoreType = 0;
        int actScores = 0;

        // The first lookup also makes a fast duplicate and capacity rejection before any reader
        // data is read. Any exception here, whether the activity is missing or a count query
        // fails, produces the activity-not-found message.
        try {
            specialBean = DAOFactory.getIntegralActSpecialDAO()
                    .getBean(specialId);
            specialBean.getLibcode();
            specialName = specialBean.getName();
            int enterForLimitNum = specialBean.getEnterForLimitNum();
            int specialCarryNum = specialBean.getCarryNum();
            isNeedIdCard = specialBean.getIsNeedIdCard();
            isGroupAction = specialBean.getIsGroupAction();
            isLoginShop = specialBean.getIsLoginShop();
            goldRollsAmount = specialBean.getGoldRollsAmount();

            isVolunteer = specialBean.getIsVolunteer();
            isNotSign = specialBean.getIsNotSign();
            scoreType = specialBean.getScoreType();
            actScores = specialBean.getActScores();

            // Activities whose type is not 2 allow one registration per person per activity, so
            // any existing row for this activity counts as a duplicate.
            if (specialBean.getActType() != 2) {
                String checkSql = "special_id = " + specialId + " AND rdid = '"
                        + escapeSql(rdid) + "'";
                // For a proxy sign-up the row is later stored under the proxied person's identity,
                // so the duplicate test looks for that identity instead of the caller's id.
                if (isProxy == 1) {
                    checkSql = "special_id = " + specialId + " AND rdid = '"
                            + escapeSql(proxyIdentity) + "'";
                }
                int checkNum = DAOFactory.getReaderActionDAO()
                        .getNumberOfBeansByLimit(checkSql);
                if (checkNum != 0) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起！此活动您已经报名登记了，请勿重复提交。");
                    return messageBean;
                }
                // Early capacity test: current registrations plus, when the activity allows
                // companions, the companions already carried. Example: limit 50, 45 registrations
                // and 5 carried gives 50, which is not below 50, so the activity is full unless
                // isExtra is set. This test ignores the caller's own carryNum; the party-size test
                // is repeated later under the lock.
                int curEnterForNumber = DAOFactory.getReaderActionDAO()
                        .getEnterForNumberBySpecialId(specialId);
                if (specialCarryNum > 0) {
                    int readerCarryNum = DAOFactory.getReaderActionDAO()
                            .getCarryNumberBySpecialId(specialId);
                    curEnterForNumber += readerCarryNum;
                }

                if (curEnterForNumber >= enterForLimitNum && isExtra == 0) { // 报名人数已满
                    messageBean.setState(false);
                    messageBean.setContent("对不起！本次活动名额已满，请选择其它活动试试！");
                    return messageBean;
                }
            } else {
                // Multi-session activities allow one registration per session, so the duplicate
                // test adds date_id. No capacity test is made here, because each session's own
                // limit is checked later.
                String checkSql = "special_id = " + specialId + " AND rdid = '"
                        + escapeSql(rdid) + "' AND date_id = " + dateId + "";
                if (isProxy == 1) {
                    checkSql = "special_id = " + specialId + " AND rdid = '"
                            + escapeSql(proxyIdentity) + "' AND date_id = " + dateId + "";
                }
                int checkNum = DAOFactory.getReaderActionDAO()
                        .getNumberOfBeansByLimit(checkSql);
                if (checkNum != 0) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起！该场次您已经报名登记了，请勿重复提交。");
                    return messageBean;
                }
            }
        } catch (Exception ex) {
            messageBean.setState(false);
            messageBean.setContent("查找不到对应的活动记录！");
            return messageBean;
        }

        // Reaching here means the first try did not return, so specialBean holds the loaded
        // activity and is non-null for the rest of the method.
        String libcode = specialBean.getLibcode();
        specialName = specialBean.getName();
        int actType = specialBean.getActType();
        String actionSite = specialBean.getActionSite();

        int isLimitEnter = specialBean.getIsLimitEnter();
        int actScore = specialBean.getActScores(); // 参与、报名该活动奖励多少积分
        int isEnterForAll = specialBean.getIsEnterForAll();
        int curMinScore = specialBean.getCurMinScore();
        int isSubmitAge = specialBean.getIsSubmitAge();
        String notifyDesc = specialBean.getNotifyDesc();
        int isSendEticket = specialBean.getIsSendEticket(); // 1：发送电子票短信；2：发送短信；
        // 3：微信推送；4：短信 + 微信推送
        int startAge = specialBean.getStartAge();
        int endAge = specialBean.getEndAge();
        int isNeedAuditing = specialBean.getIsNeedAuditing();
        // Per-person cap on rows in this activity. 0 disables it, because the check before the
        // single-session insert also requires the cap to be non-zero.
        int maxReEnterForTime = specialBean.getPersonTimeLimitNum();
        int enterForLimitNum = specialBean.getEnterForLimitNum();
        // Cap on how many sessions of this activity the reader may hold on one action date; 0
        // disables the test.
        int dateEnterForTimes = specialBean.getDateEnterForTimes();
        int specialCarryNum = specialBean.getCarryNum();

        // These window and time values start as the activity's own. The single-session path
        // overwrites them with the session's values, so there the later messages, the stored row
        // and the notifications use session times.
        Timestamp signStartTime = specialBean.getSignStartTime();
        Timestamp signEndTime = specialBean.getSignEndTime();
        int isGuestEnterFor = specialBean.getIsGuestEnterFor();
        int isLimitReader = specialBean.getIsLimitReader();
        Timestamp enterForStartTime = specialBean.getEnterForStartTime();
        Timestamp enterForEndTime = specialBean.getEnterForEndTime();
        Timestamp actStartTime = specialBean.getActStartTime();
        Timestamp actEndTime = specialBean.getActEndTime();
        int isNeedCredit = specialBean.getIsNeedCredit();
        String limitRdtype = specialBean.getLimitRdtype();
        String limitRdlib = specialBean.getLimitRdlib();
        String goldRollsEndTime = specialBean.getGoldRollsEndTime();
        int isLimitRdsex = specialBean.getIsLimitRdsex();
        int isNoSign = specialBean.getIsNotSign();
        int ageType = specialBean.getAgeType();
        int isVolunteerUser = specialBean.getIsVolunteerUser();

        int proxyEnterForNum = specialBean.getProxyEnterForNum(); // 同一个代理人员最大代理次数
        if (goldRollsEndTime == null) {
            goldRollsEndTime = "";
        }

        // The activity's start date and times are kept for the ActionUtil.syncIRMS call at the
        // end, which runs only for the library name tested next.
        String hnlibActionDate = DateUtil.formatDate(actStartTime);
        String hnlibActionStartTime = DateUtil.formatWatchTime(actStartTime);
        String hnlibActionEndTime = DateUtil.formatWatchTime(actEndTime);

        if (libraryName.equals("hnlib")) {
            // Dropping the first 11 characters leaves what follows the date and its separating
            // space when the text is a date followed by a time. Values of 11 characters or fewer
            // are kept whole.
            if (hnlibActionStartTime.length() > 11) {
                hnlibActionStartTime = hnlibActionStartTime.substring(11);
            }
            if (hnlibActionEndTime.length() > 11) {
                hnlibActionEndTime = hnlibActionEndTime.substring(11);
            }
        }

        DateUtil.formatWatchTime(actStartTime);

        if (notifyDesc == null) {
            notifyDesc = "";
        }

        if (limitRdtype == null) {
            limitRdtype = "";
        }
        limitRdtype = limitRdtype.trim();
        if (limitRdlib == null) {
            limitRdlib = "";
        }
        limitRdlib = limitRdlib.trim();

        // These tests do not return one by one: each failing test overwrites message, so when
        // several fail the last one's text is shown. For example, a paused activity whose window
        // has not opened reports the not-yet-open message. All of them apply only when pathType is
        // 0. The window tests skip type-2 activities, because their sessions carry their own
        // windows.
        boolean isCheckPass = true;
        if (specialBean.getState() == 0 && pathType == 0) {
            isCheckPass = false;
            message = "对不起！当前活动处于“暂停”状态，不允许报名。";
        }
        if (specialBean.getState() == 3 && pathType == 0) {
            isCheckPass = false;
            message = "对不起！当前活动处于“评分”状态，不允许报名。";
        }
        if (now.before(enterForStartTime) && actType != 2 && pathType == 0) {
            isCheckPass = false;
            message = "对不起！还未到报名时间！不允许报名登记。";
        }
        if (now.after(enterForEndTime) && actType != 2 && pathType == 0) {
            isCheckPass = false;
            message = "对不起！报名时间已经过了！不允许报名登记。";
        }

        if (!isCheckPass) {
            messageBean.setState(false);
            messageBean.setContent(message);
            return messageBean;
        }

        // isReaderFind is set when the reader is found in either the main or the temporary table.
        // userFlag becomes 1 only for the main table, found directly or after an external sync. A
        // temporary reader therefore has isReaderFind true but userFlag 0, which the holder-only
        // and identity-card rules depend on.
        boolean isReaderFind = false;

        int userFlag = 0;

        // These defaults, such as a birth date of now and empty strings, stay in force for guests
        // and for readers found nowhere. Later rules therefore see age 0, score 0 and an empty
        // type and library for them.
        Date rdborndate = new Date();
        int rdAge = 0;
        int rdMonthAge = 0;
        int rdscore = 0;
        String rdtype = "";
        String rdlib = "";
        int rdsex = 0;
        String rdsexStr = "";
        String rdcertify = "";
        int enterForNumber = 0;
        int proxyRdsex = 0;

        int proxyAge = 0;

        String address = "";
        String rdunit = "";

        // Any exception escaping this block, including one from a count, create or notification
        // call, becomes an error message with state false. Execution then continues to the
        // scoring, group, sync and proxy-history steps below, which test isRegisterSuccess or the
        // bean state.
        try {

            ReaderBean readerBean = null;
            try {
                // Only ObjectNotFoundException sends the lookup to the temporary table; any other
                // exception from the main lookup reaches the outer catch.
                readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                boolean isStateValidate = true;
                // Card states 3, 4 and 5 each stop the sign-up with their own message, which names
                // them lost, suspended and cancelled. Any other state continues.
                if (readerBean.getRdcfstate() == 3) {
                    isStateValidate = false;
                    message = "证号处于挂失状态，不允许报名登记！";
                }
                if (readerBean.getRdcfstate() == 4) {
                    isStateValidate = false;
                    message = "证号处于暂停状态，不允许报名登记！";
                }
                if (readerBean.getRdcfstate() == 5) {
                    isStateValidate = false;
                    message = "证号处于注销状态，不允许报名登记！";
                }
                if (!isStateValidate) {
                    messageBean.setState(false);
                    messageBean.setContent(message);
                    return messageBean;
                }
                rdName = readerBean.getRdname();
                mobile = readerBean.getRdloginid();// 手机号码
                rdcertify = readerBean.getRdcertify();
                rdborndate = readerBean.getRdborndate();
                rdscore = readerBean.getRdscore();
                rdtype = readerBean.getRdtype();
                rdlib = readerBean.getRdlib();
                rdsex = readerBean.getRdsex();
                address = readerBean.getRdaddress();
                rdunit = readerBean.getRdunit();
                // Age is computed in whole years, or in months when the activity's ageType is 1,
                // so startAge and endAge must be set in the same unit.
                rdAge = DateUtil.getAgeByBorndate(rdborndate);
                if (ageType == 1) {
                    rdAge = DateUtil.getMonthAgeByBorndate(rdborndate);
                }
                isReaderFind = true;
                userFlag = 1;
                if (rdtype == null) {
                    rdtype = "";
                }
                if (rdlib == null) {
                    rdlib = "";
                }
                if (rdcertify == null) {
                    rdcertify = "";
                }
                rdcertify = rdcertify.trim();
                if (mobile == null) {
                    mobile = "";
                }
                mobile = mobile.trim();
                if (address == null) {
                    address = "";
                }
                if (rdunit == null) {
                    rdunit = "";
                }
                // A zero age from the birth date falls back to an age taken from an 18-character
                // certificate number, again in months when ageType is 1.
                if (rdAge == 0 && rdcertify.length() == 18) {
                    rdAge = DateUtil.getAgeByRdcertify(rdcertify);
                    if (ageType == 1) {
                        rdAge = DateUtil.getMonthAgeByRdcertify(rdcertify);
                    }
                }

                // A non-empty rdUnit argument overwrites the reader's unit in the main table
                // before eligibility is checked, so the update stands even if the sign-up is later
                // rejected.
                if (rdUnit.length() != 0) {
                    DAOFactory.getReaderDAO().updateRdunit(rdid, rdUnit);
                }
            } catch (ObjectNotFoundException ex2) {
                // 如果在读者信息表中找不到，则到临时表中找，如果有就获取姓名、手机号等信息
                try {
                    // The temporary record supplies name, mobile, score, birth date, certificate,
                    // library and sex. It does not supply reader type, address or unit, which keep
                    // their empty defaults, and userFlag stays 0.
                    readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                    rdName = readerBean.getRdname();
                    mobile = readerBean.getRdloginid();// 手机号码
                    rdscore = readerBean.getRdscore();
                    rdborndate = readerBean.getRdborndate();
                    rdcertify = readerBean.getRdcertify();
                    rdlib = readerBean.getRdlib();
                    rdsex = readerBean.getRdsex();
                    rdAge = DateUtil.getAgeByBorndate(rdborndate);
                    if (ageType == 1) {
                        rdAge = DateUtil.getMonthAgeByBorndate(rdborndate);
                    }
                    isReaderFind = true;
                    if (rdlib == null) {
                        rdlib = "";
                    }
                    if (rdcertify == null) {
                        rdcertify = "";
                    }
                    rdcertify = rdcertify.trim();
                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();
                    if (rdAge == 0 && rdcertify.length() == 18) {
                        rdAge = DateUtil.getAgeByRdcertify(rdcertify);
                        if (ageType == 1) {
                            rdAge = DateUtil.getMonthAgeByRdcertify(rdcertify);
                        }
                    }
                    // The temporary record's unit is updated through the temporary-reader DAO,
                    // mirroring the main-table update above.
                    if (rdUnit.length() != 0) {
                        DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdUnit);
                    }
                } catch (Exception ex1) {
                    // 如果读者信息库和临时读者信息库中都没有，判断是否对接其他系统，如果对接则从其他系统同步读者
                    int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
                    String otherSystemLibrary = NetOfficeConfig
                            .getOtherSystemLibrary();

                    if (isOtherSystem == 1) {
                        try {
                            if (otherSystemLibrary.equals("nslib")) {
                                ReaderUtil.syncNslibByRdid(rdid);
                            } else if (otherSystemLibrary
                                    .equals("interlibScore")) {
                                NetOfficeConfig.getLibraryCodes();
                                String libraryCodes2 = NetOfficeConfig
                                        .getLibraryCodes2();
                                String otherSystemSyncUrl = NetOfficeConfig
                                        .getOtherSystemSyncUrl();
                                String otherSystemSyncUrl2 = NetOfficeConfig
                                        .getOtherSystemSyncUrl2();
                                // The interlibScore route syncs from the first URL. When both a
                                // second library-code list and a second URL are configured, it
                                // syncs from the second as well. The returned texts are only
                                // printed.
                                String syncMessage = ReaderUtil
                                        .syncInterlibServerReaderNoPassword(
                                                otherSystemSyncUrl, libcode,
                                                rdid);
                                System.out.println("interlibScore syncMessage:"
                                        + syncMessage);
                                if (libraryCodes2.length() != 0
                                        && otherSystemSyncUrl2.length() != 0) {
                                    syncMessage = ReaderUtil
                                            .syncInterlibServerReaderNoPassword(
                                                    otherSystemSyncUrl2, libcode,
                                                    rdid);
                                    System.out.println("interlibScore syncMessage2:"
                                            + syncMessage);
                                }
                            }
                            // After the sync the main table is read again. If the reader is still
                            // absent, the exception goes to the catch below, where an activity
                            // that allows guests lets the sign-up go on without reader data.
                            readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                            rdName = readerBean.getRdname();
                            mobile = readerBean.getRdloginid();// 手机号码
                            rdcertify = readerBean.getRdcertify();
                            rdborndate = readerBean.getRdborndate();
                            rdscore = readerBean.getRdscore();
                            rdtype = readerBean.getRdtype();
                            rdlib = readerBean.getRdlib();
                            rdsex = readerBean.getRdsex();
                            rdAge = DateUtil.getAgeByBorndate(rdborndate);
                            if (ageType == 1) {
                                rdAge = DateUtil.getMonthAgeByBorndate(rdborndate);
                            }
                            isReaderFind = true;
                            userFlag = 1;
                            if (rdtype == null) {
                                rdtype = "";
                            }
                            if (rdlib == null) {
                                rdlib = "";
                            }
                            if (rdcertify == null) {
                                rdcertify = "";
                            }
                            rdcertify = rdcertify.trim();
                            if (mobile == null) {
                                mobile = "";
                            }
                            mobile = mobile.trim();
                            if (rdAge == 0 && rdcertify.length() == 18) {
                                rdAge = DateUtil.getAgeByRdcertify(rdcertify);
                                if (ageType == 1) {
                                    rdAge = DateUtil.getMonthAgeByRdcertify(rdcertify);
                                }
                            }
                        } catch (Exception ex) {
                            if (isGuestEnterFor == 0) { // 临时读者表中也没有找到，也不允许非注册读者报名
                                messageBean.setState(false);
                                messageBean.setContent("对不起，查找不到证号：" + rdid
                                        + "！");
                                return messageBean;
                            }
                        }
                    } else {
                        if (isGuestEnterFor == 0) { // 临时读者表中也没有找到，也不允许非注册读者报名
                            messageBean.setState(false);
                            messageBean.setContent("对不起，查找不到证号：" + rdid + "！");
                            return messageBean;
                        }
                    }
                }
            }
            // Allowed reader types form a semicolon-separated list matched exactly: with A;B, a
            // reader of type B passes and one of type C is rejected. An empty list applies no
            // restriction.
            if (limitRdtype.length() != 0) {
                String[] rdtypeArray = StringUtil.getStringArray(limitRdtype,
                        ";");
                boolean isFind = false;
                for (int i = 0; i < rdtypeArray.length; i++) {
                    String tmpRdtype = rdtypeArray[i];
                    if (tmpRdtype == null) {
                        tmpRdtype = "";
                    }
                    if (tmpRdtype.equals(rdtype)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，您的读者类型不在报名允许范围！");
                    return messageBean;
                }
            }
            // The reader's library is matched the same way against the semicolon-separated allowed
            // list.
            if (limitRdlib.length() != 0) {
                String[] rdlibArray = StringUtil.getStringArray(limitRdlib,
                        ";");
                boolean isFind = false;
                for (int i = 0; i < rdlibArray.length; i++) {
                    String tmpRdlib = rdlibArray[i];
                    if (tmpRdlib == null) {
                        tmpRdlib = "";
                    }
                    if (tmpRdlib.equals(rdlib)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，您的所属馆不在报名允许范围！");
                    return messageBean;
                }
            }
            // An empty reader id is accepted only when the activity allows non-registered
            // sign-ups. Such guests get an id from their submitted identity or mobile further
            // down.
            if (rdid.length() == 0 && isGuestEnterFor == 0) {
                messageBean.setState(false);
                messageBean.setContent("对不起，此活动不允许非注册读者报名！");
                return messageBean;
            }

            // Runs before the guest and proxy substitutions, so it validates the registered
            // reader's own mobile, or the submitted mobile for a guest.
            if (ConfigUtil.getConfigNumberByName(libcode, "isValidateMobile") == 1
                    && !StringUtil.isMobileNumber(rdid.length() == 0 ? attachMobile : mobile)) {
                messageBean.setState(false);
                messageBean.setContent("对不起，您的手机号码:" + (rdid.length() == 0 ? attachMobile : mobile)
                        + "格式无效！请先到“个人中心”--“个人信息”修改。");
                return messageBean;
            }

            // Volunteer-only activities require at least one volunteer record with state 1 for
            // this id, counted through the temporary-reader DAO.
            if (isVolunteerUser == 1) {
                String limit = "rdid = '" + escapeSql(rdid) + "' AND state = 1";
                int count = DAOFactory.getTmpReaderDAO()
                        .getNumberOfActionVolunteerBeansByLimit(limit);
                if (count == 0) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，此活动报名要求是注册志愿者！");
                    return messageBean;
                }
            }
            // When guests are barred and card holders are required, only a reader found in the
            // main table (userFlag 1) may continue. A temporary-table reader is rejected with the
            // holder message.
            if (isGuestEnterFor == 0 && isLimitReader == 1) {
                if (userFlag == 0) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，此活动报名要求是持证读者！");
                    return messageBean;
                }
                if (!isReaderFind) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，系统查找不到证号：" + rdid + "！");
                    return messageBean;
                }
            }

            // The identity-card rule covers self sign-ups by people not in the main table, such as
            // temporary readers, and needs an 18-character certificate on their record.
            if (isProxy == 0 && isLimitReader == 0 && userFlag == 0
                    && isNeedIdCard == 1 && rdcertify.length() != 18) {
                messageBean.setState(false);
                messageBean.setContent("对不起，此活动注册读者要求身份证号码信息！请先到“个人信息”填写。");
                return messageBean;
            }
            // isLimitRdsex 2 means no restriction, 0 requires the female value and 1 the male
            // value, compared with the reader's stored sex. The test is skipped for group
            // activities and for proxies, whose sex is instead taken from the proxied identity.
            if (isProxy == 0 && isLimitRdsex != 2 && isGuestEnterFor == 0
                    && isGroupAction == 0) { // 报名限制性别
                String rdsexName = "男性";
                if (isLimitRdsex == 0) {
                    rdsexName = "女性";
                }
                if (rdsex != isLimitRdsex) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，报名要求" + rdsexName + "！");
                    return messageBean;
                }
            }
            // Guests have no stored sex, so the submitted attachSex is compared instead, with the
            // same encoding.
            if (isProxy == 0 && rdid.length() == 0 && isLimitRdsex != 2
                    && isGuestEnterFor == 1 && isGroupAction == 0) { // 非注册读者报名限制性别
                String rdsexName = "男性";
                if (isLimitRdsex == 0) {
                    rdsexName = "女性";
                }
                if (attachSex != isLimitRdsex) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，报名要求" + rdsexName + "！");
                    return messageBean;
                }
            }
            // Guests get an identity for the row: the submitted identity number if there is one,
            // otherwise the mobile, which also becomes the contact mobile. Every later check and
            // the stored row use this substituted id, while the duplicate test at the start ran
            // with the empty id. Only guests get rdsexStr: attachSex 0 gives the female label and
            // any other value the male one.
            if (rdid.length() == 0 && isGuestEnterFor == 1 && isGroupAction == 0) { // 非注册读者报名
                if (attachIdentity.length() != 0) {
                    rdid = attachIdentity;
                    mobile = attachMobile;
                } else {
                    rdid = attachMobile;
                    mobile = attachMobile;
                }
                rdName = attachName;

                rdsexStr = "男";
                if (attachSex == 0) {
                    rdsexStr = "女";
                }
            }
            // Group sign-ups by guests always key the row on the mobile, never on an identity
            // number.
            if (rdid.length() == 0 && isGuestEnterFor == 1 && isGroupAction == 1) { // 非注册读者登记团队信息
                rdid = attachMobile;
                mobile = attachMobile;
                rdName = attachName;

                rdsexStr = "男";
                if (attachSex == 0) {
                    rdsexStr = "女";
                }
            }

            System.out.println("readerEnterFor rdid:" + rdid + "，rdAge:"
                    + rdAge);
            System.out.println("readerEnterFor rdid:" + rdid + "，attachAge:"
                    + attachAge);
            System.out.println("readerEnterFor rdid:" + rdid + "，isSubmitAge:"
                    + isSubmitAge);
            // Age limits apply when endAge is positive, except for proxies and group activities. A
            // positive attachAge is checked instead of the reader's own age. Example with range 6
            // to 12: attachAge 13 is rejected, while attachAge 0 with a computed age of 10 passes.
            // attachAge is compared as given, while the computed age follows ageType and is in
            // months when it is 1.
            if (isProxy == 0 && endAge > 0 && isGroupAction == 0) {
                String rdAgeName = rdAge + "周岁";
                if (ageType == 1) {
                    rdAgeName = ActionUtil.getMonthAgeStr(rdAge);
                }
                System.out.println("readerEnterFor rdid:" + rdid
                        + "，rdAgeName:" + rdAgeName);
                if (attachAge > 0) {
                    if (attachAge < startAge
                            || (attachAge > endAge && endAge > 0)) {
                        messageBean.setState(false);
                        messageBean.setContent("对不起，年龄：" + attachAge
                                + "在报名年龄范围之外，不允许报名！");
                        return messageBean;
                    }
                } else {
                    if (rdAge < startAge || rdAge > endAge) {
                        messageBean.setState(false);
                        messageBean.setContent("对不起，年龄：" + rdAgeName
                                + "在报名年龄范围之外，不允许报名！");
                        return messageBean;
                    }
                }
            }
            // A proxy whose identity equals the reader's own certificate is treated as a self
            // sign-up, so the proxy rules and proxy history below are skipped.
            if (isProxy == 1) {
                if (proxyIdentity.length() == 18) {
                    if (rdcertify.equals(proxyIdentity)) {
                        isProxy = 0;
                    }
                }
            }
            // From here the row belongs to the proxied person. proxyRdid keeps the caller's id and
            // rdid becomes proxyIdentity, so credit, blacklist, limits, duplicates and the stored
            // row all use the identity. The caller's mobile stays as the contact mobile.
            if (isProxy == 1) {
                proxyRdid = rdid;
                rdid = proxyIdentity;
                if (proxyRdname.length() == 0) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，报名人姓名不能为空！");
                    return messageBean;
                }
                if (proxyIdentity.length() != 18) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，报名人身份证号码无效！");
                    return messageBean;
                }
                // The proxied person's age and sex come from the 18-character identity number.
                // They are checked against the same range and sex rule as a self sign-up.
                proxyAge = DateUtil.getAgeByRdcertify(proxyIdentity);
                proxyRdsex = DateUtil.getRdsexByRdcertify(proxyIdentity);
                if (endAge > 0) {
                    if (proxyAge < startAge || proxyAge > endAge) {
                        messageBean.setState(false);
                        messageBean.setContent("对不起，报名人年龄：" + proxyAge
                                + "在报名年龄范围之外，不允许报名！");
                        return messageBean;
                    }
                }
                if (isLimitRdsex != 2) {
                    String rdsexName = "男性";
                    if (isLimitRdsex == 0) {
                        rdsexName = "女性";
                    }
                    if (proxyRdsex != isLimitRdsex) {
                        messageBean.setState(false);
                        messageBean.setContent("对不起，报名要求" + rdsexName + "！");
                        return messageBean;
                    }
                }
                // The proxied person's mobile must be exactly 11 characters long; its content is
                // not checked further here.
                if (proxyMobile.length() != 11) {
                    messageBean.setState(false);
                    messageBean.setContent("对不起，报名人手机号码无效！");
                    return messageBean;
                }
                // Counts the rows this caller has already made as proxy for the activity. Example:
                // with proxyEnterForNum 3 and three earlier proxy rows, the fourth attempt is
                // refused. A limit of 0 disables the cap.
                String enterForTimeLimit = "special_id = " + specialId
                        + " AND proxy_rdid ='" + escapeSql(proxyRdid) + "'";
                int maxReEnterNum = DAOFactory.getReaderActionDAO()
                        .getNumberOfBeansByLimit(enterForTimeLimit);
                if (maxReEnterNum >= proxyEnterForNum && proxyEnterForNum > 0) {
                    message = "对不起！本活动您已经代理报名" + maxReEnterNum
                            + "次，达到最大次数，不能再登记！";
                    messageBean.setState(false);
                    messageBean.setContent(message);
                    return messageBean;
                }
            }

            // Normalised again because the guest path may have replaced it with the submitted
            // mobile. With mobile validation configured, an empty value stops the sign-up.
            if (mobile == null) {
                mobile = "";
            }
            mobile = mobile.trim();
            if (ConfigUtil.getConfigNumberByName(libcode, "isValidateMobile") == 1
                    && mobile.length() == 0) {
                messageBean.setState(false);
                messageBean.setContent("对不起，手机号码为空，不允许报名！请先到“个人信息”填写手机号码。");
                return messageBean;
            }
            // A non-empty message from the credit check is itself the rejection text. The id
            // checked is the final one, so for a proxy it is the proxied identity.
            if (isNeedCredit == 1) {
                String creditMessage = CreditUtil
                        .checkReaderCredit(libcode, rdid);
                if (creditMessage.length() != 0) {
                    messageBean.setState(false);
                    messageBean.setContent(creditMessage);
                    return messageBean;
                }
            }
            // The reader's score must reach the activity minimum. Guests and readers found nowhere
            // carry score 0, so any positive minimum shuts them out.
            if (rdscore < curMinScore) {
                messageBean.setState(false);
                messageBean.setContent("对不起！报名要求积分必须大于或等于：" + curMinScore
                        + "分，当前积分：" + rdscore + "，不允许报名！");
                return messageBean;
            }
            // A negative actScore means the activity costs points, so the score must cover its
            // absolute value. Example: actScore -20 with a score of 15 is refused, and with a
            // score of 20 it is accepted.
            if (actScore < 0 && rdscore < Math.abs(actScore)) {
                messageBean.setState(false);
                messageBean
                        .setContent("对不起！当前积分：" + rdscore + "，不够消费，不允许报名！");
                return messageBean;
            }
            // The blacklist message is fetched in every case. For the library name tested here, a
            // volunteer activity ignores it and applies a yearly bad-attendance count instead.
            // Every other case rejects on a non-empty message.
            String blacklistMessage = CreditUtil.checkReaderBlacklist(libcode,
                    rdid);
            if (!libraryName.equals("GZST")) {
                if (blacklistMessage.length() != 0) {
                    messageBean.setState(false);
                    messageBean.setContent(blacklistMessage);
                    return messageBean;
                }
            } else if (isVolunteer == 1) {
                try {
                    Timestamp today = DateUtil.getCurrentCNTimestamp();
                    String yearStr = DateUtil.getYearFromTime(today);
                    ActionBlacklistRuleBean blacklistBean = DAOFactory
                            .getActionCreditDAO().getActionBlacklistRuleBean(
                                    libcode);
                    int badAttendanceNum = blacklistBean.getBadAttendanceNum();

                    // Counts this year's late and no-show records on volunteer activities for this
                    // reader and library. Example: a rule limit of 3 with 3 records refuses the
                    // sign-up. A limit of 0 disables the test, and any exception, such as no rule
                    // for the library, lets the sign-up continue.
                    String volunteerSql = "libcode='"
                            + libcode
                            + "' AND rdid = '"
                            + escapeSql(rdid)
                            + "' AND TO_CHAR(create_time,'YYYY') = '"
                            + yearStr
                            + "'"
                            + " AND type IN ('later', 'nonArrival') AND is_volunteer = 1";
                    int volunteerNum = DAOFactory.getActionCreditDAO()
                            .getNumberOfBadAttendanceBeansLimit(volunteerSql);
                    if (volunteerNum >= badAttendanceNum
                            && badAttendanceNum > 0) {
                        messageBean.setState(false);
                        messageBean.setContent("本年度志愿者活动不良考勤记录数量:"
                                + volunteerNum + "，已达上限，禁止报名！");
                        return messageBean;
                    }

                } catch (Exception ex) {

                }
            } else {
                if (blacklistMessage.length() != 0) {
                    messageBean.setState(false);
                    messageBean.setContent(blacklistMessage);
                    return messageBean;
                }
            }

            // These values are shared by every insert path and by the notification steps after
            // them. isHiddenTime and departInfo are set only by the single-session path.
            boolean isHiddenTime = false; // 是否隐藏时间
            String departInfo = "";
            int gradeScores = 0;
            int attendanceScore = 0;
            int specialState = 0;
            // Rows start with specialState 1 when the activity needs no auditing, otherwise 0.
            if (specialBean.getIsNeedAuditing() == 0) {
                specialState = 1;
            }

            Timestamp registerTime = DateUtil.getCurrentCNTimestamp();
            int attendanceState = 5;
            String libraryUser = "";
            String valuation = "";

            if (actionSite == null) {
                actionSite = "";
            }
            actionSite = actionSite.trim();

            // When age submission or guests are enabled, the attendee's name, sex, age, mobile and
            // identity are appended to attachDesc. If no proxy name was given, the proxy fields
            // are filled from the attendee, so the row's proxy columns describe the attendee. A
            // real proxy keeps its own values.
            if (isSubmitAge == 1 || specialBean.getIsGuestEnterFor() == 1) {
                if (attachName.length() != 0) {
                    attachDesc = attachDesc + " 姓名：" + attachName + "，性别："
                            + (attachSex == 1 ? "男" : "女") + "，年龄："
                            + attachAge + "岁，手机号码：" + attachMobile;
                }
                if (attachIdentity.length() != 0) {
                    attachDesc = attachDesc + "，身份证号：" + attachIdentity;
                }
                if (proxyRdname.length() == 0) {
                    proxyRdname = attachName;
                    proxyIdentity = attachIdentity;
                    proxyRdsex = attachSex;
                    proxyAge = attachAge;
                    proxyMobile = attachMobile;
                }
            }

            // Type-2 activities need a positive dateId. isEnterForAll 0 registers the single
            // session dateId; 1 registers the reader for every session of the activity in one
            // call.
            if (actType == 2) { // 多场次活动

                if (dateId > 0) {
                    if (isEnterForAll == 0) {
                        // A leave already recorded for this session blocks a new registration for
                        // it.
                        String checkSql = "special_id = " + specialId
                                + " AND rdid = '" + escapeSql(rdid) + "' AND date_id = "
                                + dateId + ""
                                + " AND attendance_state = 3";
                        int checkNum = DAOFactory.getReaderActionDAO()
                                .getNumberOfBeansByLimit(checkSql);
                        if (checkNum != 0) {

                            message = "对不起！该场次您已经请假了，不允许再登记。";

                        } else {

                            // These defaults are used if the session cannot be loaded;
                            // isArrangeFind false then takes precedence over every later test.
                            int timeMaxEnterForNum = 0;
                            String actionDate = "";
                            boolean isEnterForTimePass = false;
                            boolean isEnterForTimeBeforePass = false;
                            boolean isTimePass = false;
                            boolean isArrangeFind = true;
                            try {
                                DateArrangeBean dateArrangeBean = DAOFactory
                                        .getDateArrangeDAO().getBean(dateId);
                                timeMaxEnterForNum = dateArrangeBean
                                        .getEnterForLimitNum();
                                actionDate = DateUtil.formatDate(dateArrangeBean
                                        .getActionDate());
                                String actStart = dateArrangeBean
                                        .getStartTime();
                                String actEnd = dateArrangeBean.getEndTime();
                                String signStart = dateArrangeBean
                                        .getSignStartTime();
                                String signEnd = dateArrangeBean
                                        .getSignEndTime();

                                // The session may override the sign-up window. A positive day
                                // count opens it that many days before the action date at its
                                // HH:mm time, or at midnight when the time is not 5 characters
                                // long. -1 opens it on the action date itself, and any other value
                                // keeps the activity window. Example: count 2 with 08:30 opens two
                                // days before the action date at 08:30:00. The computed time
                                // replaces enterForStartTime for the message and for the
                                // insert-time clamp.
                                int enterForStartDateNum = dateArrangeBean
                                        .getEnterForStartDateNum();
                                String enterForStartDateTime = dateArrangeBean
                                        .getEnterForStartDateTime();
                                int enterForEndDateNum = dateArrangeBean
                                        .getEnterForEndDateNum();
                                String enterForEndDateTime = dateArrangeBean
                                        .getEnterForEndDateTime();
                                if (enterForStartDateTime == null) {
                                    enterForStartDateTime = "";
                                }
                                if (enterForEndDateTime == null) {
                                    enterForEndDateTime = "";
                                }
                                if (enterForStartDateNum > 0) {
                                    String startDateStr = DateUtil
                                            .getAddDateString(actionDate,
                                                    -enterForStartDateNum);
                                    String startDateTime = "";
                                    if (enterForStartDateTime.length() == 5) {
                                        startDateTime = startDateStr + " "
                                                + enterForStartDateTime + ":00";
                                    } else {
                                        startDateTime = startDateStr
                                                + " 00:00:00";
                                    }
                                    Timestamp startTime = DateUtil
                                            .changeTimestamp(startDateTime);
                                    enterForStartTime = startTime;
                                    if (now.before(startTime) && pathType == 0) {
                                        isEnterForTimeBeforePass = true;
                                    }

                                } else if (enterForStartDateNum == -1) {
                                    String startDateTime = "";
                                    if (enterForStartDateTime.length() == 5) {
                                        startDateTime = actionDate + " "
                                                + enterForStartDateTime + ":00";
                                    } else {
                                        startDateTime = actionDate
                                                + " 00:00:00";
                                    }
                                    Timestamp startTime = DateUtil
                                            .changeTimestamp(startDateTime);
                                    enterForStartTime = startTime;
                                    if (now.before(startTime) && pathType == 0) {
                                        isEnterForTimeBeforePass = true;
                                    }

                                } else {
                                    if (now.before(enterForStartTime)
                                            && pathType == 0) {
                                        isEnterForTimeBeforePass = true;
                                    }
                                }

                                // Closing follows the same rules, except for the default time.
                                // With -1 and no time it closes at 23:59:59 of the action date.
                                // With a positive count and no time it closes at 00:00:00 of the
                                // earlier day. Example: count 1 with no time closes at the
                                // midnight that starts the day before the action date.
                                if (enterForEndDateNum > 0) {
                                    String endDateStr = DateUtil
                                            .getAddDateString(actionDate,
                                                    -enterForEndDateNum);
                                    String endDateTime = "";
                                    if (enterForEndDateTime.length() == 5) {
                                        endDateTime = endDateStr + " "
                                                + enterForEndDateTime + ":00";
                                    } else {
                                        endDateTime = endDateStr + " 00:00:00";
                                    }
                                    Timestamp endTime = DateUtil
                                            .changeTimestamp(endDateTime);
                                    enterForEndTime = endTime;
                                    if (now.after(endTime) && pathType == 0) {
                                        isEnterForTimePass = true;
                                    }

                                } else if (enterForEndDateNum == -1) {
                                    String endDateTime = "";
                                    if (enterForEndDateTime.length() == 5) {
                                        endDateTime = actionDate + " "
                                                + enterForEndDateTime + ":00";
                                    } else {
                                        endDateTime = actionDate + " 23:59:59";
                                    }
                                    Timestamp endTime = DateUtil
                                            .changeTimestamp(endDateTime);
                                    enterForEndTime = endTime;
                                    if (now.after(endTime) && pathType == 0) {
                                        isEnterForTimePass = true;
                                    }

                                } else {
                                    if (now.after(enterForEndTime)
                                            && pathType == 0) {
                                        isEnterForTimePass = true;
                                    }
                                }
                                // For the library name tested here, the raw HH:mm session times
                                // replace the activity times later passed to ActionUtil.syncIRMS.
                                if (libraryName.equals("hnlib")) {

                                    hnlibActionStartTime = actStart;
                                    hnlibActionEndTime = actEnd;
                                }
                                // The session's department name becomes the site for messages and
                                // notifications. A session flagged as hidden-time suppresses times
                                // in the SMS texts.
                                departInfo = CommonUtil
                                        .getDepartmentName(dateArrangeBean
                                                .getDepartId());
                                if (dateArrangeBean.getIsHiddenTime() == 1) {
                                    isHiddenTime = true;
                                }
                                // Sign-in bounds are completed the same way as session times. A
                                // sign-in end already in the past sets isTimePass, which blocks
                                // the sign-up only when the activity requires sign-in.
                                if (signStart == null) {
                                    signStart = "";
                                }
                                signStart = signStart.trim();
                                if (signStart.length() == 0) {
                                    signStart = "00:00:00";
                                } else {
                                    signStart += ":00";
                                }
                                if (signEnd == null) {
                                    signEnd = "";
                                }
                                signEnd = signEnd.trim();
                                if (signEnd.length() == 0) {
                                    signEnd = "00:00:00";
                                } else {
                                    signEnd += ":00";
                                }
                                signStartTime = DateUtil
                                        .changeTimestamp(actionDate + " "
                                                + signStart);
                                signEndTime = DateUtil
                                        .changeTimestamp(actionDate + " "
                                                + signEnd);

                                Timestamp currentTime = DateUtil
                                        .getCurrentCNTimestamp();
                                if (currentTime.after(signEndTime)) {
                                    isTimePass = true;
                                }
                                // These session-specific times replace the activity's, so the
                                // clash check, the stored row and the success message all use the
                                // session interval.
                                if (actStart == null) {
                                    actStart = "";
                                }
                                actStart = actStart.trim();
                                if (actStart.length() == 0) {
                                    actStart = "00:00:00";
                                } else {
                                    actStart += ":00";
                                }
                                if (actEnd == null) {
                                    actEnd = "";
                                }
                                actEnd = actEnd.trim();
                                if (actEnd.length() == 0) {
                                    actEnd = "00:00:00";
                                } else {
                                    actEnd += ":00";
                                }
                                actStartTime = DateUtil
                                        .changeTimestamp(actionDate + " "
                                                + actStart);
                                actEndTime = DateUtil
                                        .changeTimestamp(actionDate + " "
                                                + actEnd);
                                // The department name replaces the activity site, so the success
                                // text, the bean and the SMS show where this session is held.
                                actionSite = departInfo;

                            } catch (Exception ex) {
                                isArrangeFind = false;
                                message = "dateId=" + dateId + "没有相应的场次记录！";
                            }

                            // Per-reader frequency caps come from per-library configuration and
                            // apply only when this activity has isLimitEnter 1. Each count covers
                            // only activities that also have is_limit_enter 1, through
                            // getNumberOfBeansByDistinctLimit.
                            int monthEnterMaxTimes = ActionUtil
                                    .getMonthEnterMaxTimes(libcode);
                            int weekEnterMaxTimes = ActionUtil
                                    .getWeekEnterMaxTimes(libcode);
                            int dayEnterMaxTimes = ActionUtil
                                    .getDayEnterMaxTimes(libcode);
                            int halfDayEnterMaxTimes = ActionUtil
                                    .getHalfDayEnterMaxTimes(libcode);
                            System.out.println("halfDayEnterMaxTimes:"
                                    + halfDayEnterMaxTimes);
                            int enterNumber = 0;
                            int weekEnterNumber = 0;
                            int dayEnterNumber = 0;
                            int halfDayEnterNumber = 0;
                            // The 30-day count includes registrations from the date 30 days before
                            // today onward, today included. Dates are compared as YYYY-MM-DD text,
                            // which sorts in the same order as the dates themselves.
                            if (monthEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String firstDate = DateUtil.getAddDateString(
                                        today, -(30));
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                        + firstDate
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                enterNumber = DAOFactory.getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            // The 7-day window starts 6 days before today, so together with today
                            // it spans seven calendar days.
                            if (weekEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String firstDate = DateUtil.getAddDateString(
                                        today, -(6));
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                        + firstDate
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                weekEnterNumber = DAOFactory.getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            // The one-day count matches registrations whose date text equals
                            // today's.
                            if (dayEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '"
                                        + today
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                dayEnterNumber = DAOFactory.getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            // The half-day window starts at 00:00:00 before noon and at 12:00:00
                            // from noon on. The hour comes from Calendar in the server's local
                            // zone rather than from the captured now value. Example: at hour 15
                            // only registrations since 12:00:00 today count.
                            if (halfDayEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                Calendar cal = Calendar.getInstance();
                                int hours = cal.get(Calendar.HOUR_OF_DAY);
                                if (hours < 12) {
                                    today += " 00:00:00";
                                } else {
                                    today += " 12:00:00";
                                }
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
                                        + today
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                halfDayEnterNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                                System.out.println("halfDayEnterNumber:"
                                        + halfDayEnterNumber);
                            }
                            // Counts this reader's rows in this activity on any session that
                            // shares this session's action date, for the per-date cap
                            // dateEnterForTimes.
                            int todayEnterForNumber = 0;
                            if (dateEnterForTimes > 0) {
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND date_id IN (SELECT id FROM action_date_arrange"
                                        + " WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"
                                        + actionDate + "')" + " AND special_id = "
                                        + specialId + "";
                                todayEnterForNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getNumberOfBeansByLimit(enterLimit);
                            }
                            // Runs with the session's own times, set above, and is enforced only
                            // when isEnterForInterTime is configured as 0.
                            MessageBean msgBean = checkEnterForActionTime(rdid,
                                    actStartTime, actEndTime);

                            int isEnterForInterTime = ConfigUtil
                                    .getConfigNumberByName(libcode,
                                            "isEnterForInterTime");

                            // The first condition that holds decides the message, in this order:
                            // session not found, window not open, window closed, sign-in closed,
                            // per-date cap, time clash, then the 30-day, 7-day, 1-day and half-day
                            // limits. Only if none holds is insertion attempted.
                            if (!isArrangeFind) {
                                // message already names the missing session
                            } else if (isEnterForTimeBeforePass) {

                                // enterForStartTime here holds the session's computed opening time
                                // when the session overrides the window, otherwise the activity's
                                // opening time.
                                message = "此场次报名开始时间:"
                                        + DateUtil
                                                .formatWatchTime(enterForStartTime)
                                        + "未到，不能报名！";

                            } else if (isEnterForTimePass) {

                                message = "此场次报名截止时间:"
                                        + DateUtil
                                                .formatWatchTime(enterForEndTime)
                                        + "已过，不能报名！";

                            } else if (isTimePass
                                    && specialBean.getIsNotSign() == 0) {
                                // Only reached when the activity requires sign-in (isNotSign 0): a
                                // session whose sign-in period has ended can no longer be joined.
                                message = "当前场次已过签到时间，不能报名！";

                            } else if (dateEnterForTimes > 0
                                    && todayEnterForNumber >= dateEnterForTimes) {

                                message = "对不起！该场次当天限制报名次数："
                                        + dateEnterForTimes + "，您已经报满，不能再报名了。";

                            } else if (isEnterForInterTime == 0
                                    && !msgBean.getState()) {

                                message = msgBean.getContent() + "不允许报名！";

                            } else if (monthEnterMaxTimes > 0
                                    && enterNumber >= monthEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动30天内限制报名次数："
                                        + monthEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (weekEnterMaxTimes > 0
                                    && weekEnterNumber >= weekEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动7天内限制报名次数："
                                        + weekEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (dayEnterMaxTimes > 0
                                    && dayEnterNumber >= dayEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动1天内限制报名次数："
                                        + dayEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (halfDayEnterMaxTimes > 0
                                    && halfDayEnterNumber >= halfDayEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动半天内限制报名次数："
                                        + halfDayEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else {

                                // These are the last checks before the lock: the rows this person
                                // already holds in the activity are compared with the per-person
                                // cap. Example: a cap of 2 with two existing rows refuses a third
                                // session.
                                String enterForTimeLimit = "special_id = "
                                        + specialId + " AND rdid ='" + escapeSql(rdid)
                                        + "'";
                                int maxReEnterNum = DAOFactory
                                        .getReaderActionDAO()
                                        .getNumberOfBeansByLimit(
                                                enterForTimeLimit);
                                if (maxReEnterNum >= maxReEnterForTime
                                        && maxReEnterForTime != 0) {
                                    message = "对不起！您在该主题活动已经报名"
                                            + maxReEnterNum + "次，达到最大报名次数，不能再登记！";
                                } else {
                                    // The lock makes the existence check, the counts and the
                                    // insert run one thread at a time. Two simultaneous
                                    // submissions therefore cannot both see free places or both
                                    // pass the duplicate test.
                                    synchronized (ENTERFOR_SYN) {
                                        if (DAOFactory.getReaderActionDAO()
                                                .isExistByUnique(rdid,
                                                        specialId, dateId)) { // 重复提交，在并发情况下有可能发生
                                            message = "对不起！该场次您已经报名登记了，不能重复登记。";
                                        } else {
                                            // New rows take the activity's highest sequence number
                                            // plus one, which is also returned as enterForNumber.
                                            // Example: a highest number of 17 gives 18.
                                            int maxEnterForNumber = DAOFactory
                                                    .getReaderActionDAO()
                                                    .getMaxEnterForNumberBySpecialId(
                                                            specialId);
                                            // Session occupancy is the number of registrations
                                            // plus, when companions are allowed, their carried
                                            // counts.
                                            int timeNum = DAOFactory
                                                    .getReaderActionDAO()
                                                    .getEnterForNumberByDateId(
                                                            specialId, dateId);

                                            if (specialCarryNum > 0) {
                                                int totalCarryNum = DAOFactory
                                                        .getReaderActionDAO()
                                                        .getCarryEnterForNumberByDateId(
                                                                specialId,
                                                                dateId);
                                                timeNum += totalCarryNum;
                                            }
                                            System.out.println(DateUtil.formatTime(now)+" ENTER FOR TYPE= 2 "
                                                    + " rdid:" + rdid
                                                    + ", specialId:"
                                                    + specialId + ", dateId："
                                                    + dateId + ", timeNum:"
                                                    + timeNum
                                                    + ", timeMaxEnterForNum:"
                                                    + timeMaxEnterForNum
                                                    + ",isExtra:" + isExtra);

                                            // Two tests apply. The session is full when occupancy
                                            // reaches the limit, and too small for the party when
                                            // occupancy plus carryNum plus the reader exceeds it.
                                            // Example: limit 30, occupancy 28 and carryNum 2
                                            // passes the first test, but 28+2+1=31 is over 30, so
                                            // the reader is asked to drop companions. A limit of 0
                                            // means unlimited, and isExtra bypasses both tests.
                                            if (timeNum >= timeMaxEnterForNum
                                                    && timeMaxEnterForNum != 0
                                                    && isExtra == 0) { // 报名人数已满

                                                message = "该场次名额已满，请您选择其它时间段试试！";

                                            } else if (timeNum + carryNum + 1 > timeMaxEnterForNum
                                                    && timeMaxEnterForNum != 0
                                                    && isExtra == 0) {
                                                if (carryNum > 0) {
                                                    message = "名额不足，请不要设置携带人数试试！";
                                                } else {
                                                    message = "该场次名额已满！";
                                                }
                                            } else {
                                                // The increment happens only on the insert path, so
                                                // refused attempts leave the returned number at 0.
                                                maxEnterForNumber++;
                                                enterForNumber = maxEnterForNumber;
                                                // An insert made before the window opens, possible
                                                // when pathType is not 0, is recorded at the window
                                                // start instead of the real time.
                                                Timestamp enterForTime = DateUtil
                                                        .getCurrentCNTimestamp();
                                                if (enterForTime
                                                        .before(enterForStartTime)) {
                                                    enterForTime = enterForStartTime;
                                                }
                                                // The row stores the final id, the guest or proxy
                                                // data, the session's own times and the proxied sex
                                                // as the text 1 or 0.
                                                DAOFactory
                                                        .getReaderActionDAO()
                                                        .create(specialId,
                                                                rdid, rdName,
                                                                libcode,
                                                                enterForTime,
                                                                gradeScores,
                                                                attendanceScore,
                                                                registerTime,
                                                                attendanceState,
                                                                specialState,
                                                                libraryUser,
                                                                valuation,
                                                                dateId,
                                                                maxEnterForNumber,
                                                                attachDesc, 0,
                                                                attachMobile,
                                                                attachName,
                                                                rdsexStr,
                                                                carryNum,
                                                                isExtra,
                                                                enterForType,
                                                                proxyRdid,
                                                                proxyRdname,
                                                                proxyIdentity,
                                                                proxyRdsex == 1 ? "1"
                                                                        : "0",
                                                                String.valueOf(proxyAge),
                                                                proxyMobile,
                                                                actStartTime,
                                                                actEndTime);
                                                // The activity's enrolment counter is incremented
                                                // once for each row created.
                                                DAOFactory
                                                        .getIntegralActSpecialDAO()
                                                        .increaseEnterForNum(
                                                                specialId);

                                                // Site and sign-in range are also exposed on the
                                                // bean for the caller, not only inside the message
                                                // text.
                                                messageBean
                                                        .setSignActionSite(actionSite);
                                                messageBean
                                                        .setSignActionTime(DateUtil
                                                                .changeFullNameLinkTimeWeek(
                                                                        signStartTime,
                                                                        signEndTime));
                                                int isSignActTime = ConfigUtil
                                                        .getConfigNumberByName(
                                                                libcode,
                                                                "isSignActTime");
                                                // Score notes appear only when sign-in is required,
                                                // since then, as the note says, points are applied
                                                // at attendance processing. scoreType 1 with a
                                                // positive actScore reports a reward, and scoreType
                                                // 0 with a negative one reports a cost. When sign-in
                                                // is not required, the score changes immediately at
                                                // the end of the method instead.
                                                if (isNeedAuditing == 0) {
                                                    String msg = "";
                                                    if (isNotSign == 0
                                                            && scoreType == 1
                                                            && actScore > 0) {
                                                        msg = "报名奖励积分："
                                                                + actScore
                                                                + "，将在考勤处理时加上。";
                                                    }
                                                    if (isNotSign == 0
                                                            && scoreType == 0
                                                            && actScore < 0) {
                                                        msg = "报名消费积分："
                                                                + actScore
                                                                + "，将在考勤处理时扣除。";
                                                    }
                                                    message = "恭喜！您已经成功报名["
                                                            + specialName
                                                            + "]！"
                                                            + msg
                                                            + "签到时间："
                                                            + DateUtil
                                                                    .changeFullNameLinkTimeWeek(
                                                                            signStartTime,
                                                                            signEndTime)
                                                            + "，活动地点："
                                                            + actionSite
                                                            + "，请准时参加。"
                                                            + notifyDesc;
                                                    // When the activity needs no sign-in or
                                                    // isSignActTime is configured as 1, the message
                                                    // shows the activity time instead of the sign-in
                                                    // time.
                                                    if (isNoSign == 1
                                                            || isSignActTime == 1) {
                                                        message = "恭喜！您已经成功报名["
                                                                + specialName
                                                                + "]！"
                                                                + msg
                                                                + "活动时间："
                                                                + DateUtil
                                                                        .changeFullNameLinkTimeWeek(
                                                                                actStartTime,
                                                                                actEndTime)
                                                                + "，活动地点："
                                                                + actionSite
                                                                + "，请准时参加。"
                                                                + notifyDesc;
                                                    }
                                                    // Vouchers are bound only after an unaudited
                                                    // success. Their expiry is goldRollsEndTime when it
                                                    // is a full 19-character date-time, otherwise the
                                                    // activity or session end. The number of vouchers
                                                    // returned is appended to the message.
                                                    if (goldRollsAmount > 0) {
                                                        Timestamp endTime = actEndTime;
                                                        if (goldRollsEndTime
                                                                .length() == 19) {
                                                            endTime = DateUtil
                                                                    .changeTimestamp(goldRollsEndTime);
                                                        }
                                                        // For the library name tested here, a reader of type
                                                        // S and unit 0I with a non-empty address has the
                                                        // voucher bound to the address value instead of the
                                                        // id. Temporary readers never match, because their
                                                        // type and address stay empty.
                                                        String tmpRdid = rdid;
                                                        if (libraryName
                                                                .equals("shstlib")
                                                                && rdtype
                                                                .equals("S")
                                                                && rdunit
                                                                .equals("0I")
                                                                && address
                                                                .length() != 0) {
                                                            tmpRdid = address;
                                                        }
                                                        int num = ActionUtil
                                                                .createGoldRolls(
                                                                        tmpRdid,
                                                                        specialId,
                                                                        dateId,
                                                                        goldRollsAmount,
                                                                        endTime,
                                                                        carryNum);
                                                        message += "成功绑定云书馆"
                                                                + num + "张代金券。";
                                                    }
                                                }
                                                // With auditing required, the success text is
                                                // replaced by the await-review message, and no
                                                // vouchers or score notes are given.
                                                if (isNeedAuditing == 1) {
                                                    message = "您已经报名登记["
                                                            + specialName
                                                            + "]，请等待工作人员审核确认。\\n"
                                                            + notifyDesc;
                                                }
                                                // Only a completed insert reaches here, so
                                                // isRegisterSuccess marks that a row exists, and it
                                                // gates every notification below.
                                                messageBean.setState(true);
                                                handlerState = true;
                                                isRegisterSuccess = true;

                                            }
                                        }
                                    }
                                }

                            }

                        }

                    }

                    // All-sessions sign-up: a leave on any row of the activity blocks it, and the
                    // frequency caps are counted the same way as for one session.
                    if (isEnterForAll == 1) {
                        String checkAttendanceSql = "special_id = "
                                + specialId + " AND rdid = '" + escapeSql(rdid)
                                + "' AND attendance_state = 3";
                        int checkAttendanceNum = DAOFactory
                                .getReaderActionDAO().getNumberOfBeansByLimit(
                                        checkAttendanceSql);
                        if (checkAttendanceNum != 0) {
                            message = "该活动您已经请假了，不能再登记！";
                        } else {

                            int monthEnterMaxTimes = ActionUtil
                                    .getMonthEnterMaxTimes(libcode);
                            int weekEnterMaxTimes = ActionUtil
                                    .getWeekEnterMaxTimes(libcode);
                            int dayEnterMaxTimes = ActionUtil
                                    .getDayEnterMaxTimes(libcode);
                            int halfDayEnterMaxTimes = ActionUtil
                                    .getHalfDayEnterMaxTimes(libcode);
                            System.out.println("halfDayEnterMaxTimes:"
                                    + halfDayEnterMaxTimes);
                            int enterNumber = 0;
                            int weekEnterNumber = 0;
                            int dayEnterNumber = 0;
                            int halfDayEnterNumber = 0;
                            if (monthEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String firstDate = DateUtil.getAddDateString(
                                        today, -(30));
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                        + firstDate
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                enterNumber = DAOFactory.getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            if (weekEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String firstDate = DateUtil.getAddDateString(
                                        today, -(6));
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                        + firstDate
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                weekEnterNumber = DAOFactory.getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            if (dayEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '"
                                        + today
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                dayEnterNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                            }
                            if (halfDayEnterMaxTimes > 0 && isLimitEnter == 1) {
                                String today = DateUtil.formatDate(now);
                                Calendar cal = Calendar.getInstance();
                                int hours = cal.get(Calendar.HOUR_OF_DAY);
                                if (hours < 12) {
                                    today += " 00:00:00";
                                } else {
                                    today += " 12:00:00";
                                }
                                String enterLimit = "rdid = '"
                                        + escapeSql(rdid)
                                        + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
                                        + today
                                        + "' AND special_id IN (SELECT id FROM integral_act_special"
                                        + " WHERE is_limit_enter = 1)";
                                halfDayEnterNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getNumberOfBeansByDistinctLimit(
                                                enterLimit);
                                System.out.println("halfDayEnterNumber:"
                                        + halfDayEnterNumber);
                            }

                            // The window tests here use the activity's own sign-up times, since no
                            // single session applies, and only when pathType is 0.
                            if (now.before(enterForStartTime) && pathType == 0) {
                                message = "对不起！还未到报名开始时间。";
                            } else if (now.after(enterForEndTime)
                                    && pathType == 0) {
                                message = "对不起！当前已过报名截止时间。";
                            } else if (monthEnterMaxTimes > 0
                                    && enterNumber >= monthEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类30天内限制报名次数："
                                        + monthEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (weekEnterMaxTimes > 0
                                    && weekEnterNumber >= weekEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动7天内限制报名次数："
                                        + weekEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (dayEnterMaxTimes > 0
                                    && dayEnterNumber >= dayEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动1天内限制报名次数："
                                        + dayEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else if (halfDayEnterMaxTimes > 0
                                    && halfDayEnterNumber >= halfDayEnterMaxTimes
                                    && isLimitEnter == 1) {

                                message = "对不起！此类活动半天内限制报名次数："
                                        + halfDayEnterMaxTimes + "，您已经报满，不能再报名了。";

                            } else {

                                // Inside the lock, any existing row in the activity counts as a
                                // duplicate, because this path creates rows for all sessions at
                                // once.
                                synchronized (ENTERFOR_SYN) {
                                    String checkSql = "special_id = "
                                            + specialId + " AND rdid = '"
                                            + escapeSql(rdid) + "'";
                                    int checkNum = DAOFactory
                                            .getReaderActionDAO()
                                            .getNumberOfBeansByLimit(checkSql);
                                    if (checkNum != 0) {

                                        message = "该活动您已经报名登记过了，不能再登记。";

                                    } else {
                                        // Sessions are registered in order of department, action
                                        // date and start time.
                                        String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
                                        String limit = "special_id = "
                                                + specialId;
                                        Collection enterForDateArrangeBeans = DAOFactory
                                                .getDateArrangeDAO()
                                                .getBeansByLimit(sortAndOrder,
                                                        limit);

                                        int times = 0;
                                        // Capacity is counted at activity level. When companions
                                        // are allowed, each reader id returned by the carry query
                                        // adds that reader's carried count.
                                        int curEnterForNumber = DAOFactory
                                                .getReaderActionDAO()
                                                .getEnterForNumberBySpecialIdAllEnterFor(
                                                        specialId);
                                        if (specialCarryNum > 0) {
                                            Vector rdidV = DAOFactory
                                                    .getReaderActionDAO()
                                                    .getCarryRdidsBySpecialIdAllEnterFor(
                                                            specialId);
                                            for (int i = 0; i < rdidV.size(); i++) {
                                                String rdidStr = (String) rdidV
                                                        .get(i);
                                                int rdCarryNum = DAOFactory
                                                        .getReaderActionDAO()
                                                        .getRdidCarryNumBySpecialIdAllEnterFor(
                                                                specialId,
                                                                rdidStr);
                                                curEnterForNumber += rdCarryNum;
                                            }
                                        }

                                        // The clash check covers every session of the activity. It
                                        // is evaluated after the capacity tests, unlike in the
                                        // single-session path.
                                        MessageBean msgBean = ActionUtil
                                                .checkEnterForActionTimeAllArrange(
                                                        specialId, rdid);
                                        int isEnterForInterTime = ConfigUtil
                                                .getConfigNumberByName(libcode,
                                                        "isEnterForInterTime");

                                        System.out.println(DateUtil.formatTime(now)+" ENTER FOR ALL TYPE = 2 "
                                                + " rdid:" + rdid
                                                + ", specialId:" + specialId
                                                + ", dateId："
                                                + dateId
                                                + ", curEnterForNumber:"
                                                + curEnterForNumber
                                                + ", enterForLimitNum:"
                                                + enterForLimitNum
                                                + ",isExtra:" + isExtra);
                                        // These are the same full and party-size tests as for one
                                        // session, but against the activity limit. For example,
                                        // limit 20, occupancy 19 and carryNum 1 gives 21, which is
                                        // over 20.
                                        if (curEnterForNumber >= enterForLimitNum
                                                && isExtra == 0) { // 报名人数已满
                                            message = "对不起！本场次名额已满，请选择其它活动试试！";
                                        } else if (curEnterForNumber + carryNum
                                                + 1 > enterForLimitNum
                                                && isExtra == 0) {
                                            if (carryNum > 0) {
                                                message = "对不起！本场次名额不足，请不要设置携带人数试试！";
                                            } else {
                                                message = "对不起！本场次名额不足！";
                                            }
                                        } else if (isEnterForInterTime != 0
                                                || msgBean.getState()) {
                                            // Reached when clash enforcement is off or no clash
                                            // was found. One row is created per session, each with
                                            // its own date id, but all store the activity-level
                                            // times held in actStartTime and actEndTime.
                                            Iterator arrangeIter = enterForDateArrangeBeans
                                                    .iterator();
                                            while (arrangeIter.hasNext()) {
                                                DateArrangeBean dateArrangeBean = (DateArrangeBean) arrangeIter
                                                        .next();
                                                // The highest sequence number is re-read for each
                                                // session. Three sessions with a previous highest of
                                                // 40 get 41, 42 and 43, and enterForNumber ends at
                                                // 43.
                                                int maxEnterForNumber = DAOFactory
                                                        .getReaderActionDAO()
                                                        .getMaxEnterForNumberBySpecialId(
                                                                specialId);
                                                maxEnterForNumber++;
                                                int enterForDateId = dateArrangeBean
                                                        .getId();
                                                String actStart = dateArrangeBean
                                                        .getStartTime();
                                                String actEnd = dateArrangeBean
                                                        .getEndTime();
                                                if (actStart == null) {
                                                    actStart = "";
                                                }
                                                if (actEnd == null) {
                                                    actEnd = "";
                                                }
                                                // The session's HH:mm times are kept only for the
                                                // sync call. With several sessions, the last
                                                // session's times are the ones sent.
                                                if (libraryName.equals("hnlib")) {
                                                    hnlibActionStartTime = actStart;
                                                    hnlibActionEndTime = actEnd;
                                                }
                                                Timestamp enterForTime = DateUtil
                                                        .getCurrentCNTimestamp();
                                                if (enterForTime
                                                        .before(enterForStartTime)) {
                                                    enterForTime = enterForStartTime;
                                                }
                                                enterForNumber = maxEnterForNumber;
                                                DAOFactory
                                                        .getReaderActionDAO()
                                                        .create(specialId,
                                                                rdid, rdName,
                                                                libcode,
                                                                enterForTime,
                                                                gradeScores,
                                                                attendanceScore,
                                                                registerTime,
                                                                attendanceState,
                                                                specialState,
                                                                libraryUser,
                                                                valuation,
                                                                enterForDateId,
                                                                maxEnterForNumber,
                                                                attachDesc, 0,
                                                                attachMobile,
                                                                attachName,
                                                                rdsexStr,
                                                                carryNum,
                                                                isExtra,
                                                                enterForType,
                                                                proxyRdid,
                                                                proxyRdname,
                                                                proxyIdentity,
                                                                proxyRdsex == 1 ? "1"
                                                                        : "0",
                                                                String.valueOf(proxyAge),
                                                                proxyMobile,
                                                                actStartTime,
                                                                actEndTime);
                                                DAOFactory
                                                        .getIntegralActSpecialDAO()
                                                        .increaseEnterForNum(
                                                                specialId);
                                                times++;
                                            }

                                            // times counts the rows created. Zero means the
                                            // activity has no sessions configured, and the state
                                            // is not set to success.
                                            if (times != 0) {
                                                if (isNeedAuditing == 0) {
                                                    String msg = "";
                                                    if (isNotSign == 0
                                                            && scoreType == 1
                                                            && actScore > 0) {
                                                        msg = "报名每一个场次奖励积分："
                                                                + actScore
                                                                + "，将在考勤处理时加上。";
                                                    }
                                                    if (isNotSign == 0
                                                            && scoreType == 0
                                                            && actScore < 0) {
                                                        msg = "报名每一个场次消费积分："
                                                                + actScore
                                                                + "，将在考勤处理时扣除。";
                                                    }
                                                    message = "您已经成功报名"
                                                            + times + "个场次！"
                                                            + msg + notifyDesc;
                                                    if (goldRollsAmount > 0) {
                                                        Timestamp endTime = actEndTime;
                                                        if (goldRollsEndTime
                                                                .length() == 19) {
                                                            endTime = DateUtil
                                                                    .changeTimestamp(goldRollsEndTime);
                                                        }
                                                        // Vouchers are created once for the whole sign-up,
                                                        // using the dateId passed in rather than one per
                                                        // session.
                                                        int num = ActionUtil
                                                                .createGoldRolls(
                                                                        rdid,
                                                                        specialId,
                                                                        dateId,
                                                                        goldRollsAmount,
                                                                        endTime,
                                                                        carryNum);
                                                        message += "成功绑定云书馆"
                                                                + num
                                                                + "张代金券。";
                                                    }

                                                }
                                                if (isNeedAuditing == 1) {
                                                    message = "您已经报名登记"
                                                            + times
                                                            + "个场次！请等待工作人员审核！"
                                                            + notifyDesc;
                                                }
                                                messageBean.setState(true);
                                                isRegisterSuccess = true;
                                            } else {
                                                message = "对不起！没有设置多个场次的时间段记录，请联系工作人员。";
                                            }
                                        } else {
                                            // When clash enforcement is on and the all-sessions
                                            // clash check fails, its message is reused with a
                                            // not-allowed suffix.
                                            message = msgBean.getContent()
                                                    + "不允许报名！";
                                        }
                                    }
                                }

                            }
                        }
                    }

                } else {
                    // A type-2 activity without a positive dateId is refused.
                    message = "对不起！场次ID不能为空。";
                }

            } else {

                // Whole-activity sign-up for activities not of type 2. A recorded leave blocks it;
                // then the frequency caps, then the clash check, then the locked duplicate,
                // capacity and insert steps follow.
                String checkSql = "special_id = " + specialId + " AND rdid = '"
                        + escapeSql(rdid) + "'" + " AND attendance_state = 3";
                int checkNum = DAOFactory.getReaderActionDAO()
                        .getNumberOfBeansByLimit(checkSql);
                if (checkNum != 0) {
                    message = "对不起，此活动您已经请假，不允许再登记！";
                } else {

                    int monthEnterMaxTimes = ActionUtil
                            .getMonthEnterMaxTimes(libcode);
                    int weekEnterMaxTimes = ActionUtil
                            .getWeekEnterMaxTimes(libcode);
                    int dayEnterMaxTimes = ActionUtil.getDayEnterMaxTimes(libcode);
                    int halfDayEnterMaxTimes = ActionUtil
                            .getHalfDayEnterMaxTimes(libcode);
                    System.out.println("halfDayEnterMaxTimes:"
                            + halfDayEnterMaxTimes);
                    int enterNumber = 0;
                    int weekEnterNumber = 0;
                    int dayEnterNumber = 0;
                    int halfDayEnterNumber = 0;
                    if (monthEnterMaxTimes > 0 && isLimitEnter == 1) {
                        String today = DateUtil.formatDate(now);
                        String firstDate = DateUtil.getAddDateString(today,
                                -(30));
                        String enterLimit = "rdid = '"
                                + escapeSql(rdid)
                                + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                + firstDate
                                + "' AND special_id IN (SELECT id FROM integral_act_special"
                                + " WHERE is_limit_enter = 1)";
                        enterNumber = DAOFactory.getReaderActionDAO()
                                .getNumberOfBeansByDistinctLimit(enterLimit);
                    }
                    if (weekEnterMaxTimes > 0 && isLimitEnter == 1) {
                        String today = DateUtil.formatDate(now);
                        String firstDate = DateUtil.getAddDateString(today,
                                -(6));
                        String enterLimit = "rdid = '"
                                + escapeSql(rdid)
                                + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
                                + firstDate
                                + "' AND special_id IN (SELECT id FROM integral_act_special"
                                + " WHERE is_limit_enter = 1)";
                        weekEnterNumber = DAOFactory.getReaderActionDAO()
                                .getNumberOfBeansByDistinctLimit(enterLimit);
                    }
                    if (dayEnterMaxTimes > 0 && isLimitEnter == 1) {
                        String today = DateUtil.formatDate(now);
                        String enterLimit = "rdid = '"
                                + escapeSql(rdid)
                                + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '"
                                + today
                                + "' AND special_id IN (SELECT id FROM integral_act_special"
                                + " WHERE is_limit_enter = 1)";
                        dayEnterNumber = DAOFactory.getReaderActionDAO()
                                .getNumberOfBeansByDistinctLimit(enterLimit);
                    }
                    if (halfDayEnterMaxTimes > 0 && isLimitEnter == 1) {
                        String today = DateUtil.formatDate(now);
                        Calendar cal = Calendar.getInstance();
                        int hours = cal.get(Calendar.HOUR_OF_DAY);
                        if (hours < 12) {
                            today += " 00:00:00";
                        } else {
                            today += " 12:00:00";
                        }
                        String enterLimit = "rdid = '"
                                + escapeSql(rdid)
                                + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
                                + today
                                + "' AND special_id IN (SELECT id FROM integral_act_special"
                                + " WHERE is_limit_enter = 1)";
                        halfDayEnterNumber = DAOFactory.getReaderActionDAO()
                                .getNumberOfBeansByDistinctLimit(enterLimit);
                        System.out.println("halfDayEnterNumber:"
                                + halfDayEnterNumber);
                    }

                    // Uses the activity's own start and end, which this path never replaces.
                    MessageBean msgBean = checkEnterForActionTime(rdid,
                            actStartTime, actEndTime);
                    int isEnterForInterTime = ConfigUtil.getConfigNumberByName(
                            libcode, "isEnterForInterTime");

                    if (monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes
                            && isLimitEnter == 1) {

                        message = "对不起！此类30天内限制报名次数："
                                + monthEnterMaxTimes + "，您已经报满，不能再报名了。";

                    } else if (weekEnterMaxTimes > 0
                            && weekEnterNumber >= weekEnterMaxTimes
                            && isLimitEnter == 1) {

                        message = "对不起！此类活动7天内限制报名次数：" + weekEnterMaxTimes
                                + "，您已经报满，不能再报名了。";

                    } else if (dayEnterMaxTimes > 0
                            && dayEnterNumber >= dayEnterMaxTimes
                            && isLimitEnter == 1) {

                        message = "对不起！此类活动1天内限制报名次数：" + dayEnterMaxTimes
                                + "，您已经报满，不能再报名了。";

                    } else if (halfDayEnterMaxTimes > 0
                            && halfDayEnterNumber >= halfDayEnterMaxTimes
                            && isLimitEnter == 1) {

                        message = "对不起！此类活动半天内限制报名次数："
                                + halfDayEnterMaxTimes + "，您已经报满，不能再报名了。";

                    } else if (isEnterForInterTime == 0 && !msgBean.getState()) {

                        message = msgBean.getContent() + "不允许报名！";

                    } else {

                        // The duplicate test is repeated inside the lock, because two requests may
                        // both have passed the earlier test made outside it.
                        synchronized (ENTERFOR_SYN) {
                            String checkSql2 = "special_id = " + specialId
                                    + " AND rdid = '" + escapeSql(rdid) + "'";
                            int checkNum2 = DAOFactory.getReaderActionDAO()
                                    .getNumberOfBeansByLimit(checkSql2);
                            if (checkNum2 != 0) {

                                message = "您已经报名登记了，不能重复登记！";

                            } else {
                                int maxEnterForNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getMaxEnterForNumberBySpecialId(
                                                specialId);

                                // Capacity is recomputed inside the lock with the same rule as the
                                // early test, and now the caller's party is also counted.
                                int curEnterForNumber = DAOFactory
                                        .getReaderActionDAO()
                                        .getEnterForNumberBySpecialId(specialId);

                                if (specialCarryNum > 0) {
                                    int readerCarryNum = DAOFactory
                                            .getReaderActionDAO()
                                            .getCarryNumberBySpecialId(specialId);
                                    curEnterForNumber += readerCarryNum;
                                }

                                System.out.println(DateUtil.formatTime(now)+" ENTER FOR TYPE = 1 "
                                        + "rdid:" + rdid + ", specialId:"
                                        + specialId + ", dateId:" + dateId
                                        + ", curEnterForNumber:"
                                        + curEnterForNumber
                                        + ", enterForLimitNum:"
                                        + enterForLimitNum + ", isExtra:"
                                        + isExtra);

                                // Example: limit 40, occupancy 38 and carryNum 2. 38 is below 40,
                                // but 38+2+1=41 exceeds 40, so the reader is told to drop
                                // companions. isExtra bypasses both tests.
                                if (curEnterForNumber >= enterForLimitNum
                                        && isExtra == 0) { // 报名人数已满
                                    message = "对不起！本次名额已满，请选择其它活动试试！";
                                } else if (curEnterForNumber + carryNum + 1 > enterForLimitNum
                                        && isExtra == 0) {
                                    if (carryNum > 0) {
                                        message = "对不起！本次名额不足，请不设置携带人数试试！";
                                    } else {
                                        message = "对不起！本次名额已满！";
                                    }
                                } else {
                                    maxEnterForNumber++;
                                    enterForNumber = maxEnterForNumber;
                                    Timestamp enterForTime = DateUtil
                                            .getCurrentCNTimestamp();
                                    if (enterForTime.before(enterForStartTime)) {
                                        enterForTime = enterForStartTime;
                                    }
                                    DAOFactory.getReaderActionDAO().create(
                                            specialId, rdid, rdName, libcode,
                                            enterForTime, gradeScores,
                                            attendanceScore, registerTime,
                                            attendanceState, specialState,
                                            libraryUser, valuation, dateId,
                                            maxEnterForNumber, attachDesc, 0,
                                            attachMobile, attachName, rdsexStr,
                                            carryNum, isExtra, enterForType,
                                            proxyRdid, proxyRdname,
                                            proxyIdentity,
                                            proxyRdsex == 1 ? "1" : "0",
                                            String.valueOf(proxyAge),
                                            proxyMobile, actStartTime,
                                            actEndTime);
                                    DAOFactory.getIntegralActSpecialDAO()
                                            .increaseEnterForNum(specialId);
                                    // A whole-activity success sets the same site and sign-in
                                    // range on the bean as the single-session path.
                                    messageBean.setSignActionSite(actionSite);
                                    messageBean
                                            .setSignActionTime(DateUtil
                                                    .changeFullNameLinkTimeWeek(
                                                            signStartTime,
                                                            signEndTime));
                                    int isSignActTime = ConfigUtil
                                            .getConfigNumberByName(libcode,
                                                    "isSignActTime");
                                    if (isNeedAuditing == 0) {
                                        String msg = "";
                                        if (isNotSign == 0 && scoreType == 1
                                                && actScore > 0) {
                                            msg = "报名奖励积分："
                                                    + actScore
                                                    + "，将在考勤处理时加上。";
                                        }
                                        if (isNotSign == 0 && scoreType == 0
                                                && actScore < 0) {
                                            msg = "报名消费积分："
                                                    + actScore
                                                    + "，将在考勤处理时扣除。";
                                        }

                                        message = "恭喜！您已经成功报名["
                                                + specialName
                                                + "]！"
                                                + msg
                                                + "签到时间："
                                                + DateUtil
                                                        .changeFullNameLinkTimeWeek(
                                                                signStartTime,
                                                                signEndTime)
                                                + "，活动地点：" + actionSite
                                                + "，请准时参加。" + notifyDesc;
                                        if (isNoSign == 1 || isSignActTime == 1) {
                                            message = "恭喜！您已经成功报名["
                                                    + specialName
                                                    + "]！"
                                                    + msg
                                                    + "活动时间："
                                                    + DateUtil
                                                            .changeFullNameLinkTimeWeek(
                                                                    actStartTime,
                                                                    actEndTime)
                                                    + "，活动地点："
                                                    + actionSite
                                                    + "，请准时参加。"
                                                    + notifyDesc;
                                        }
                                        if (goldRollsAmount > 0) {
                                            Timestamp endTime = actEndTime;
                                            if (goldRollsEndTime.length() == 19) {
                                                endTime = DateUtil
                                                        .changeTimestamp(goldRollsEndTime);
                                            }
                                            int num = ActionUtil
                                                    .createGoldRolls(
                                                            rdid,
                                                            specialId,
                                                            dateId,
                                                            goldRollsAmount,
                                                            endTime,
                                                            carryNum);
                                            message += "成功绑定云书馆" + num
                                                    + "张代金券。";
                                        }

                                    }
                                    if (isNeedAuditing == 1) {
                                        message = "您已经报名登记[" + specialName
                                                + "]！请等待工作人员审核！"
                                                + notifyDesc;
                                    }
                                    messageBean.setState(true);
                                    isRegisterSuccess = true;

                                }

                            }

                        }

                    }

                }
            }
            System.out.println("AAAAAAAAAAAA:isRegisterSuccess:"
                    + isRegisterSuccess);
            System.out.println("AAAAAAAAAAAA:isSendEticket:" + isSendEticket);

            // In mode 1, after an unaudited success, a contact mobile that is not 11 characters
            // long only appends a note to the message; the registration itself stands.
            if (isRegisterSuccess && isSendEticket == 1 && isNeedAuditing == 0) {
                if (mobile.length() != 11) {
                    message += "读者手机信息不合法，不能发送电子票！";
                } else {
                    // 取得电子票
                    String eticketLimit = "libcode = '"
                            + libcode
                            + "' AND special_id = "
                            + specialId
                            + " AND "
                            + "is_keep = 0 AND is_sms_send = 0 ORDER BY ticket_number ASC";
                    // The lock makes picking the first free ticket and assigning it one step, so
                    // concurrent sign-ups cannot receive the same ticket. A ticket counts as free
                    // when is_keep and is_sms_send are 0, and the lowest ticket_number comes
                    // first.
                    synchronized (ENTERFOR_SYN) {
                    Collection actionEticketBeans = DAOFactory
                            .getActionEticketDAO().getAtionEticketBeans(
                                    eticketLimit);
                    int eticktNum = 0;
                    int eticketId = 0;
                    String ticketNumberCode = "";
                    int isKeep = 0;
                    String serialNumber = "";

                    Iterator eticketIter = actionEticketBeans.iterator();
                    if (eticketIter.hasNext()) {
                        ActionEticketBean eticketBean = (ActionEticketBean) eticketIter
                                .next();
                        eticketId = eticketBean.getId();
                        ticketNumberCode = eticketBean.getTicketNumberCode();
                        serialNumber = eticketBean.getSerialNumber();
                        if (serialNumber == null)
                            serialNumber = "";
                    }

                    String eticketSmsContent = "";
                    // When no free ticket exists, eticketId stays 0 and nothing is queued or
                    // reported.
                    if (eticketId != 0) {
                        try {
                            // The text names the department when the session has one, otherwise
                            // the site if it is known, followed by the ticket serial number.
                            eticketSmsContent = "（活动电子票）您参与的活动：（"
                                    + specialName
                                    + "）"
                                    + (departInfo.length() != 0 ? "（"
                                            + departInfo + "），" : "，")
                                    + (departInfo.length() == 0
                                            && actionSite.length() != 0 ? "活动地点："
                                            + actionSite + "，" : "")
                                    + "票号："
                                    + serialNumber
                                    + "，";

                            int isSignActTime = ConfigUtil
                                    .getConfigNumberByName(libcode,
                                            "isSignActTime");
                            // A hidden-time session omits the time part. Otherwise the activity
                            // time is shown when no sign-in is required or isSignActTime is 1, and
                            // the sign-in time in all other cases.
                            if (isNoSign == 1 || isSignActTime == 1) {
                                eticketSmsContent += (isHiddenTime ? ""
                                        : "活动时间："
                                        + DateUtil
                                                .changeFullNameLinkTimeWeek(
                                                        actStartTime,
                                                        actEndTime) + "，")
                                        + "分配的座位号：" + ticketNumberCode
                                        + "，请准时参加，对号入座，谢谢！" + notifyDesc;
                            } else {
                                eticketSmsContent += (isHiddenTime ? ""
                                        : "签到时间："
                                        + DateUtil
                                                .changeFullNameLinkTimeWeek(
                                                        signStartTime,
                                                        signEndTime) + "，")
                                        + "分配的座位号：" + ticketNumberCode
                                        + "，请准时参加，对号入座，谢谢！" + notifyDesc;

                            }
                            int smsState = 0;

                            // The ticket is assigned to the final id and mobile before the SMS row
                            // is queued with state 0 and sender SYSTEM. A failure in either step
                            // is swallowed, and the registration stays successful.
                            DAOFactory
                                    .getActionEticketDAO()
                                    .update(eticketId, rdid, mobile, 1, now,
                                            isKeep);
                            DAOFactory.getActionEticketDAO()
                                    .createActionSendSms(libcode, rdid, mobile,
                                            eticketSmsContent, smsState,
                                            "SYSTEM", now);
                        } catch (Exception ex) {
                        }

                    }
                    }

                }

            }

            // Modes 2 and 4 queue a plain confirmation SMS after an unaudited success; mode 4 also
            // triggers the WeChat push below.
            if (isRegisterSuccess && (isSendEticket == 2 || isSendEticket == 4)
                    && isNeedAuditing == 0) {
                try {
                    int isSignActTime = ConfigUtil.getConfigNumberByName(
                            libcode, "isSignActTime");
                    String eticketSmsContent = "";
                    eticketSmsContent = "恭喜"
                            + rdName
                            + "，您已成功报名（"
                            + specialName
                            + "）"
                            + (departInfo.length() != 0 ? departInfo + "，"
                                    : "，")
                            + (departInfo.length() == 0
                                    && actionSite.length() != 0 ? "活动地点："
                                    + actionSite + "，" : "")
                            + (isHiddenTime ? "" : "签到时间："
                                    + DateUtil.changeFullNameLinkTimeWeek(
                                            signStartTime, signEndTime) + "，")
                            + "请准时参加，谢谢！" + notifyDesc;
                    if (isNoSign == 1 || isSignActTime == 1) {

                        eticketSmsContent = "恭喜"
                                + rdName
                                + "，您已成功报名（"
                                + specialName
                                + "）"
                                + (departInfo.length() != 0 ? departInfo + "，"
                                        : "，")
                                + (departInfo.length() == 0
                                        && actionSite.length() != 0 ? "活动地点："
                                        + actionSite + "，" : "")
                                + (isHiddenTime ? "" : "活动时间："
                                        + DateUtil.changeFullNameLinkTimeWeek(
                                                actStartTime, actEndTime) + "，")
                                + "请准时参加，谢谢！" + notifyDesc;
                    }
                    // When the activity is flagged for submission-only texts, the SMS just
                    // confirms that the sign-up was submitted.
                    if (specialBean.getIsSmsSubmit() == 1) {
                        eticketSmsContent = "您已提交报名（" + specialName + "）。"
                                + notifyDesc;
                    }

                    int smsState = 0;

                    DAOFactory.getActionEticketDAO()
                            .createActionSendSms(libcode, rdid, mobile,
                                    eticketSmsContent, smsState, "SYSTEM",
                                    now);
                } catch (Exception ex) {
                }

            }

            // Modes 3 and 4 push a WeChat template message even when auditing is required; in that
            // case the text and the state name say the sign-up awaits review.
            if (isRegisterSuccess && (isSendEticket == 3 || isSendEticket == 4)) {
                String notifyName = "恭喜" + rdName + "，您已经报名成功！" + notifyDesc;
                String stateName = "已审核";
                if (isNeedAuditing == 1) {
                    notifyName = "报名登记完成，请等待工作人员审核！" + notifyDesc;
                    stateName = "未审核";
                }
                if (specialBean.getIsSmsSubmit() == 1) {
                    notifyName = "您已提交报名登记！" + notifyDesc;
                }
                try {
                    int smsState = 0;
                    String weixinSendMessageUrl = ConfigUtil.getConfigValue(
                            libcode, "weixinSendMessageUrl");
                    String weixinSendTpId = ConfigUtil.getConfigValue(libcode,
                            "weixinSendTpId");
                    String weixinUploadUrl = ConfigUtil
                            .getConfigValueByName("weixinUploadUrl");
                    String viewUrl = weixinUploadUrl
                            + "/weixin.do?cmd=viewAction&id=" + specialId;

                    try {
                        System.out.println("报名微信推送 weixinSendMessageUrl："
                                + weixinSendMessageUrl);
                        System.out.println("报名微信推送 weixinSendTpId："
                                + weixinSendTpId);
                        System.out.println("报名微信推送 viewUrl：" + viewUrl);

                        if (weixinSendMessageUrl == null) {
                            weixinSendMessageUrl = "";
                        }
                        if (weixinSendTpId == null) {
                            weixinSendTpId = "";
                        }
                        // Unless both a send URL and a template id are configured, only a log line
                        // is printed.
                        if (weixinSendMessageUrl.length() != 0
                                && weixinSendTpId.length() != 0) {
                            String remark = "";
                            // Double quotes in these values are replaced by typographic quotes,
                            // because the JSON is built by concatenation and a plain quote would
                            // end the JSON string early. Example: a name written with straight
                            // quotes is sent with curly ones.
                            notifyName = notifyName.replaceAll("\"", "“");
                            rdName = rdName.replaceAll("\"", "“");
                            specialName = specialName.replaceAll("\"", "“");
                            actionSite = actionSite.replaceAll("\"", "“");
                            // The configured URL may hold &amp;. It is turned back into & before
                            // the request is made.
                            weixinSendMessageUrl = weixinSendMessageUrl
                                    .replaceAll("&amp;", "&");

                            // Default template: keyword1 is the activity, keyword2 the library
                            // name looked up from libcode, keyword3 the site and keyword4 the
                            // activity time range. The url links to the activity view page.
                            String contentJson = "{\"datalist\":[{\"rdid\":\""
                                    + rdid
                                    + "\","
                                    + "\"keyValArr\":{\"first\":\""
                                    + notifyName
                                    + "\",\"keyword1\":\""
                                    + specialName
                                    + "\""
                                    + ",\"keyword2\":\""
                                    + CommonUtil.getLibcodeName(libcode)
                                    + "\",\"keyword3\":\""
                                    + actionSite
                                    + "\""
                                    + ",\"keyword4\":\""
                                    + DateUtil.changeFullNameLinkTimeWeek(
                                            actStartTime, actEndTime)
                                    + "\",\"remark\":\""
                                    + remark
                                    + "\"},\"url\":\""
                                    + viewUrl
                                    + "\"}],"
                                    + "\"template_id\":\""
                                    + weixinSendTpId + "\"" + "}";

                            // For the library name tested here, the template carries five
                            // keywords: reader name, activity, time, site and audit state.
                            if (libraryName.equals("YXQLIB")) {
                                contentJson = "{\"datalist\":[{\"rdid\":\""
                                        + rdid
                                        + "\","
                                        + "\"keyValArr\":{\"first\":\""
                                        + notifyName
                                        + "\",\"keyword1\":\""
                                        + rdName
                                        + "\""
                                        + ",\"keyword2\":\""
                                        + specialName
                                        + "\",\"keyword3\":\""
                                        + DateUtil.changeFullNameLinkTimeWeek(
                                                actStartTime, actEndTime)
                                        + "\""
                                        + ",\"keyword4\":\""
                                        + actionSite
                                        + "\",\"keyword5\":\""
                                        + stateName
                                        + "\",\"remark\":\""
                                        + remark
                                        + "\"},\"url\":\""
                                        + viewUrl
                                        + "\"}],"
                                        + "\"template_id\":\""
                                        + weixinSendTpId + "\"" + "}";

                            }

                            System.out
                                    .println("报名微信推送 rdid：" + rdid
                                            + "，contentJson:" + contentJson);

                            String returnJson = HttpClientUtil
                                    .httpClientWeixinParam(
                                            weixinSendMessageUrl, contentJson);
                            System.out
                                    .println("报名微信推送 rdid：" + rdid
                                            + "，returnJson:" + returnJson);

                            try {
                                // Success is recognised by the substring "errmsg":"ok" in the
                                // returned JSON. The push is recorded either way, with state 1
                                // only on success.
                                if (returnJson.indexOf("\"errmsg\":\"ok\"") != -1) {
                                    smsState = 1;
                                }

                                DAOFactory
                                        .getActionEticketDAO()
                                        .createActionSendWeixin(libcode, rdid,
                                                mobile, contentJson, smsState,
                                                "SYSTEM", now, contentJson);
                            } catch (Exception ex) {
                            }
                        } else {
                            System.out.println("报名微信推送 微信催送接入参数没有正确设置!");
                        }
                    } catch (Exception ex4) {

                    }
                } catch (Exception ex) {
                    System.out.println("报名微信推送 exception:" + ex);
                }
            }

        } catch (Exception ex) {
            // Any exception in the validation, insert or notification steps becomes the message,
            // prefixed with the exception text, and clears the state.
            message = "异常：" + ex;
            messageBean.setState(false);
        }

        // When the activity requires no sign-in, points change immediately after success instead
        // of at attendance processing. actScores is applied with a reward text, or with a cost
        // text when scoreType is 0. Example: actScores -10 with scoreType 0 records a cost of -10
        // against the final id.
        if (isRegisterSuccess && isNotSign == 1 && actScores != 0) {
            String content = "活动报名奖励积分：" + actScores + "，活动名称：" + specialName;
            if (scoreType == 0) {
                content = "活动报名消费积分：" + actScores + "，活动名称：" + specialName;
            }
            SystemUtil.changeRdscore(rdid, actScores, libcode, specialId,
                    content, rdid, clientIp);
        }

        // Group activities return the id of the created row, found by id, activity and session. 0
        // is set when the row cannot be found.
        if (messageBean.getState() && isGroupAction == 1) {
            int readerActionId = 0;
            try {
                String limit = "rdid = '" + escapeSql(rdid) + "' AND special_id = "
                        + specialId + " AND date_id = " + dateId + "";
                ReaderActionBean readerActionBean = DAOFactory
                        .getReaderActionDAO().getReaderActionBeanByLimit(limit);
                readerActionId = readerActionBean.getId();
            } catch (Exception ex) {

            }

            messageBean.setReaderActionId(readerActionId);
        }
        if (messageBean.getState() && isLoginShop == 1) {
            ConfigUtil.getConfigValue(libcode, "shopApiUrl");
            ConfigUtil.getConfigValue(libcode, "shopApiUnitcode");
        }
        // For the library name tested here, a successful sign-up is mirrored through
        // ActionUtil.syncIRMS with the activity date and a start-end time text.
        if (libraryName.equals("hnlib") && messageBean.getState()) {

            ActionUtil.syncIRMS(rdid, actionSite, hnlibActionDate,
                    hnlibActionStartTime + "-" + hnlibActionEndTime);
        }

        // isProxy is still 1 only for a real proxy, since a matching certificate reset it earlier.
        // After success, an identity already stored for the caller is updated with the latest name
        // and mobile. A new identity is added only below the cap: with four stored a fifth is
        // added, and with five stored it is not.
        if (isProxy == 1 && proxyIdentity.length() == 18) { // 代理报名成功后，记录被代理人姓名、身份证号、手机号信息
            if (messageBean.getState()) {
                System.out.println("proxyRdname:" + proxyRdname);
                System.out.println("proxyMobile:" + proxyMobile);
                try {
                    Collection actionProxyHistoryBeans = DAOFactory
                            .getReaderActionDAO().getActionProxyHistoryBeans(
                                    proxyRdid);
                    if (!rdcertify.equals(proxyIdentity)) {
                        try {
                            DAOFactory.getReaderActionDAO()
                                    .getActionProxyHistoryBean(proxyRdid,
                                            proxyIdentity);
                            DAOFactory.getReaderActionDAO().updateProxyHistory(
                                    proxyRdid, proxyIdentity, proxyRdname,
                                    proxyMobile);
                        } catch (ObjectNotFoundException ex3) { // 找不到身份证记录，给读者做一记录，方便下次代理
                            if (actionProxyHistoryBeans.size() < 5) { // 最多保存5条代理记录
                                DAOFactory.getReaderActionDAO()
                                        .createProxyHistory(proxyRdid,
                                                proxyIdentity, proxyRdname,
                                                proxyMobile);
                            }

                        }
                    }

                } catch (Exception ex2) {
                }

            }
        }

        // The final message always replaces the bean's content, and enterForNumber stays 0 unless
        // a row was inserted. The name and mobile reported are the final values, after guest
        // substitution.
        messageBean.setEnterForNumber(enterForNumber);
        messageBean.setContent(message);
        messageBean.setSpecialName(specialName);
        messageBean.setRdName(rdName);
        messageBean.setMobile(mobile);
        return messageBean;
    }

    /**
     * Maps the four bad-attendance codes later, leave, nonArrival and leaveEarly to Chinese
     * labels. Any other code gives an empty string, and a null code throws NullPointerException
     * because equals is called on it.
     */
    public static String getBadAttendanceTypeName(String type) {
        String name = "";
        if (type.equals("later")) {
            name = "活动迟到";
        } else if (type.equals("leave")) {
            name = "活动请假";
        } else if (type.equals("nonArrival")) {
            name = "活动未到";
        } else if (type.equals("leaveEarly")) {
            name = "活动早退";
        }
        return name;
    }

}
