/*
 * Decides whether a reader of a given library may sign up for activities, and rebuilds each
 * reader's yearly bad-credit and blacklist records from counted attendance faults. The two check
 * methods read the library's rule, then the reader's record for the year, and return either a
 * refusal message or an empty string that means the reader is allowed. The two reset methods run
 * one counting pass against the bad-credit rule and then a second against the blacklist rule. Each
 * pass creates, updates or deletes the reader's record for the current year, and deducts score and
 * sends a message only when it creates a record. All database work goes through the DAO from
 * DAOFactory, and the public methods catch the exceptions from that work instead of passing them
 * to callers.
 */
package com.telrivo.util;

import com.telrivo.db.ActionBadCreditBean;
import com.telrivo.db.ActionBadCreditRuleBean;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionReaderBlacklistBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * <p>Title: 信用功能</p>
 */

public class CreditUtil {
    /**
     * The class offers only static methods; the private constructor stops instances from being
     * made.
     */
    private CreditUtil() {
    }

    /**
     * 转义SQL字符串常量中的单引号。
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted SQL literal it is spliced
        // into, e.g. a'b becomes a''b. A null value comes back as null, which string concatenation
        // then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 如果符合信用不良处理，则返回处理信息；如果符合要求，则返回空。
     */
    public static String checkReaderCredit(String libcode, String rdid) {
        // Starts empty so that a disabled rule, a missing record for this year, or any caught
        // exception all return the empty string that callers read as permission to register.
        String creditMessage = "";
        java.sql.Timestamp today = DateUtil.getCurrentCNTimestamp();
        // Only the current year's record is consulted here; unlike checkReaderBlacklist, there is
        // no fallback to the previous year.
        String yearStr = DateUtil.getYearFromTime(today);

        try {
            // If the rule lookup throws, the catch blocks below leave the message empty, so the
            // reader is allowed.
            ActionBadCreditRuleBean creditRuleBean = DAOFactory.getActionCreditDAO()
                    .getActionBadCreditRuleBean(libcode);
            //先判断系统信用不良功能是否开启，如果没有开启，就直接返回空值
            if (creditRuleBean.getState() == 1) {
                // Any record for this year blocks the reader. There is no end date to compare, so
                // the block lasts until a reset method deletes the record.
                ActionBadCreditBean creditBean = DAOFactory.getActionCreditDAO().
                        getActionBadCreditBeanByYear(libcode, rdid, yearStr);
                creditMessage = creditBean.getCreditContent();
                // A null content becomes an empty string so that trim() cannot fail; the message
                // then shows empty parentheses.
                if (creditMessage == null)
                    creditMessage = "";
                creditMessage = creditMessage.trim();
                creditMessage = "对不起，您有信用不良记录（" + creditMessage + "），不允许报名登记！";
            }
        } catch (ObjectNotFoundException eofe) {
            //即使有这个异常，也不记到异常日志中
        } catch (Exception e) {
        }
        return (creditMessage);
    }

    /**
     * 如果符合黑名单没有被列入，则返回空；如果还处于被列入黑名单中，则返回处理信息。
     */
    public static String checkReaderBlacklist(String libcode, String rdid) {
        // Empty means allowed, as in checkReaderCredit; it is also what comes back when the rule
        // is off or any lookup throws.
        String blacklistMessage = "";
        java.sql.Timestamp today = DateUtil.getCurrentCNTimestamp();
        String yearStr = DateUtil.getYearFromTime(today);

        try {
            ActionBlacklistRuleBean blacklistRuleBean = DAOFactory.getActionCreditDAO()
                    .getActionBlacklistRuleBean(libcode);
            //先判断系统限制黑名单功能是否开启，如果没有开启，就直接返回空值
            if (blacklistRuleBean.getState() == 1) {
                // The lookup is keyed by the current year taken from today. When this year has no
                // record, last year's record is checked instead, since its freeze may run into
                // this year.
                ActionReaderBlacklistBean blacklistBean;
                try {
                    blacklistBean = DAOFactory.getActionCreditDAO().
                            getActionReaderBlacklistBeanByYear(libcode, rdid, yearStr);
                } catch (ObjectNotFoundException notFound) {
                    // If last year's record is also missing, this second ObjectNotFoundException
                    // is not caught here and reaches the outer handler, so the method returns an
                    // empty string. A year string that cannot be parsed raises
                    // NumberFormatException, which the generic handler catches with the same
                    // result.
                    blacklistBean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBeanByYear(
                            libcode, rdid, String.valueOf(Integer.parseInt(yearStr) - 1));
                }
                // The raw content is held here and is replaced below by either the full refusal
                // text or the empty string, depending on the date comparison.
                blacklistMessage = blacklistBean.getBlacklistContent();
                java.sql.Timestamp freezeEndDate = blacklistBean.getFreezeEndDate();
                // Both dates go through the same DateUtil.formatDate call so that the comparison
                // works on two strings of one format.
                String freezeEndDateStr = DateUtil.formatDate(freezeEndDate);
                String todayStr = DateUtil.formatDate(today);
                int retValue = DateUtil.comparisonDateStr(todayStr, freezeEndDateStr);
                // A result of zero or less from comparing today with the end date keeps the reader
                // blocked and reports the freeze end date. A positive result clears the message,
                // so that record no longer blocks, whichever year it came from.
                if (retValue <= 0) {
                    if (blacklistMessage == null)
                        blacklistMessage = "";
                    blacklistMessage = blacklistMessage.trim();
                    blacklistMessage = "对不起，您已经被列入黑名单记录（" + blacklistMessage + "），截止日期："
                            + freezeEndDateStr + "，不允许报名登记！";
                } else {
                    blacklistMessage = "";
                }
            }
        } catch (ObjectNotFoundException eofe) {
            //即使有这个异常，也不记到异常日志中
        } catch (Exception e) {
        }
        return (blacklistMessage);
    }

    /**
     * Re-evaluates every reader returned by getRdidsByYearBadAttendance for the library, first
     * against the bad-credit rule and then against the blacklist rule. Each pass counts this
     * year's attendance faults by type, decides whether any enabled threshold is reached, and then
     * brings the reader's yearly record into line with that result.
     */
    public static void resetReaderCredit(String libcode) {
        // now stamps created records, messages and score changes and is the base date for the
        // freeze end date; the separate today values below only supply the year.
        java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();

        try {
            // The thresholds are read before the state check, so if the rule lookup fails, the
            // whole bad-credit pass is skipped and control moves on to the blacklist pass, which
            // has its own try block.
            ActionBadCreditRuleBean creditRuleBean = DAOFactory.getActionCreditDAO()
                    .getActionBadCreditRuleBean(libcode);
            int yearLaterNum = creditRuleBean.getYearLaterNum();
            int yearLeaveNum = creditRuleBean.getYearLeaveNum();
            int yearNonArrivalNum = creditRuleBean.getYearNonArrivalNum();
            int yearLeaveEarlyNum = creditRuleBean.getYearLeaveEarlyNum();
            // yearDeductScore is the score taken away once, when a bad-credit record is first
            // created; a value of zero or less means no deduction and no message.
            int yearDeductScore = creditRuleBean.getYearDeductScore();

            //先判断系统信用不良功能是否开启，如果没有开启，就不处理
            if (creditRuleBean.getState() == 1) {
                Timestamp today = DateUtil.getCurrentCNTimestamp();
                String yearStr = DateUtil.getYearFromTime(today);

                // Only readers in this vector are processed; a reader outside it keeps any
                // existing record untouched by this method.
                Vector rdidV = DAOFactory.getActionCreditDAO().
                        getRdidsByYearBadAttendance(libcode);
                // Any exception other than ObjectNotFoundException inside this loop leaves it
                // through the outer catch, so readers later in the vector are not processed in
                // that run.
                for (int i = 0; i < rdidV.size(); i++) {
                    String rdid = (String) rdidV.get(i);
                    // Counters and content restart for each reader, so one reader's results never
                    // carry into the next.
                    int rdidLaterNum = 0;
                    int rdidLeaveNum = 0;
                    int rdidNonArrivalNum = 0;
                    int rdidLeaveEarlyNum = 0;
                    boolean isFind = false;
                    String creditContent = "";
                    // A threshold of zero disables that fault type: it is not queried and cannot
                    // set isFind. Otherwise isFind becomes true once the count reaches the
                    // threshold, and any nonzero count is written into the content even below its
                    // threshold. Example: thresholds later=3, leave=0, nonArrival=2 with counts
                    // later=1, nonArrival=2 give isFind true and content 迟到次数：1，未到次数：2.
                    if (yearLaterNum != 0) {
                        // Counts rows for this library and reader whose create_time falls in the
                        // current year and whose type is later; libcode and rdid are
                        // quote-escaped, and yearStr comes from DateUtil.
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'later'";
                        rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLaterNum >= yearLaterNum)
                            isFind = true;
                        if (rdidLaterNum > 0)
                            creditContent += "迟到次数：" + rdidLaterNum;
                    }
                    if (yearLeaveNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'leave'";
                        rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLeaveNum >= yearLeaveNum)
                            isFind = true;
                        // The Chinese comma is added only when earlier text exists, so the content
                        // never starts with a separator.
                        if (rdidLeaveNum > 0)
                            creditContent += (creditContent.length() == 0 ? "" : "，") +
                                    "请假次数：" + rdidLeaveNum;
                    }
                    if (yearNonArrivalNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'nonArrival'";
                        rdidNonArrivalNum = DAOFactory.getActionCreditDAO().
                                getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidNonArrivalNum >= yearNonArrivalNum)
                            isFind = true;
                        if (rdidNonArrivalNum > 0)
                            creditContent += (creditContent.length() == 0 ? "" : "，") +
                                    "未到次数：" + rdidNonArrivalNum;
                    }
                    if (yearLeaveEarlyNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'leaveEarly'";
                        rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().
                                getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLeaveEarlyNum >= yearLeaveEarlyNum)
                            isFind = true;
                        if (rdidLeaveEarlyNum > 0)
                            creditContent += (creditContent.length() == 0 ? "" : "，") +
                                    "早退次数：" + rdidLeaveEarlyNum;
                    }
                    // An existing record for the year is updated or deleted according to isFind;
                    // when none exists, ObjectNotFoundException sends control to the creation
                    // branch below.
                    try {
                        ActionBadCreditBean actionBadCreditBean = DAOFactory.getActionCreditDAO().
                                getActionBadCreditBeanByYear(libcode, rdid, yearStr);
                        if (isFind) {
                            // Only the content text is passed, so the record keeps its creation
                            // time and no score is deducted again on this path.
                            DAOFactory.getActionCreditDAO().
                                    updateBadCredit(actionBadCreditBean.getId(), creditContent);
                        }
                        else {
                            // Deleting when no threshold is met lets a reader leave the bad-credit
                            // state once their counts or the rule's thresholds no longer meet any
                            // limit.
                            DAOFactory.getActionCreditDAO().deleteBadCredit(actionBadCreditBean.getId());
                        }
                    }
                    catch (ObjectNotFoundException eofe) {
                        String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
                        if (isFind) {
                            // Score is deducted only on this creation path, not on update, so
                            // running the reset again for a reader who already has a record does
                            // not deduct a second time.
                            DAOFactory.getActionCreditDAO().createBadCredit(libcode, 0, rdid,
                                    identityCard, creditContent, now);
                            if (yearDeductScore > 0) {
                                // The change is passed as a negative number, e.g. a
                                // yearDeductScore of 5 passes -5, and the message shows the same
                                // -5.
                                SystemUtil.changeRdscore(rdid, -yearDeductScore, libcode, 0,
                                                         "记录活动考勤不良信用", "SYSTEM",
                                                         "127.0.0.1");
                                String messageContent =
                                        "记录活动考勤不良信用， 积分：" +
                                        (-yearDeductScore);
                                SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {}

        try {
            // Mirrors the bad-credit pass with the blacklist rule's own thresholds and score, and
            // adds limitDay for the freeze end date that checkReaderBlacklist later compares with
            // today.
            ActionBlacklistRuleBean blacklistBean = DAOFactory.
                                                    getActionCreditDAO().
                                                    getActionBlacklistRuleBean(libcode);
            int yearLaterNum = blacklistBean.getYearLaterNum();
            int yearLeaveNum = blacklistBean.getYearLeaveNum();
            int yearNonArrivalNum = blacklistBean.getYearNonArrivalNum();
            int yearLeaveEarlyNum = blacklistBean.getYearLeaveEarlyNum();
            int deductScore = blacklistBean.getYearDeductScore();
            // limitDay sets how far from today the freeze end date lies and is also stored with
            // the created record.
            int limitDay = blacklistBean.getYearLimitDay();

            //先判断系统限制黑名单功能是否开启，如果没有开启，就不处理
            if (blacklistBean.getState() == 1) {
                Timestamp today = DateUtil.getCurrentCNTimestamp();
                String yearStr = DateUtil.getYearFromTime(today);

                Vector rdidV = DAOFactory.getActionCreditDAO().
                                    getRdidsByYearBadAttendance(libcode);
                // As in the first pass, an unexpected exception in this loop ends the pass for all
                // remaining readers.
                for (int i = 0; i < rdidV.size(); i++) {
                    String rdid = (String) rdidV.get(i);
                    int rdidLaterNum = 0;
                    int rdidLeaveNum = 0;
                    int rdidNonArrivalNum = 0;
                    int rdidLeaveEarlyNum = 0;
                    boolean isFind = false;
                    String blacklistContent = "";

                    // Same per-type rule as the bad-credit pass: zero disables a type, reaching
                    // the threshold sets isFind, and nonzero counts go into the text.
                    if (yearLaterNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'later'";
                        rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLaterNum >= yearLaterNum)
                            isFind = true;
                        if (rdidLaterNum > 0)
                            blacklistContent += "迟到次数：" + rdidLaterNum;
                    }
                    if (yearLeaveNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'leave'";
                        rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLeaveNum >= yearLeaveNum)
                            isFind = true;
                        if (rdidLeaveNum > 0)
                            blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                    "请假次数：" + rdidLeaveNum;
                    }
                    if (yearNonArrivalNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'nonArrival'";
                        rdidNonArrivalNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidNonArrivalNum >= yearNonArrivalNum)
                            isFind = true;
                        if (rdidNonArrivalNum > 0)
                            blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                    "未到次数：" + rdidNonArrivalNum;
                    }
                    if (yearLeaveEarlyNum != 0) {
                        String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                                "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                                " AND type = 'leaveEarly'";
                        rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().
                                getNumberOfBadAttendanceBeansLimit(laterSql);
                        if (rdidLeaveEarlyNum >= yearLeaveEarlyNum)
                            isFind = true;
                        if (rdidLeaveEarlyNum > 0)
                            blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                    "早退次数：" + rdidLeaveEarlyNum;
                    }
                    try {
                        ActionReaderBlacklistBean actionReaderBlacklistBean =
                                DAOFactory.getActionCreditDAO().getActionReaderBlacklistBeanByYear(libcode,
                                rdid, yearStr);
                        if (isFind) {
                            // updateBlacklist receives only the id and new content, so the freeze
                            // end date and deduct score set at creation are not recomputed here.
                            DAOFactory.getActionCreditDAO().
                                    updateBlacklist(actionReaderBlacklistBean.getId(), blacklistContent);
                        }
                        else {
                            // Removing the record when no threshold is met clears this year's
                            // entry; checkReaderBlacklist may still find last year's record
                            // through its fallback lookup.
                            DAOFactory.getActionCreditDAO().
                                    deleteBlacklist(actionReaderBlacklistBean.getId());
                        }
                    }
                    catch (ObjectNotFoundException eofe) {
                        String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
                        if (isFind) {
                            // The end date is the formatted current date moved by limitDay through
                            // getAddDateString, then fixed at 01:00:00 before conversion to a
                            // Timestamp.
                            String currentDate = DateUtil.formatDate(now);
                            String freezeEndDateStr = DateUtil.getAddDateString(currentDate,
                                    limitDay);
                            Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr + " 01:00:00");
                            // deductScore and limitDay are stored with the record alongside the
                            // content and the computed freeze end date.
                            DAOFactory.getActionCreditDAO().createBlacklist(libcode, 0, rdid,
                                    identityCard, blacklistContent, deductScore, limitDay,
                                    freezeEndDate, now);
                            if (deductScore > 0) {
                                // Score is deducted only when the record is first created; the
                                // message repeats the blacklist content and the negative amount,
                                // e.g. a deductScore of 10 gives 积分：-10.
                                SystemUtil.changeRdscore(rdid, -deductScore, libcode, 0,
                                                         "列入黑名单：" + blacklistContent,
                                                         "SYSTEM", "127.0.0.1");
                                String messageContent = "列入黑名单：" + blacklistContent + "，" +
                                        " 积分：" + (-deductScore);
                                SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Runs the same two passes as resetReaderCredit for one given reader, whether or not
     * getRdidsByYearBadAttendance would list them. Unlike the batch method, removing a record here
     * also writes a system log entry and sends the reader a message about the removal.
     */
    public static void resetReaderCreditByRdid(String libcode, String rdid) {
        java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();

        // A failure in this block skips only the bad-credit pass; the blacklist pass below still
        // runs from its own try block.
        try {
            ActionBadCreditRuleBean creditRuleBean = DAOFactory.getActionCreditDAO()
                    .getActionBadCreditRuleBean(libcode);
            int yearLaterNum = creditRuleBean.getYearLaterNum();
            int yearLeaveNum = creditRuleBean.getYearLeaveNum();
            int yearNonArrivalNum = creditRuleBean.getYearNonArrivalNum();
            int yearLeaveEarlyNum = creditRuleBean.getYearLeaveEarlyNum();
            int yearDeductScore = creditRuleBean.getYearDeductScore();

            //先判断系统信用不良功能是否开启，如果没有开启，就不处理
            if (creditRuleBean.getState() == 1) {
                Timestamp today = DateUtil.getCurrentCNTimestamp();
                String yearStr = DateUtil.getYearFromTime(today);

                // These values live for one call, so the single reader's counts always start from
                // zero.
                int rdidLaterNum = 0;
                int rdidLeaveNum = 0;
                int rdidNonArrivalNum = 0;
                int rdidLeaveEarlyNum = 0;
                boolean isFind = false;
                String creditContent = "";
                // Same per-type rule as the batch method; e.g. a leaveEarly threshold of 2 with 2
                // such rows this year sets isFind and adds 早退次数：2 to the content.
                if (yearLaterNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'later'";
                    rdidLaterNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLaterNum >= yearLaterNum)
                        isFind = true;
                    if (rdidLaterNum > 0)
                        creditContent += "迟到次数：" + rdidLaterNum;
                }
                if (yearLeaveNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'leave'";
                    rdidLeaveNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLeaveNum >= yearLeaveNum)
                        isFind = true;
                    if (rdidLeaveNum > 0)
                        creditContent += (creditContent.length() == 0 ? "" : "，") +
                                "请假次数：" + rdidLeaveNum;
                }
                if (yearNonArrivalNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'nonArrival'";
                    rdidNonArrivalNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidNonArrivalNum >= yearNonArrivalNum)
                        isFind = true;
                    if (rdidNonArrivalNum > 0)
                        creditContent += (creditContent.length() == 0 ? "" : "，") +
                                "未到次数：" + rdidNonArrivalNum;
                }
                if (yearLeaveEarlyNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'leaveEarly'";
                    rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLeaveEarlyNum >= yearLeaveEarlyNum)
                        isFind = true;
                    if (rdidLeaveEarlyNum > 0)
                        creditContent += (creditContent.length() == 0 ? "" : "，") +
                                "早退次数：" + rdidLeaveEarlyNum;
                }
                try {
                    ActionBadCreditBean actionBadCreditBean = DAOFactory.getActionCreditDAO().
                            getActionBadCreditBeanByYear(libcode, rdid, yearStr);
                    // The log text is built from the stored record before any change, so after
                    // deletion it still holds the reader id and the old content.
                    String content = "证号：" + actionBadCreditBean.getRdid() +
                            "，内容：" + actionBadCreditBean.getCreditContent();
                    if (isFind) {
                        DAOFactory.getActionCreditDAO().
                                updateBadCredit(actionBadCreditBean.getId(), creditContent);
                    }
                    else {
                        DAOFactory.getActionCreditDAO().deleteBadCredit(actionBadCreditBean.getId());
                        // The log and message come after the delete call, so a delete that throws
                        // skips both and the outer catch ends this pass.
                        SystemUtil.createSystemLog(libcode, 221, content, "SYSTEM",
                                                   "127.0.0.1", now);
                        SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者不良信用记录", "SYSTEM", now, 0);
                    }
                }
                catch (ObjectNotFoundException eofe) {
                    String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
                    if (isFind) {
                        // As in the batch method, only creation deducts score and sends the
                        // deduction message.
                        DAOFactory.getActionCreditDAO().createBadCredit(libcode, 0, rdid,
                                identityCard, creditContent, now);
                        if (yearDeductScore > 0) {
                            SystemUtil.changeRdscore(rdid, -yearDeductScore, libcode, 0,
                                                     "记录活动考勤不良信用", "SYSTEM",
                                                     "127.0.0.1");
                            String messageContent =
                                    "记录活动考勤不良信用， 积分：" +
                                    (-yearDeductScore);
                            SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
                        }
                    }
                }
            }
        }
        catch (Exception e) {}

        try {
            // The blacklist pass runs even if the bad-credit pass failed, because each has its own
            // try block.
            ActionBlacklistRuleBean blacklistBean = DAOFactory.
                                                    getActionCreditDAO().
                                                    getActionBlacklistRuleBean(libcode);
            int yearLaterNum = blacklistBean.getYearLaterNum();
            int yearLeaveNum = blacklistBean.getYearLeaveNum();
            int yearNonArrivalNum = blacklistBean.getYearNonArrivalNum();
            int yearLeaveEarlyNum = blacklistBean.getYearLeaveEarlyNum();
            int deductScore = blacklistBean.getYearDeductScore();
            int limitDay = blacklistBean.getYearLimitDay();

            //先判断系统限制黑名单功能是否开启，如果没有开启，就不处理
            if (blacklistBean.getState() == 1) {
                Timestamp today = DateUtil.getCurrentCNTimestamp();
                String yearStr = DateUtil.getYearFromTime(today);

                int rdidLaterNum = 0;
                int rdidLeaveNum = 0;
                int rdidNonArrivalNum = 0;
                int rdidLeaveEarlyNum = 0;
                boolean isFind = false;
                String blacklistContent = "";

                if (yearLaterNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'later'";
                    rdidLaterNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLaterNum >= yearLaterNum)
                        isFind = true;
                    if (rdidLaterNum > 0)
                        blacklistContent += "迟到次数：" + rdidLaterNum;
                }
                if (yearLeaveNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'leave'";
                    rdidLeaveNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLeaveNum >= yearLeaveNum)
                        isFind = true;
                    if (rdidLeaveNum > 0)
                        blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                "请假次数：" + rdidLeaveNum;
                }
                if (yearNonArrivalNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'nonArrival'";
                    rdidNonArrivalNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidNonArrivalNum >= yearNonArrivalNum)
                        isFind = true;
                    if (rdidNonArrivalNum > 0)
                        blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                "未到次数：" + rdidNonArrivalNum;
                }
                if (yearLeaveEarlyNum != 0) {
                    String laterSql = "libcode='" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) +
                            "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" +
                            " AND type = 'leaveEarly'";
                    rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().
                            getNumberOfBadAttendanceBeansLimit(laterSql);
                    if (rdidLeaveEarlyNum >= yearLeaveEarlyNum)
                        isFind = true;
                    if (rdidLeaveEarlyNum > 0)
                        blacklistContent += (blacklistContent.length() == 0 ? "" : "，") +
                                "早退次数：" + rdidLeaveEarlyNum;
                }
                // Same three outcomes as the bad-credit branch: update on isFind, delete with log
                // and message otherwise, or create when no record exists this year.
                try {
                    ActionReaderBlacklistBean actionReaderBlacklistBean =
                            DAOFactory.getActionCreditDAO().
                            getActionReaderBlacklistBeanByYear(libcode, rdid, yearStr);
                    // Captured before the update or delete so the log keeps the record's previous
                    // content.
                    String content = "证号：" + actionReaderBlacklistBean.getRdid() +
                            "，内容：" + actionReaderBlacklistBean.getBlacklistContent();
                    if (isFind) {
                        DAOFactory.getActionCreditDAO().updateBlacklist(actionReaderBlacklistBean.
                                getId(), blacklistContent);
                    }
                    else {
                        DAOFactory.getActionCreditDAO().deleteBlacklist(actionReaderBlacklistBean.
                                getId());
                        // The log and message follow the delete, as in the bad-credit branch, but
                        // with the blacklist log code and text.
                        SystemUtil.createSystemLog(libcode, 222, content, "SYSTEM", "127.0.0.1", now);
                        SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者黑名单记录", "SYSTEM", now, 0);
                    }
                }
                catch (ObjectNotFoundException eofe) {
                    String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
                    if (isFind) {
                        // The freeze end date is computed as in the batch method: today's
                        // formatted date moved by limitDay, fixed at 01:00:00.
                        String currentDate = DateUtil.formatDate(now);
                        String freezeEndDateStr = DateUtil.getAddDateString(currentDate,
                                limitDay);
                        Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr +
                                " 01:00:00");
                        DAOFactory.getActionCreditDAO().createBlacklist(libcode, 0, rdid,
                                identityCard, blacklistContent, deductScore, limitDay,
                                freezeEndDate, now);
                        // Score is changed only here at creation, so a later update for the same
                        // year leaves the reader's score alone.
                        if (deductScore > 0) {
                            SystemUtil.changeRdscore(rdid, -deductScore, libcode, 0,
                                                     "列入黑名单：" + blacklistContent,
                                                     "SYSTEM", "127.0.0.1");
                            String messageContent = "列入黑名单：" + blacklistContent + "，" +
                                    " 积分：" + (-deductScore);
                            SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
                        }
                    }
                }
            }
        }
        catch (Exception e) {}

    }
}
