/*
 * Builds count, listing and detail responses about activity records and reader registrations,
 * returned as JSON text or as hand-built XML text. Most methods follow one pattern: build a SQL
 * WHERE fragment as a string, pass it to a DAO from DAOFactory to get a count or a page of beans,
 * replace null bean fields with empty strings, derive totals, then serialise. Every query method
 * swallows exceptions and returns its starting value, so an empty string (or a default flag) means
 * failure. Several read paths raise view counters. cancelReaderAction is the only method that
 * changes registrations.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionLookBackBean;
import com.telrivo.db.ActionParameterBean;
import com.telrivo.db.ActionPrizeRankBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.TmpReaderBean;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ActionSearchUtil {
    /**
     * Private so the class is only used through its static methods and never instantiated.
     */
    private ActionSearchUtil() {
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal: O'Brien becomes
     * O''Brien. A null value is returned as null, and string concatenation then writes it as the
     * four letters null. Every method below calls it on caller text before placing that text
     * between quotes in a filter.
     */
    private static String escapeSqlString(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Counts, for each day of the month, the activities that run on that day, and returns one row
     * per day with the date and the count. The XML and JSON forms are both built in the same loop;
     * contentType only chooses which one is returned. Each day runs one count query, so a 31-day
     * month costs 31 queries. A null libcode or contentType throws inside the try, and the method
     * then returns the empty string.
     */
    public static String getMonthSpecialNumberInfo(String libcode, int year,
            int monthNum, String contentType) {
        String specialNumberInfo = "";

        try {
            // Pads the month to two digits so the dates built below match the zero-padded
            // 'YYYY-MM-DD' text that TO_CHAR produces. Month 3 becomes "03", and 11 stays "11".
            String month = String.valueOf(monthNum);

            if (month.length() == 1) {
                month = "0" + month;
            }

            String dateStr = year + "-" + month + "-01";
            // The loop below runs from 1 up to this value, so it sets how many day rows the
            // response holds.
            int monthDayNum = DateUtil.getMonthDayNumber(dateStr);
            String childCategoryIdsStr = "";

            // A comma-separated list of category ids. When it is empty, the category condition
            // further down is left out and activities of every category are counted.
            childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();

            int dateNumber;
            JSONObject specialJson = new JSONObject();
            JSONArray specialJsonCells = new JSONArray();
            JSONObject jsoncell;

            StringBuffer actionBuffStrBuff = new StringBuffer();
            actionBuffStrBuff.append("<?xml version=\"1.0\" ?>\n");
            actionBuffStrBuff.append("<month>\n");

            // Builds each day as year-MM-DD. Day 7 of month 3 gives the text year-03-07, the same
            // form that the TO_CHAR comparisons below expect.
            for (int i = 1; i <= monthDayNum; i++) {
                String date = String.valueOf(i);

                if (date.length() == 1) {
                    date = "0" + date;
                }

                String currentDate = year + "-" + month + "-" + date;
                // An activity counts for currentDate in one of two ways. If act_type is not 2, the
                // day must fall between its start and end dates, compared as fixed-width
                // 'YYYY-MM-DD' text, which sorts the same way the dates do. If act_type is 2, its
                // id must have a row in action_date_arrange dated that exact day. Rows with state
                // 0, group actions, and publish types other than 0 and 1 are always left out.
                String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND ((act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" +
                    currentDate + "'" +
                    " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" +
                    currentDate +
                    "') OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange" +
                    " WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" +
                    currentDate + "')))";

                // An empty libcode means all libraries. Otherwise the escaped code, in quotes,
                // limits the count to one library.
                if (libcode.length() != 0) {
                    limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
                }

                // The category ids are numbers joined by commas, so they go into the IN list
                // without quotes.
                if (childCategoryIdsStr.length() != 0) {
                    limit += " AND category_id IN (" + childCategoryIdsStr + ")";
                }

                // One COUNT per day. The same number is written into the XML row and into the JSON
                // cell, so both forms always agree.
                dateNumber = DAOFactory.getIntegralActSpecialDAO()
                                       .getNumberOfBeansByLimit(limit);

                actionBuffStrBuff.append("<row>\n");
                actionBuffStrBuff.append("<date>" + currentDate + "</date>\n");
                actionBuffStrBuff.append("<num>" + dateNumber + "</num>\n");
                actionBuffStrBuff.append("</row>\n");
                // Each JSON cell has the shape {"date": currentDate, "num": count}. The cells are
                // collected into the array that is stored under "month" after the loop.
                jsoncell = new JSONObject();
                jsoncell.put("date", currentDate);
                jsoncell.put("num", dateNumber);
                specialJsonCells.add(jsoncell);
            }

            actionBuffStrBuff.append("</month>\n");
            specialJson.put("month", specialJsonCells);

            // Only the exact lowercase text json selects JSON. Any other value, such as xml or
            // JSON, returns the XML document.
            if (contentType.equals("json")) {
                specialNumberInfo = specialJson.toString();
            } else {
                specialNumberInfo = actionBuffStrBuff.toString();
            }
        } catch (Exception ex) {
        }

        // Still the empty string if anything in the try threw, because the catch does nothing.
        return specialNumberInfo;
    }

    /**
     * A JSON-only version of the monthly calendar. Each day carries its count and also lists that
     * day's activities, ordered by start time. The shape is
     * {"month":[{"date","num","actions":[{"id","title","act_time","action_site"}]}]}. Each day
     * runs two queries, so a 30-day month costs 60 queries. Any failure, including a null libcode,
     * gives the empty string.
     */
    public static String getMonthSpecialNumberJsonInfo(String libcode,
            int year, int monthNum) {
        String specialNumberInfo = "";

        try {
            String month = String.valueOf(monthNum);

            // Same zero-padding as in getMonthSpecialNumberInfo, so the built dates match the
            // TO_CHAR text.
            if (month.length() == 1) {
                month = "0" + month;
            }

            String dateStr = year + "-" + month + "-01";
            int monthDayNum = DateUtil.getMonthDayNumber(dateStr);
            String childCategoryIdsStr = "";

            childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();

            int dateNumber;
            JSONObject specialJson = new JSONObject();
            JSONArray specialJsonCells = new JSONArray();
            JSONObject jsoncell;

            StringBuffer actionBuffStrBuff = new StringBuffer();

            Collection specialBeans;

            for (int i = 1; i <= monthDayNum; i++) {
                String date = String.valueOf(i);

                if (date.length() == 1) {
                    date = "0" + date;
                }

                String currentDate = year + "-" + month + "-" + date;
                // This filter is the same as in getMonthSpecialNumberInfo, so for the same inputs
                // the num values of the two methods are equal.
                String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND ((act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" +
                    currentDate + "'" +
                    " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" +
                    currentDate +
                    "') OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange" +
                    " WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" +
                    currentDate + "')))";

                if (libcode.length() != 0) {
                    limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
                }

                if (childCategoryIdsStr.length() != 0) {
                    limit += " AND category_id IN (" + childCategoryIdsStr +
                        ")";
                }

                // The count comes first because the fetch below uses it as its row limit. The
                // actions list therefore holds every match of the day rather than a fixed page
                // size.
                dateNumber = DAOFactory.getIntegralActSpecialDAO()
                                       .getNumberOfBeansByLimit(limit);

                // Rows are fetched from offset 0 and ordered by act_start_time ascending, so each
                // day lists its activities from the earliest start.
                specialBeans = DAOFactory.getIntegralActSpecialDAO()
                                         .getBeansByLimit(0, dateNumber,
                        "act_start_time", "ASC", limit);

                // num is the count from before the fetch. The length of the actions array comes
                // from the fetch itself.
                jsoncell = new JSONObject();
                jsoncell.put("date", currentDate);
                jsoncell.put("num", dateNumber);

                JSONArray specialChildCells = new JSONArray();
                JSONObject childcell;
                IntegralActSpecialBean specialBean;
                Iterator specialIter = specialBeans.iterator();

                while (specialIter.hasNext()) {
                    specialBean = (IntegralActSpecialBean) specialIter.next();
                    childcell = new JSONObject();
                    childcell.put("id", specialBean.getId());
                    childcell.put("title", specialBean.getName());
                    // act_time is the single display text that DateUtil.changeLinkTime builds from
                    // the start and end timestamps.
                    childcell.put("act_time",
                        DateUtil.changeLinkTime(specialBean.getActStartTime(),
                            specialBean.getActEndTime()));
                    // A missing site becomes "" so the JSON always has a string here.
                    childcell.put("action_site",
                        (specialBean.getActionSite() == null)
                        ? "" : specialBean.getActionSite());

                    specialChildCells.add(childcell);
                }

                // The actions array is attached even when it is empty, so every day cell has the
                // same keys.
                jsoncell.put("actions", specialChildCells);
                specialJsonCells.add(jsoncell);
            }

            specialJson.put("month", specialJsonCells);
            specialNumberInfo = specialJson.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * Returns a bare JSON array of at most rows activities whose start date lies between
     * actStartDate and actEndDate, both days included. It is sorted descending by view_count, or
     * by enter_for_num when name is exactly enterForNum. Unlike the calendar methods, it does not
     * filter on is_group_action or publish_type. The two dates are compared as text against
     * 'YYYY-MM-DD', so they must be zero-padded in that form for the range to hold.
     */
    public static String getHotSpecialNumberJsonInfo(String libcode,
            String actStartDate, String actEndDate, int rows, String name) {
        String specialNumberInfo = "";

        try {
            String orderName = "view_count";

            // A null name throws here, and the method then returns the empty string. Any value
            // other than enterForNum keeps the view_count order.
            if (name.equals("enterForNum")) {
                orderName = "enter_for_num";
            }

            Timestamp currentTime = DateUtil.getCurrentCNTimestamp();

            String childCategoryIdsStr = "";

            childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();

            Collection specialBeans;

            // Both bounds include their own day because they are compared with >= and <= against
            // the day part of act_start_time only.
            String limit = "state != 0 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" +
                escapeSqlString(actStartDate) + "' AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" +
                escapeSqlString(actEndDate) + "'";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            if (childCategoryIdsStr.length() != 0) {
                limit += " AND category_id IN (" + childCategoryIdsStr + ")";
            }

            // rows is passed as the page size from offset 0, so rows 10 returns at most the top
            // ten by the chosen column.
            specialBeans = DAOFactory.getIntegralActSpecialDAO()
                                     .getBeansByLimit(0, rows, orderName,
                    "DESC", limit);

            JSONArray specialChildCells = new JSONArray();
            JSONObject childcell;
            IntegralActSpecialBean specialBean;
            Iterator specialIter = specialBeans.iterator();

            while (specialIter.hasNext()) {
                specialBean = (IntegralActSpecialBean) specialIter.next();
                childcell = new JSONObject();
                childcell.put("id", specialBean.getId());
                childcell.put("title", specialBean.getName());
                childcell.put("act_time",
                    DateUtil.changeLinkTime(specialBean.getActStartTime(),
                        specialBean.getActEndTime()));
                childcell.put("action_site",
                    (specialBean.getActionSite() == null) ? ""
                                                          : specialBean.getActionSite());
                // Both counters are always sent, whichever one decided the order.
                childcell.put("view_count", specialBean.getViewCount());
                childcell.put("enter_for_num", specialBean.getEnterForNum());
                specialChildCells.add(childcell);
            }

            // The top-level value is the array itself, with no wrapping object and no total field.
            specialNumberInfo = specialChildCells.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * Counts the reader_action registrations of one library whose register_time falls from
     * startDate 00:00:00 to endDate 23:59:59. Rows with attendance_state 3 or state 2 are left
     * out. The count can be limited to one category, which expands to its child categories when it
     * is a top-level one. Returns {"libcode","name","num"}. Here the libcode condition is always
     * applied, even when libcode is empty.
     */
    public static String getDateSearchEnterForNumber(String libcode,
            int categoryId, String startDate, String endDate) {
        String specialNumberInfo = "";

        try {
            // TO_DATE parses the day strings with the time of day added, so startDate and endDate
            // must be 'YYYY-MM-DD'. Using the first second of the start day and the last second of
            // the end day makes both days fully included.
            String limit = "libcode = '" + escapeSqlString(libcode) +
                "' AND register_time BETWEEN TO_DATE('" + escapeSqlString(startDate) +
                " 00:00:00','YYYY-MM-DD HH24:MI:SS')" + " AND TO_DATE('" +
                escapeSqlString(endDate) + " 23:59:59','YYYY-MM-DD HH24:MI:SS') " +
                "AND attendance_state !=3 AND state != 2";
            int dateNumber;
            JSONObject jsoncell;
            // The label sent when categoryId is 0, or when the category below cannot be loaded.
            String name = "全部分类";

            // categoryId 0 means no category condition. Any other id adds a subquery on
            // integral_act_special.
            if (categoryId != 0) {
                IntegralActCategoryBean categoryBean;
                String childCategoryIds = "";
                String specialLimit = "";

                // Lookup failures are swallowed here. The name then keeps the all-categories
                // label, and the filter falls back to the single category id below.
                try {
                    categoryBean = DAOFactory.getIntegralActCategoryDAO()
                                             .getById(categoryId);
                    name = categoryBean.getName();

                    // Only a top-level category, one whose PId is 0, is expanded to its children.
                    // A child category is matched by its own id.
                    if (categoryBean.getPId() == 0) {
                        //查询其所有的子分类id
                        Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO()
                                                                  .getChildByPId(categoryId);

                        // Joins the child ids with commas and leaves out the comma after the last
                        // one by comparing the running index with size minus 1. Children 4, 7 and
                        // 9 give "4,7,9".
                        int count = 0;
                        Iterator categoryIter = childCategoryBeans.iterator();

                        while (categoryIter.hasNext()) {
                            IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();

                            childCategoryIds += childBean.getId();

                            if (count < (childCategoryBeans.size() - 1)) {
                                childCategoryIds += ",";
                            }

                            count++;
                        }
                    }
                } catch (Exception ex) {
                }

                // With children, only the child ids are matched, so activities filed directly
                // under the parent are not counted. A parent with no children matches its own id.
                if (childCategoryIds.length() != 0) {
                    specialLimit += "category_id IN (" + childCategoryIds + ")";
                } else {
                    specialLimit += "category_id = " + categoryId;
                }

                // Registrations are tied to categories through special_id, so the category
                // condition has to run against the activity table in a subquery.
                limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE " +
                    specialLimit + ")";
            }

            dateNumber = DAOFactory.getReaderActionDAO()
                                   .getNumberOfBeansByLimit(limit);

            jsoncell = new JSONObject();
            jsoncell.put("libcode", libcode);
            jsoncell.put("name", name);
            jsoncell.put("num", dateNumber);

            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * Counts the reader_action rows registered on one day whose attendance_state is neither 0 nor
     * 3 and whose state is not 2. Returns {"name": date, "num": count}. date must be 'YYYY-MM-DD'
     * to equal the TO_CHAR text. An empty libcode counts every library, and a null libcode gives
     * the empty string.
     */
    public static String getDateSignNumber(String libcode, String date) {
        String specialNumberInfo = "";

        try {
            String limit = "TO_CHAR(register_time, 'YYYY-MM-DD') = '" + escapeSqlString(date) +
                "' AND attendance_state NOT IN (0, 3) AND state != 2";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getReaderActionDAO()
                                   .getNumberOfBeansByLimit(limit);
            jsoncell = new JSONObject();
            jsoncell.put("name", date);
            jsoncell.put("num", dateNumber);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * The same count as getDateSignNumber, but grouped by the 'YYYY-MM' mask. month must therefore
     * be a four-digit year, a dash, and a two-digit month for any row to match.
     */
    public static String getMonthSignNumber(String libcode, String month) {
        String specialNumberInfo = "";

        try {
            String limit = "TO_CHAR(register_time, 'YYYY-MM') = '" + escapeSqlString(month) +
                "' AND attendance_state NOT IN (0, 3) AND state != 2";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getReaderActionDAO()
                                   .getNumberOfBeansByLimit(limit);
            jsoncell = new JSONObject();
            jsoncell.put("name", month);
            jsoncell.put("num", dateNumber);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * The same count grouped by the 'YYYY' mask. year must be the four-digit year as text.
     */
    public static String getYearSignNumber(String libcode, String year) {
        String specialNumberInfo = "";

        try {
            String limit = "TO_CHAR(register_time, 'YYYY') = '" + escapeSqlString(year) +
                "' AND attendance_state NOT IN (0, 3) AND state != 2";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getReaderActionDAO()
                                   .getNumberOfBeansByLimit(limit);
            jsoncell = new JSONObject();
            jsoncell.put("name", year);
            jsoncell.put("num", dateNumber);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * The result is the sum of two separate counts. The first counts activities with act_type
     * other than 2 whose start-to-end window covers the date. The second counts rows from the
     * date-arrangement DAO dated that day. The second term counts arrangement rows, not distinct
     * activities. It also has none of the state or group conditions of the first, and neither term
     * filters publish_type. Returns {"name": date, "num": sum}.
     */
    public static String getDateSpecialNumber(String libcode, String date) {
        String specialNumberInfo = "";

        try {
            // The libcode condition is added to the two filters separately, because each count
            // runs on its own DAO.
            String limit = "state != 0 AND is_group_action = 0 AND (act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" +
                escapeSqlString(date) + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" +
                escapeSqlString(date) + "') ";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            String limit2 = "TO_CHAR(action_date, 'YYYY-MM-DD') = '" + escapeSqlString(date) +
                "'";

            if (libcode.length() != 0) {
                limit2 += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            int dateNumber2;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getIntegralActSpecialDAO()
                                   .getNumberOfBeansByLimit(limit);
            // The arrangement count uses only its own date condition and the optional libcode.
            dateNumber2 = DAOFactory.getDateArrangeDAO()
                                    .getNumberOfBeansByLimit(limit2);
            jsoncell = new JSONObject();
            jsoncell.put("name", date);
            jsoncell.put("num", dateNumber + dateNumber2);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * The monthly total. A non-arranged activity counts only in the month its act_start_time falls
     * in, not in every month its window spans. Arrangement rows count by their own action_date
     * month. month must be 'YYYY-MM'.
     */
    public static String getMonthSpecialNumber(String libcode, String month) {
        String specialNumberInfo = "";

        try {
            String limit = "state != 0 AND is_group_action = 0 AND (act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM') = '" +
                escapeSqlString(month) + "') ";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            String limit2 = "TO_CHAR(action_date, 'YYYY-MM') = '" + escapeSqlString(month) + "'";

            if (libcode.length() != 0) {
                limit2 += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            int dateNumber2;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getIntegralActSpecialDAO()
                                   .getNumberOfBeansByLimit(limit);
            dateNumber2 = DAOFactory.getDateArrangeDAO()
                                    .getNumberOfBeansByLimit(limit2);
            jsoncell = new JSONObject();
            jsoncell.put("name", month);
            jsoncell.put("num", dateNumber + dateNumber2);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * The yearly total, built like the monthly one with the 'YYYY' mask: activities by the year
     * they start, plus arrangement rows by their year.
     */
    public static String getYearSpecialNumber(String libcode, String year) {
        String specialNumberInfo = "";

        try {
            String limit = "state != 0 AND is_group_action = 0 AND (act_type != 2 AND TO_CHAR(act_start_time, 'YYYY') = '" +
                escapeSqlString(year) + "') ";

            if (libcode.length() != 0) {
                limit += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            String limit2 = "TO_CHAR(action_date, 'YYYY') = '" + escapeSqlString(year) + "'";

            if (libcode.length() != 0) {
                limit2 += " AND libcode = '" + escapeSqlString(libcode) + "'";
            }

            int dateNumber;
            int dateNumber2;
            JSONObject jsoncell;
            dateNumber = DAOFactory.getIntegralActSpecialDAO()
                                   .getNumberOfBeansByLimit(limit);
            dateNumber2 = DAOFactory.getDateArrangeDAO()
                                    .getNumberOfBeansByLimit(limit2);
            jsoncell = new JSONObject();
            jsoncell.put("name", year);
            jsoncell.put("num", dateNumber + dateNumber2);
            specialNumberInfo = jsoncell.toString();
        } catch (Exception ex) {
        }

        return specialNumberInfo;
    }

    /**
     * Pages through the activities that match searchLimit, newest start first, and adds up to five
     * replay video links taken from each activity's look-back record. searchLimit is used word for
     * word as the WHERE fragment, so the caller is responsible for its quoting. Reading has side
     * effects: every listed activity's view_count goes up, and so does the view count of every
     * look-back record that was read. The header fields go into both formats, but rows are only
     * added to the one that contentType selects.
     */
    public static String getLookBackSpecialInfo(int offset, int rows,
            String searchLimit, String basePath, String contentType) {
        String spcialInfo = "";

        try {
            int totalBeans = DAOFactory.getIntegralActSpecialDAO()
                                       .getNumberOfBeansByLimit(searchLimit);

            // An offset past the total resets to the first page instead of returning an empty
            // page. With 25 matches, offset 40 becomes 0, while offset 25 is kept.
            if (offset > totalBeans) {
                offset = 0;
            }

            Collection specialBeans = DAOFactory.getIntegralActSpecialDAO()
                                                .getBeansByLimit(offset, rows,
                    "act_start_time", "DESC", searchLimit);

            JSONObject specialJson = new JSONObject();
            specialJson.put("total", totalBeans);
            specialJson.put("offset", offset);
            specialJson.put("row", rows);

            JSONArray specialJsonCells = new JSONArray();
            StringBuffer actionBuff = new StringBuffer();
            actionBuff.append("<?xml version=\"1.0\" ?>\n");
            actionBuff.append("<action>\n");
            actionBuff.append("<offset>" + offset + "</offset>\n");
            actionBuff.append("<row>" + rows + "</row>\n");
            actionBuff.append("<total>" + totalBeans + "</total>\n");
            actionBuff.append("<actions>\n");

            Iterator specialIter = specialBeans.iterator();
            IntegralActSpecialBean specialBean;

            while (specialIter.hasNext()) {
                specialBean = (IntegralActSpecialBean) specialIter.next();

                String playBillPic = specialBean.getPlaybillPic();
                String actionSite = specialBean.getActionSite();
                String playbillPicTag = specialBean.getPlaybillPicTag();

                ActionLookBackBean lookBackBean;

                String vodUrl1 = "";
                String vodUrl2 = "";
                String vodUrl3 = "";
                String vodUrl4 = "";
                String vodUrl5 = "";

                // The per-library prefix that is put in front of each video name read below.
                String vodServerUrl = CommonUtil.getVodServerUrl(specialBean.getLibcode());

                // If the look-back record is missing, or any step here fails, all five links stay
                // empty and the record's view count is not raised. The activity is still listed.
                try {
                    lookBackBean = DAOFactory.getActionRemarkDAO()
                                             .getActionLookBackBeanBySpecial(specialBean.getId());

                    vodUrl1 = lookBackBean.getName1();
                    vodUrl2 = lookBackBean.getName2();
                    vodUrl3 = lookBackBean.getName3();
                    vodUrl4 = lookBackBean.getName4();
                    vodUrl5 = lookBackBean.getName5();

                    if (vodUrl1 == null) {
                        vodUrl1 = "";
                    }

                    if (vodUrl2 == null) {
                        vodUrl2 = "";
                    }

                    if (vodUrl3 == null) {
                        vodUrl3 = "";
                    }

                    if (vodUrl4 == null) {
                        vodUrl4 = "";
                    }

                    if (vodUrl5 == null) {
                        vodUrl5 = "";
                    }

                    // Trimming makes a name that is only spaces count as absent in the length
                    // checks that follow.
                    vodUrl1 = vodUrl1.trim();
                    vodUrl2 = vodUrl2.trim();
                    vodUrl3 = vodUrl3.trim();
                    vodUrl4 = vodUrl4.trim();
                    vodUrl5 = vodUrl5.trim();

                    // Only names that are not empty get the server prefix, so an absent video
                    // stays "" rather than becoming a bare server URL. The name " a.mp4 " becomes
                    // vodServerUrl followed by a.mp4.
                    if (vodUrl1.length() != 0) {
                        vodUrl1 = vodServerUrl + vodUrl1;
                    }

                    if (vodUrl2.length() != 0) {
                        vodUrl2 = vodServerUrl + vodUrl2;
                    }

                    if (vodUrl3.length() != 0) {
                        vodUrl3 = vodServerUrl + vodUrl3;
                    }

                    if (vodUrl4.length() != 0) {
                        vodUrl4 = vodServerUrl + vodUrl4;
                    }

                    if (vodUrl5.length() != 0) {
                        vodUrl5 = vodServerUrl + vodUrl5;
                    }

                    // Runs only after all five links are built, so a failure while building them
                    // also skips this count.
                    DAOFactory.getActionRemarkDAO()
                              .increaseViewCount(lookBackBean.getId());
                } catch (Exception ex2) {
                }

                if (actionSite == null) {
                    actionSite = "";
                }

                if (playBillPic == null) {
                    playBillPic = "";
                }

                if (playbillPicTag == null) {
                    playbillPicTag = "";
                }

                // A stored picture name becomes basePath + "/action/presentpic/" + name. An empty
                // name stays empty instead of pointing at the folder.
                if (playBillPic.length() != 0) {
                    playBillPic = basePath + "/action/presentpic/" + playBillPic;
                }

                if (contentType.equals("json")) {
                    JSONObject jsoncell = new JSONObject();
                    jsoncell.put("id", specialBean.getId());
                    jsoncell.put("title", specialBean.getName());
                    jsoncell.put("libcode", specialBean.getLibcode());
                    jsoncell.put("library_name",
                        CommonUtil.getLibcodeName(specialBean.getLibcode()));
                    jsoncell.put("act_type", specialBean.getActType());
                    jsoncell.put("act_start_time",
                        DateUtil.formatWatchTime(specialBean.getActStartTime()));
                    jsoncell.put("act_end_time",
                        DateUtil.formatWatchTime(specialBean.getActEndTime()));
                    jsoncell.put("enter_for_limit_num",
                        specialBean.getEnterForLimitNum());

                    int enterForNum = 0;

                    // This is the plain registration count per activity. The carry-number
                    // additions used in getSearchSpecialInfo are not applied here.
                    enterForNum = DAOFactory.getReaderActionDAO()
                                            .getEnterForNumberBySpecialId(specialBean.getId());

                    jsoncell.put("enter_for_num", enterForNum);
                    jsoncell.put("play_bill_pic", playBillPic);
                    jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
                    jsoncell.put("action_site", actionSite);
                    jsoncell.put("view_count", specialBean.getViewCount());
                    jsoncell.put("focus_count", specialBean.getFocusCount());
                    jsoncell.put("commend_count", specialBean.getCommendCount());
                    jsoncell.put("vod_url1", vodUrl1);
                    jsoncell.put("vod_url2", vodUrl2);
                    jsoncell.put("vod_url3", vodUrl3);
                    jsoncell.put("vod_url4", vodUrl4);
                    jsoncell.put("vod_url5", vodUrl5);

                    jsoncell.put("create_time",
                        DateUtil.formatTime(specialBean.getCreateTime()));

                    specialJsonCells.add(jsoncell);

                    // The row is added before the increment, and the increment has its own try, so
                    // a failed update never drops the row or the page.
                    try {
                        DAOFactory.getIntegralActSpecialDAO()
                                  .increaseFieldCount(specialBean.getId(),
                            "view_count");
                    } catch (Exception ex1) {
                    }
                } else {
                    actionBuff.append("<rows>\n");
                    actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
                    // Only the title goes through StringUtil.changeXMLChar. The other text values
                    // are placed between the tags as stored.
                    actionBuff.append("<title>" +
                        StringUtil.changeXMLChar(specialBean.getName()) +
                        "</title>\n");
                    actionBuff.append("<libcode>" + specialBean.getLibcode() +
                        "</libcode>\n");
                    actionBuff.append("<library_name>" +
                        CommonUtil.getLibcodeName(specialBean.getLibcode()) +
                        "</library_name>\n");
                    actionBuff.append("<act_type>" + specialBean.getActType() +
                        "</act_type>\n");
                    actionBuff.append("<act_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getActStartTime()) +
                        "</act_start_time>\n");
                    actionBuff.append("<act_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getActEndTime()) +
                        "</act_end_time>\n");
                    actionBuff.append("<enter_for_limit_num>" +
                        specialBean.getEnterForLimitNum() +
                        "</enter_for_limit_num>\n");

                    int enterForNum = 0;

                    enterForNum = DAOFactory.getReaderActionDAO()
                                            .getEnterForNumberBySpecialId(specialBean.getId());

                    actionBuff.append("<enter_for_num>" + enterForNum +
                        "</enter_for_num>\n");
                    actionBuff.append("<play_bill_pic>" + playBillPic +
                        "</play_bill_pic>\n");
                    actionBuff.append("<action_site>" + actionSite +
                        "</action_site>\n");
                    actionBuff.append("<view_count>" +
                        specialBean.getViewCount() + "</view_count>\n");
                    actionBuff.append("<focus_count>" +
                        specialBean.getFocusCount() + "</focus_count>\n");
                    actionBuff.append("<commend_count>" +
                        specialBean.getCommendCount() + "</commend_count>\n");
                    actionBuff.append("<vod_url1>" + vodUrl1 + "</vod_url1>\n");
                    actionBuff.append("<vod_url2>" + vodUrl2 + "</vod_url2>\n");
                    actionBuff.append("<vod_url3>" + vodUrl3 + "</vod_url3>\n");
                    actionBuff.append("<vod_url4>" + vodUrl4 + "</vod_url4>\n");
                    actionBuff.append("<vod_url5>" + vodUrl5 + "</vod_url5>\n");
                    actionBuff.append("<create_time>" +
                        DateUtil.formatTime(specialBean.getCreateTime()) +
                        "</create_time>\n");
                    actionBuff.append("</rows>\n");

                    // Same per-row view_count increment as in the JSON branch, so both formats
                    // have the same side effect.
                    try {
                        DAOFactory.getIntegralActSpecialDAO()
                                  .increaseFieldCount(specialBean.getId(),
                            "view_count");
                    } catch (Exception ex1) {
                    }
                }
            }

            actionBuff.append("</actions>\n");
            actionBuff.append("</action>\n");
            specialJson.put("actions", specialJsonCells);

            // Both builders have their header already filled in. Only the one that received the
            // rows is returned.
            if (contentType.equals("json")) {
                spcialInfo = specialJson.toString();
            } else {
                spcialInfo = actionBuff.toString();
            }
        } catch (Exception ex) {
        }

        return spcialInfo;
    }

    /**
     * The detail view of one activity with its look-back record. It has the same fields as a row
     * of getLookBackSpecialInfo, plus the record's content, which the XML form wraps in CDATA. If
     * the activity or the look-back fetch throws, the whole call returns the empty string, because
     * both fetches are outside the inner try. If the look-back fetch returns null instead, the
     * inner try fails at the first getter and the links and content stay empty. Each call raises
     * the activity's view_count.
     */
    public static String getViewLookBackSpecialInfo(int specialId,
            String basePath, String contentType) {
        String spcialInfo = "";

        try {
            IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO()
                                                           .getBean(specialId);

            ActionLookBackBean lookBackBean = DAOFactory.getActionRemarkDAO()
                                                        .getActionLookBackBeanBySpecial(specialId);

            JSONObject specialJson = new JSONObject();

            StringBuffer actionBuff = new StringBuffer();
            actionBuff.append("<?xml version=\"1.0\" ?>\n");
            actionBuff.append("<action>\n");

            String playBillPic = specialBean.getPlaybillPic();
            String actionSite = specialBean.getActionSite();
            String playbillPicTag = specialBean.getPlaybillPicTag();

            String vodUrl1 = "";
            String vodUrl2 = "";
            String vodUrl3 = "";
            String vodUrl4 = "";
            String vodUrl5 = "";
            String content = "";

            String vodServerUrl = CommonUtil.getVodServerUrl(specialBean.getLibcode());

            // Any failure here leaves the links and content as empty strings and skips the
            // look-back view count. The activity fields are still returned.
            try {
                vodUrl1 = lookBackBean.getName1();
                vodUrl2 = lookBackBean.getName2();
                vodUrl3 = lookBackBean.getName3();
                vodUrl4 = lookBackBean.getName4();
                vodUrl5 = lookBackBean.getName5();
                content = lookBackBean.getContent();

                if (vodUrl1 == null) {
                    vodUrl1 = "";
                }

                if (vodUrl2 == null) {
                    vodUrl2 = "";
                }

                if (vodUrl3 == null) {
                    vodUrl3 = "";
                }

                if (vodUrl4 == null) {
                    vodUrl4 = "";
                }

                if (vodUrl5 == null) {
                    vodUrl5 = "";
                }

                // Content is only null-checked, not trimmed, so its whitespace reaches the
                // response unchanged.
                if (content == null) {
                    content = "";
                }

                vodUrl1 = vodUrl1.trim();
                vodUrl2 = vodUrl2.trim();
                vodUrl3 = vodUrl3.trim();
                vodUrl4 = vodUrl4.trim();
                vodUrl5 = vodUrl5.trim();

                // Same prefix rule as in the list view: only non-empty names are joined to
                // vodServerUrl.
                if (vodUrl1.length() != 0) {
                    vodUrl1 = vodServerUrl + vodUrl1;
                }

                if (vodUrl2.length() != 0) {
                    vodUrl2 = vodServerUrl + vodUrl2;
                }

                if (vodUrl3.length() != 0) {
                    vodUrl3 = vodServerUrl + vodUrl3;
                }

                if (vodUrl4.length() != 0) {
                    vodUrl4 = vodServerUrl + vodUrl4;
                }

                if (vodUrl5.length() != 0) {
                    vodUrl5 = vodServerUrl + vodUrl5;
                }

                DAOFactory.getActionRemarkDAO()
                          .increaseViewCount(lookBackBean.getId());
            } catch (Exception ex2) {
            }

            if (actionSite == null) {
                actionSite = "";
            }

            if (playBillPic == null) {
                playBillPic = "";
            }

            if (playbillPicTag == null) {
                playbillPicTag = "";
            }

            // The picture gets the same basePath + "/action/presentpic/" form as in the list view,
            // so both views show the same URL.
            if (playBillPic.length() != 0) {
                playBillPic = basePath + "/action/presentpic/" + playBillPic;
            }

            if (contentType.equals("json")) {
                specialJson.put("id", specialBean.getId());
                specialJson.put("title", specialBean.getName());
                specialJson.put("libcode", specialBean.getLibcode());
                specialJson.put("library_name",
                    CommonUtil.getLibcodeName(specialBean.getLibcode()));
                specialJson.put("act_type", specialBean.getActType());
                specialJson.put("act_start_time",
                    DateUtil.formatWatchTime(specialBean.getActStartTime()));
                specialJson.put("act_end_time",
                    DateUtil.formatWatchTime(specialBean.getActEndTime()));
                specialJson.put("enter_for_limit_num",
                    specialBean.getEnterForLimitNum());

                int enterForNum = 0;

                enterForNum = DAOFactory.getReaderActionDAO()
                                        .getEnterForNumberBySpecialId(specialBean.getId());

                specialJson.put("enter_for_num", enterForNum);
                specialJson.put("play_bill_pic", playBillPic);
                specialJson.put("is_submit_age", specialBean.getIsSubmitAge());
                specialJson.put("action_site", actionSite);
                specialJson.put("view_count", specialBean.getViewCount());
                specialJson.put("focus_count", specialBean.getFocusCount());
                specialJson.put("commend_count", specialBean.getCommendCount());
                specialJson.put("vod_url1", vodUrl1);
                specialJson.put("vod_url2", vodUrl2);
                specialJson.put("vod_url3", vodUrl3);
                specialJson.put("vod_url4", vodUrl4);
                specialJson.put("vod_url5", vodUrl5);
                specialJson.put("content", content);

                specialJson.put("create_time",
                    DateUtil.formatTime(specialBean.getCreateTime()));
            } else {
                actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
                actionBuff.append("<title>" +
                    StringUtil.changeXMLChar(specialBean.getName()) +
                    "</title>\n");
                actionBuff.append("<libcode>" + specialBean.getLibcode() +
                    "</libcode>\n");
                actionBuff.append("<library_name>" +
                    CommonUtil.getLibcodeName(specialBean.getLibcode()) +
                    "</library_name>\n");
                actionBuff.append("<act_type>" + specialBean.getActType() +
                    "</act_type>\n");
                actionBuff.append("<act_start_time>" +
                    DateUtil.formatWatchTime(specialBean.getActStartTime()) +
                    "</act_start_time>\n");
                actionBuff.append("<act_end_time>" +
                    DateUtil.formatWatchTime(specialBean.getActEndTime()) +
                    "</act_end_time>\n");
                actionBuff.append("<enter_for_limit_num>" +
                    specialBean.getEnterForLimitNum() +
                    "</enter_for_limit_num>\n");

                int enterForNum = 0;

                enterForNum = DAOFactory.getReaderActionDAO()
                                        .getEnterForNumberBySpecialId(specialBean.getId());

                actionBuff.append("<enter_for_num>" + enterForNum +
                    "</enter_for_num>\n");
                actionBuff.append("<play_bill_pic>" + playBillPic +
                    "</play_bill_pic>\n");
                actionBuff.append("<action_site>" + actionSite +
                    "</action_site>\n");
                actionBuff.append("<view_count>" + specialBean.getViewCount() +
                    "</view_count>\n");
                actionBuff.append("<focus_count>" +
                    specialBean.getFocusCount() + "</focus_count>\n");
                actionBuff.append("<commend_count>" +
                    specialBean.getCommendCount() + "</commend_count>\n");
                actionBuff.append("<vod_url1>" + vodUrl1 + "</vod_url1>\n");
                actionBuff.append("<vod_url2>" + vodUrl2 + "</vod_url2>\n");
                actionBuff.append("<vod_url3>" + vodUrl3 + "</vod_url3>\n");
                actionBuff.append("<vod_url4>" + vodUrl4 + "</vod_url4>\n");
                actionBuff.append("<vod_url5>" + vodUrl5 + "</vod_url5>\n");
                // CDATA lets the content carry markup without escaping each character.
                actionBuff.append("<content><![CDATA[" + content +
                    "]]></content>\n");
                actionBuff.append("<create_time>" +
                    DateUtil.formatTime(specialBean.getCreateTime()) +
                    "</create_time>\n");
            }

            actionBuff.append("</action>\n");

            // Runs after the body is built and inside its own try, so a failed increment still
            // returns the response. The counter is raised in both formats.
            try {
                DAOFactory.getIntegralActSpecialDAO()
                          .increaseFieldCount(specialBean.getId(), "view_count");
            } catch (Exception ex1) {
            }

            if (contentType.equals("json")) {
                spcialInfo = specialJson.toString();
            } else {
                spcialInfo = actionBuff.toString();
            }
        } catch (Exception ex) {
        }

        return spcialInfo;
    }

    /**
     * Pages through the activities that match searchLimit. Each is rendered with its schedule
     * times, score settings, a state name and a registration total that includes carried numbers.
     * The sort depends on state and on the homeSortName config value. Picture paths are relative,
     * /action/presentpic/ plus the name, and basePath is not added. An offset past the total
     * resets to 0, as in the look-back list.
     */
    public static String getSearchSpecialInfo(int offset, int rows, int state,
            String searchLimit, String basePath, String contentType) {
        String spcialInfo = "";

        try {
            int totalBeans = DAOFactory.getIntegralActSpecialDAO()
                                       .getNumberOfBeansByLimit(searchLimit);

            if (offset > totalBeans) {
                offset = 0;
            }

            String sort = "create_time";
            String order = "DESC";
            // A missing config value is treated as "" after the checks below, which keeps the
            // create_time DESC default.
            String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");

            if (webPublishSortName == null) {
                webPublishSortName = "";
            }

            webPublishSortName = webPublishSortName.trim();

            // When homeSortName is actStartTime and state is 1, sort becomes act_start_time and
            // order becomes ASC. The next step then makes it "is_show_top DESC, act_start_time".
            if ((state == 1) && webPublishSortName.equals("actStartTime")) {
                sort = "act_start_time";
                order = "ASC";
            }

            // This must run before the next if. That branch overwrites sort completely and adds
            // its own is_show_top prefix, so rows marked is_show_top come first in every order.
            sort = "is_show_top DESC, " + sort;

            // When homeSortName is actStartTime and state is any value other than 1, sort becomes
            // "is_show_top DESC, sort_state_flag DESC, sort_time_flag" and order becomes ASC. With
            // any other config value, the result is "is_show_top DESC, create_time" with DESC.
            if ((state != 1) && webPublishSortName.equals("actStartTime")) {
                sort = "sort_time_flag";
                order = "ASC";
                sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
            }

            // The sort text and the order are passed to the DAO as separate arguments.
            Collection specialBeans = DAOFactory.getIntegralActSpecialDAO()
                                                .getBeansByLimit(offset, rows,
                    sort, order, searchLimit);

            if (contentType.equals("json")) {
                JSONObject specialJson = new JSONObject();
                specialJson.put("total", totalBeans);
                specialJson.put("offset", offset);
                specialJson.put("row", rows);

                JSONArray specialJsonCells = new JSONArray();
                JSONObject jsoncell;
                Iterator specialIter = specialBeans.iterator();
                IntegralActSpecialBean specialBean;

                while (specialIter.hasNext()) {
                    specialBean = (IntegralActSpecialBean) specialIter.next();

                    String playBillPic = specialBean.getPlaybillPic();
                    String actionSite = specialBean.getActionSite();
                    String playbillPicTag = specialBean.getPlaybillPicTag();
                    String definedField1 = specialBean.getDefinedField1();
                    String definedField2 = specialBean.getDefinedField2();

                    String honouredGuest = specialBean.getHonouredGuest();

                    if (honouredGuest == null) {
                        honouredGuest = "";
                    }

                    // The honoured guest is trimmed, unlike the other text fields, so text that is
                    // only spaces is sent as "".
                    honouredGuest = honouredGuest.trim();

                    if (actionSite == null) {
                        actionSite = "";
                    }

                    if (playBillPic == null) {
                        playBillPic = "";
                    }

                    if (playbillPicTag == null) {
                        playbillPicTag = "";
                    }

                    // Here the picture path is relative, with no basePath in front, unlike in the
                    // look-back methods.
                    if (playBillPic.length() != 0) {
                        playBillPic = "/action/presentpic/" + playBillPic;
                    }

                    if (definedField1 == null) {
                        definedField1 = "";
                    }

                    if (definedField2 == null) {
                        definedField2 = "";
                    }

                    jsoncell = new JSONObject();
                    jsoncell.put("id", specialBean.getId());
                    jsoncell.put("title", specialBean.getName());
                    jsoncell.put("libcode", specialBean.getLibcode());
                    jsoncell.put("library_name",
                        CommonUtil.getLibcodeName(specialBean.getLibcode()));
                    jsoncell.put("act_type", specialBean.getActType());
                    // The state name costs two CommonUtil calls per row: one to get the state from
                    // the id and one to turn it into a label.
                    jsoncell.put("state_name",
                        CommonUtil.getSpecialStateName(
                            CommonUtil.getSpecialState(specialBean.getId())));
                    jsoncell.put("enter_for_start_time",
                        DateUtil.formatWatchTime(
                            specialBean.getEnterForStartTime()));
                    jsoncell.put("enter_for_end_time",
                        DateUtil.formatWatchTime(
                            specialBean.getEnterForEndTime()));
                    jsoncell.put("sign_start_time",
                        DateUtil.formatWatchTime(specialBean.getSignStartTime()));
                    jsoncell.put("sign_end_time",
                        DateUtil.formatWatchTime(specialBean.getSignEndTime()));
                    jsoncell.put("act_start_time",
                        DateUtil.formatWatchTime(specialBean.getActStartTime()));
                    jsoncell.put("act_end_time",
                        DateUtil.formatWatchTime(specialBean.getActEndTime()));
                    jsoncell.put("act_time",
                        DateUtil.changeLinkTime(specialBean.getActStartTime(),
                            specialBean.getActEndTime()));
                    jsoncell.put("enter_for_limit_num",
                        specialBean.getEnterForLimitNum());

                    int enterForNum = 0;

                    // The registration total. For act_type 2 activities with IsEnterForAll set to
                    // 1, the base comes from the AllEnterFor count. When CarryNum is greater than
                    // 0, each carrying reader's own carry count is then added, one query per
                    // reader. Other activities use the plain count plus one overall carry count.
                    // Example: a base of 10 with readers carrying 2 and 1 gives 13. The same block
                    // appears in the XML branch, in getEstimateSpecialInfo and in
                    // changeSearchSpecialInfo, so all four must change together.
                    if ((specialBean.getActType() == 2) &&
                            (specialBean.getIsEnterForAll() == 1)) {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            Vector rdidV = DAOFactory.getReaderActionDAO()
                                                     .getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());

                            // rdidV holds reader ids as Strings. Any other element type makes the
                            // cast throw, and the whole response then becomes the empty string.
                            for (int i = 0; i < rdidV.size(); i++) {
                                String rdidStr = (String) rdidV.get(i);
                                int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                           .getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(),
                                        rdidStr);
                                enterForNum += rdCarryNum;
                            }
                        }
                    } else {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialId(specialBean.getId());

                        // A CarryNum of 0 skips the carry query entirely, so the total is then the
                        // plain count.
                        if (specialBean.getCarryNum() > 0) {
                            int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                       .getCarryNumberBySpecialId(specialBean.getId());
                            enterForNum += rdCarryNum;
                        }
                    }

                    jsoncell.put("enter_for_num", enterForNum);

                    // The score settings are copied from the bean unchanged. The XML branch writes
                    // the same seven values.
                    jsoncell.put("act_scores", specialBean.getActScores());
                    jsoncell.put("grade_scores", specialBean.getGradeScores());
                    jsoncell.put("on_time_score", specialBean.getOnTimeScore());
                    jsoncell.put("later_score", specialBean.getLaterScore());
                    jsoncell.put("leave_score", specialBean.getLeaveScore());
                    jsoncell.put("non_arrival_score",
                        specialBean.getNonArrivalScore());
                    jsoncell.put("leave_early_score",
                        specialBean.getLeaveEarlyScore());

                    jsoncell.put("play_bill_pic", playBillPic);
                    jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
                    jsoncell.put("is_not_sign", specialBean.getIsNotSign());
                    jsoncell.put("action_site", actionSite);
                    jsoncell.put("honoured_guest", honouredGuest);
                    jsoncell.put("view_count", specialBean.getViewCount());
                    jsoncell.put("focus_count", specialBean.getFocusCount());
                    jsoncell.put("commend_count", specialBean.getCommendCount());
                    jsoncell.put("playbill_pic_tag", playbillPicTag);
                    jsoncell.put("is_show_parents", specialBean.getIsShowParents());
                    jsoncell.put("defined_field_1", definedField1);
                    jsoncell.put("defined_field_2", definedField2);

                    jsoncell.put("create_time",
                        DateUtil.formatTime(specialBean.getCreateTime()));

                    specialJsonCells.add(jsoncell);
                }

                specialJson.put("actions", specialJsonCells);
                spcialInfo = specialJson.toString();
            } else {
                // The XML branch writes the same fields as the JSON branch, in the same order,
                // inside <rows> elements under <actions>.
                StringBuffer actionBuff = new StringBuffer();
                actionBuff.append("<?xml version=\"1.0\" ?>\n");
                actionBuff.append("<action>\n");
                actionBuff.append("<offset>" + offset + "</offset>\n");
                actionBuff.append("<row>" + rows + "</row>\n");
                actionBuff.append("<total>" + totalBeans + "</total>\n");
                actionBuff.append("<actions>\n");

                Iterator specialIter = specialBeans.iterator();
                IntegralActSpecialBean specialBean;

                while (specialIter.hasNext()) {
                    specialBean = (IntegralActSpecialBean) specialIter.next();

                    String playBillPic = specialBean.getPlaybillPic();
                    String actionSite = specialBean.getActionSite();
                    String playbillPicTag = specialBean.getPlaybillPicTag();
                    String definedField1 = specialBean.getDefinedField1();
                    String definedField2 = specialBean.getDefinedField2();

                    String honouredGuest = specialBean.getHonouredGuest();

                    if (honouredGuest == null) {
                        honouredGuest = "";
                    }

                    honouredGuest = honouredGuest.trim();

                    if (actionSite == null) {
                        actionSite = "";
                    }

                    if (playBillPic == null) {
                        playBillPic = "";
                    }

                    if (playbillPicTag == null) {
                        playbillPicTag = "";
                    }

                    if (definedField1 == null) {
                        definedField1 = "";
                    }

                    if (definedField2 == null) {
                        definedField2 = "";
                    }

                    if (playBillPic.length() != 0) {
                        playBillPic = "/action/presentpic/" + playBillPic;
                    }

                    actionBuff.append("<rows>\n");
                    actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
                    actionBuff.append("<title>" +
                        StringUtil.changeXMLChar(specialBean.getName()) +
                        "</title>\n");
                    actionBuff.append("<libcode>" + specialBean.getLibcode() +
                        "</libcode>\n");
                    actionBuff.append("<library_name>" +
                        CommonUtil.getLibcodeName(specialBean.getLibcode()) +
                        "</library_name>\n");
                    actionBuff.append("<act_type>" + specialBean.getActType() +
                        "</act_type>\n");
                    // The same two-step state lookup as in the JSON branch, paid once per row.
                    actionBuff.append("<state_name>" +
                        CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(
                                specialBean.getId())) + "</state_name>\n");
                    actionBuff.append("<enter_for_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getEnterForStartTime()) +
                        "</enter_for_start_time>\n");
                    actionBuff.append("<enter_for_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getEnterForEndTime()) +
                        "</enter_for_end_time>\n");
                    actionBuff.append("<sign_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getSignStartTime()) +
                        "</sign_start_time>\n");
                    actionBuff.append("<sign_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getSignEndTime()) +
                        "</sign_end_time>\n");
                    actionBuff.append("<act_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getActStartTime()) +
                        "</act_start_time>\n");
                    actionBuff.append("<act_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getActEndTime()) +
                        "</act_end_time>\n");
                    actionBuff.append("<act_time>" +
                        DateUtil.changeLinkTime(specialBean.getActStartTime(),
                            specialBean.getActEndTime()) + "</act_time>\n");
                    actionBuff.append("<enter_for_limit_num>" +
                        specialBean.getEnterForLimitNum() +
                        "</enter_for_limit_num>\n");

                    int enterForNum = 0;

                    // A copy of the registration total from the JSON branch. Change it together
                    // with that one so both formats report the same number.
                    if ((specialBean.getActType() == 2) &&
                            (specialBean.getIsEnterForAll() == 1)) {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            Vector rdidV = DAOFactory.getReaderActionDAO()
                                                     .getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());

                            for (int i = 0; i < rdidV.size(); i++) {
                                String rdidStr = (String) rdidV.get(i);
                                int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                           .getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(),
                                        rdidStr);
                                enterForNum += rdCarryNum;
                            }
                        }
                    } else {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialId(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                       .getCarryNumberBySpecialId(specialBean.getId());
                            enterForNum += rdCarryNum;
                        }
                    }

                    actionBuff.append("<enter_for_num>" + enterForNum +
                        "</enter_for_num>\n");
                    actionBuff.append("<act_scores>" +
                        specialBean.getActScores() + "</act_scores>\n");
                    actionBuff.append("<grade_scores>" +
                        specialBean.getGradeScores() + "</grade_scores>\n");
                    actionBuff.append("<on_time_score>" +
                        specialBean.getOnTimeScore() + "</on_time_score>\n");
                    actionBuff.append("<later_score>" +
                        specialBean.getLaterScore() + "</later_score>\n");
                    actionBuff.append("<leave_score>" +
                        specialBean.getLeaveScore() + "</leave_score>\n");
                    actionBuff.append("<non_arrival_score>" +
                        specialBean.getNonArrivalScore() +
                        "</non_arrival_score>\n");
                    actionBuff.append("<leave_early_score>" +
                        specialBean.getLeaveEarlyScore() +
                        "</leave_early_score>\n");
                    actionBuff.append("<play_bill_pic>" + playBillPic +
                        "</play_bill_pic>\n");
                    actionBuff.append("<is_submit_age>" +
                        specialBean.getIsSubmitAge() + "</is_submit_age>\n");
                    actionBuff.append("<is_not_sign>" +
                        specialBean.getIsNotSign() + "</is_not_sign>\n");
                    actionBuff.append("<action_site>" + actionSite +
                        "</action_site>\n");
                    actionBuff.append("<honoured_guest>" + honouredGuest +
                        "</honoured_guest>\n");
                    actionBuff.append("<view_count>" +
                        specialBean.getViewCount() + "</view_count>\n");
                    actionBuff.append("<focus_count>" +
                        specialBean.getFocusCount() + "</focus_count>\n");
                    actionBuff.append("<commend_count>" +
                        specialBean.getCommendCount() + "</commend_count>\n");
                    // These four tags are written without line breaks, which does not change the
                    // XML content.
                    actionBuff.append("<playbill_pic_tag>" + playbillPicTag +
                        "</playbill_pic_tag>");
                    actionBuff.append("<is_show_parents>" +
                        specialBean.getIsShowParents() + "</is_show_parents>");
                    actionBuff.append("<defined_field_1>" + definedField1 +
                        "</defined_field_1>");
                    actionBuff.append("<defined_field_2>" + definedField2 +
                        "</defined_field_2>");
                    actionBuff.append("<create_time>" +
                        DateUtil.formatTime(specialBean.getCreateTime()) +
                        "</create_time>\n");
                    actionBuff.append("</rows>\n");
                }

                actionBuff.append("</actions>\n");
                actionBuff.append("</action>\n");
                spcialInfo = actionBuff.toString();
            }
        } catch (Exception ex) {
        }

        return spcialInfo;
    }

    /**
     * Exports every activity that matches searchLimit, with no paging, as {"datalist":[...]} in a
     * fixed schema. It holds the id as code, the title shortened to 90, the description, a link to
     * the viewSP page under url, the start and end dates with their day span, and figures derived
     * from registrations. Many fields are constant placeholders. One activity with a null start or
     * end time makes getTime throw, and the outer catch then returns "" for the whole export.
     */
    public static String getEstimateSpecialInfo(String libcode,
            String searchLimit, String url) {
        String spcialInfo = "";

        try {
            String sort = "create_time";
            String order = "DESC";

            //查询出所有符合条件的所有活动，即不分页
            Collection specialBeans = DAOFactory.getIntegralActSpecialDAO()
                                                .getSpecialBeansByLimit(searchLimit);

            JSONObject specialJson = new JSONObject();
            JSONArray specialJsonCells = new JSONArray();
            JSONObject jsoncell;
            Iterator specialIter = specialBeans.iterator();
            IntegralActSpecialBean specialBean;

            while (specialIter.hasNext()) {
                specialBean = (IntegralActSpecialBean) specialIter.next();

                String title = specialBean.getName();
                String specialDesc = specialBean.getSpecialDesc();
                String actionSite = specialBean.getActionSite();

                String honouredGuest = specialBean.getHonouredGuest();

                if (title == null) {
                    title = "";
                }

                // Titles longer than 90 characters are cut with StringUtil.getShorterString to a
                // length of 90.
                if (title.length() > 90) {
                    title = StringUtil.getShorterString(title, 90);
                }

                if (specialDesc == null) {
                    specialDesc = "";
                }

                if (specialDesc.length() > 90) {
                    specialDesc = StringUtil.getShorterString(specialDesc, 250);
                }

                if (honouredGuest == null) {
                    honouredGuest = "";
                }

                // The trimmed honoured guest is prepared here, although no field below writes it.
                honouredGuest = honouredGuest.trim();

                if (actionSite == null) {
                    actionSite = "";
                }

                // The link points to the viewSP command with the activity id appended, under the
                // caller's url prefix.
                String urlStr = url +
                    "/action/web/integral.do?actionCmd=viewSP&id=" +
                    specialBean.getId();

                jsoncell = new JSONObject();
                jsoncell.put("code", specialBean.getId()); //活动id
                jsoncell.put("title", title); //活动标题
                jsoncell.put("abstracts", specialDesc); //活动简介
                jsoncell.put("types", ""); //活动类型，暂不传
                jsoncell.put("keywords", ""); //关键词，暂不传
                jsoncell.put("url", urlStr); //活动连接url
                jsoncell.put("address", actionSite); //活动地点
                jsoncell.put("startdate",
                    DateUtil.formatDate(specialBean.getActStartTime())); //活动开始日期
                jsoncell.put("enddate",
                    DateUtil.formatDate(specialBean.getActEndTime())); //活动结束日期
                // The day span comes from DateUtil.getDaysInRange2 applied to the millisecond
                // values of the start and end.
                jsoncell.put("continuenum",
                    DateUtil.getDaysInRange2(
                        specialBean.getActStartTime().getTime(),
                        specialBean.getActEndTime().getTime())); //活动连续天数
                jsoncell.put("periodnum", 0); //每天举办次数，默认0次 
                jsoncell.put("status", 1); //活动策划状态，默认为1
                jsoncell.put("portable", "固定场所"); //活动场所
                jsoncell.put("contactman", ""); //联系人
                jsoncell.put("contactman", ""); //联系人
                jsoncell.put("contactphone", ""); //联系方式，电话
                jsoncell.put("sponsor", ""); //主办方
                jsoncell.put("sponsorphone", ""); //主办电话
                jsoncell.put("organizer", ""); //承办方
                jsoncell.put("organizerphone", ""); //承办方电话

                // The same registration total as in getSearchSpecialInfo, including the
                // carry-number additions.
                int enterForNum = 0;

                if ((specialBean.getActType() == 2) &&
                        (specialBean.getIsEnterForAll() == 1)) {
                    enterForNum = DAOFactory.getReaderActionDAO()
                                            .getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());

                    if (specialBean.getCarryNum() > 0) {
                        Vector rdidV = DAOFactory.getReaderActionDAO()
                                                 .getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());

                        for (int i = 0; i < rdidV.size(); i++) {
                            String rdidStr = (String) rdidV.get(i);
                            int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                       .getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(),
                                    rdidStr);
                            enterForNum += rdCarryNum;
                        }
                    }
                } else {
                    enterForNum = DAOFactory.getReaderActionDAO()
                                            .getEnterForNumberBySpecialId(specialBean.getId());

                    if (specialBean.getCarryNum() > 0) {
                        int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                   .getCarryNumberBySpecialId(specialBean.getId());
                        enterForNum += rdCarryNum;
                    }
                }

                jsoncell.put("partingnum", enterForNum); //总参与人数，默认报名人数
                // 80 percent of the registration total, rounded by Arith.round to 0 decimal
                // places. A total of 15 gives 12.
                jsoncell.put("partednum",
                    Arith.round(((double) enterForNum * 0.80D), 0)); //参与学生数量，默认报名人数的80%
                jsoncell.put("commentsnum", specialBean.getFocusCount()); //总评论数：默认关注数

                specialJsonCells.add(jsoncell);
            }

            specialJson.put("datalist", specialJsonCells);
            spcialInfo = specialJson.toString();
        } catch (Exception ex) {
        }

        return spcialInfo;
    }

    /**
     * Renders a page of activity beans the caller has already fetched, in the same layout as
     * getSearchSpecialInfo, with offset, rows and total supplied by the caller. The JSON form adds
     * category_id, category_name, picFullPath, pic_url and an age_limit label. The XML form adds
     * pic_url only. Neither form has honoured_guest or is_not_sign. specialBeans must contain only
     * IntegralActSpecialBean objects, or the cast throws and the result is "".
     */
    public static String changeSearchSpecialInfo(int offset, int rows,
            int totalBeans, Collection specialBeans, String basePath,
            String contentType) {
        String spcialInfo = "";

        try {
            if (contentType.equals("json")) {
                JSONObject specialJson = new JSONObject();
                specialJson.put("total", totalBeans);
                specialJson.put("offset", offset);
                specialJson.put("row", rows);

                JSONArray specialJsonCells = new JSONArray();
                JSONObject jsoncell;
                Iterator specialIter = specialBeans.iterator();
                IntegralActSpecialBean specialBean;

                while (specialIter.hasNext()) {
                    specialBean = (IntegralActSpecialBean) specialIter.next();

                    String playBillPic = specialBean.getPlaybillPic();
                    String actionSite = specialBean.getActionSite();
                    String playbillPicTag = specialBean.getPlaybillPicTag();
                    String definedField1 = specialBean.getDefinedField1();
                    String definedField2 = specialBean.getDefinedField2();

                    if (actionSite == null) {
                        actionSite = "";
                    }

                    if (playBillPic == null) {
                        playBillPic = "";
                    }

                    if (playbillPicTag == null) {
                        playbillPicTag = "";
                    }

                    // picFullPath ends up equal to the relative picture path, or "" when there is
                    // no picture.
                    String picFullPath = "";

                    if (playBillPic.length() != 0) {
                        playBillPic = "/action/presentpic/" + playBillPic;
                        picFullPath = playBillPic;
                    }

                    if (definedField1 == null) {
                        definedField1 = "";
                    }

                    if (definedField2 == null) {
                        definedField2 = "";
                    }

                    jsoncell = new JSONObject();
                    jsoncell.put("id", specialBean.getId());
                    jsoncell.put("title", specialBean.getName());
                    jsoncell.put("libcode", specialBean.getLibcode());
                    jsoncell.put("library_name",
                        CommonUtil.getLibcodeName(specialBean.getLibcode()));
                    jsoncell.put("act_type", specialBean.getActType());
                    jsoncell.put("state_name",
                        CommonUtil.getSpecialStateName(
                            CommonUtil.getSpecialState(specialBean.getId())));
                    jsoncell.put("category_id", specialBean.getCategoryId());
                    // The category name is looked up through CommonUtil once per row.
                    jsoncell.put("category_name",
                        CommonUtil.getCategoryName(specialBean.getCategoryId()));
                    jsoncell.put("enter_for_start_time",
                        DateUtil.formatWatchTime(
                            specialBean.getEnterForStartTime()));
                    jsoncell.put("enter_for_end_time",
                        DateUtil.formatWatchTime(
                            specialBean.getEnterForEndTime()));
                    jsoncell.put("sign_start_time",
                        DateUtil.formatWatchTime(specialBean.getSignStartTime()));
                    jsoncell.put("sign_end_time",
                        DateUtil.formatWatchTime(specialBean.getSignEndTime()));
                    jsoncell.put("act_start_time",
                        DateUtil.formatWatchTime(specialBean.getActStartTime()));
                    jsoncell.put("act_end_time",
                        DateUtil.formatWatchTime(specialBean.getActEndTime()));
                    jsoncell.put("act_time",
                        DateUtil.changeLinkTime(specialBean.getActStartTime(),
                            specialBean.getActEndTime()));
                    jsoncell.put("enter_for_limit_num",
                        specialBean.getEnterForLimitNum());

                    int enterForNum = 0;

                    if ((specialBean.getActType() == 2) &&
                            (specialBean.getIsEnterForAll() == 1)) {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            Vector rdidV = DAOFactory.getReaderActionDAO()
                                                     .getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());

                            for (int i = 0; i < rdidV.size(); i++) {
                                String rdidStr = (String) rdidV.get(i);
                                int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                           .getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(),
                                        rdidStr);
                                enterForNum += rdCarryNum;
                            }
                        }
                    } else {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialId(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                       .getCarryNumberBySpecialId(specialBean.getId());
                            enterForNum += rdCarryNum;
                        }
                    }

                    jsoncell.put("enter_for_num", enterForNum);

                    jsoncell.put("act_scores", specialBean.getActScores());
                    jsoncell.put("grade_scores", specialBean.getGradeScores());
                    jsoncell.put("on_time_score", specialBean.getOnTimeScore());
                    jsoncell.put("later_score", specialBean.getLaterScore());
                    jsoncell.put("leave_score", specialBean.getLeaveScore());
                    jsoncell.put("non_arrival_score",
                        specialBean.getNonArrivalScore());
                    jsoncell.put("leave_early_score",
                        specialBean.getLeaveEarlyScore());
                    jsoncell.put("play_bill_pic", playBillPic);
                    jsoncell.put("picFullPath", picFullPath);
                    jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
                    jsoncell.put("action_site", actionSite);
                    jsoncell.put("view_count", specialBean.getViewCount());
                    jsoncell.put("focus_count", specialBean.getFocusCount());
                    jsoncell.put("commend_count", specialBean.getCommendCount());
                    jsoncell.put("playbill_pic_tag", playbillPicTag);
                    jsoncell.put("is_show_parents", specialBean.getIsShowParents());
                    jsoncell.put("defined_field_1", definedField1);
                    jsoncell.put("defined_field_2", definedField2);
                    // basePath is joined to the relative path. With no picture, pic_url is
                    // basePath alone.
                    jsoncell.put("pic_url", basePath + playBillPic);

                    // Builds "start ~ end" plus the years-of-age suffix, so 6 and 12 give "6 ~ 12"
                    // with the suffix. Only when both bounds are 0 is it replaced by the no-limit
                    // label. A pair such as 0 and 12 keeps the range text "0 ~ 12".
                    String ageInfo = specialBean.getStartAge() + " ~ " +
                        specialBean.getEndAge() + "周岁";

                    if ((specialBean.getStartAge() == 0) &&
                            (specialBean.getEndAge() == 0)) {
                        ageInfo = "无限制";
                    }

                    jsoncell.put("age_limit", ageInfo);

                    jsoncell.put("create_time",
                        DateUtil.formatTime(specialBean.getCreateTime()));

                    specialJsonCells.add(jsoncell);
                }

                specialJson.put("actions", specialJsonCells);
                spcialInfo = specialJson.toString();
            } else {
                StringBuffer actionBuff = new StringBuffer();
                actionBuff.append("<?xml version=\"1.0\" ?>\n");
                actionBuff.append("<action>\n");
                actionBuff.append("<offset>" + offset + "</offset>\n");
                actionBuff.append("<row>" + rows + "</row>\n");
                actionBuff.append("<total>" + totalBeans + "</total>\n");
                actionBuff.append("<actions>\n");

                Iterator specialIter = specialBeans.iterator();
                IntegralActSpecialBean specialBean;

                while (specialIter.hasNext()) {
                    specialBean = (IntegralActSpecialBean) specialIter.next();

                    String playBillPic = specialBean.getPlaybillPic();
                    String actionSite = specialBean.getActionSite();
                    String playbillPicTag = specialBean.getPlaybillPicTag();
                    String definedField1 = specialBean.getDefinedField1();
                    String definedField2 = specialBean.getDefinedField2();

                    if (actionSite == null) {
                        actionSite = "";
                    }

                    if (playBillPic == null) {
                        playBillPic = "";
                    }

                    if (playbillPicTag == null) {
                        playbillPicTag = "";
                    }

                    if (definedField1 == null) {
                        definedField1 = "";
                    }

                    if (definedField2 == null) {
                        definedField2 = "";
                    }

                    if (playBillPic.length() != 0) {
                        playBillPic = "/action/presentpic/" + playBillPic;
                    }

                    actionBuff.append("<rows>\n");
                    actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
                    actionBuff.append("<title>" +
                        StringUtil.changeXMLChar(specialBean.getName()) +
                        "</title>\n");
                    actionBuff.append("<libcode>" + specialBean.getLibcode() +
                        "</libcode>\n");
                    actionBuff.append("<library_name>" +
                        CommonUtil.getLibcodeName(specialBean.getLibcode()) +
                        "</library_name>\n");
                    actionBuff.append("<act_type>" + specialBean.getActType() +
                        "</act_type>\n");
                    actionBuff.append("<state_name>" +
                        CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(
                                specialBean.getId())) + "</state_name>\n");
                    actionBuff.append("<enter_for_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getEnterForStartTime()) +
                        "</enter_for_start_time>\n");
                    actionBuff.append("<enter_for_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getEnterForEndTime()) +
                        "</enter_for_end_time>\n");
                    actionBuff.append("<sign_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getSignStartTime()) +
                        "</sign_start_time>\n");
                    actionBuff.append("<sign_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getSignEndTime()) +
                        "</sign_end_time>\n");
                    actionBuff.append("<act_start_time>" +
                        DateUtil.formatWatchTime(specialBean.getActStartTime()) +
                        "</act_start_time>\n");
                    actionBuff.append("<act_end_time>" +
                        DateUtil.formatWatchTime(specialBean.getActEndTime()) +
                        "</act_end_time>\n");
                    actionBuff.append("<act_time>" +
                        DateUtil.changeLinkTime(specialBean.getActStartTime(),
                            specialBean.getActEndTime()) + "</act_time>\n");
                    actionBuff.append("<enter_for_limit_num>" +
                        specialBean.getEnterForLimitNum() +
                        "</enter_for_limit_num>\n");

                    // The same registration total as in getSearchSpecialInfo, so both paths report
                    // the same number for an activity.
                    int enterForNum = 0;

                    if ((specialBean.getActType() == 2) &&
                            (specialBean.getIsEnterForAll() == 1)) {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            Vector rdidV = DAOFactory.getReaderActionDAO()
                                                     .getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());

                            for (int i = 0; i < rdidV.size(); i++) {
                                String rdidStr = (String) rdidV.get(i);
                                int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                           .getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(),
                                        rdidStr);
                                enterForNum += rdCarryNum;
                            }
                        }
                    } else {
                        enterForNum = DAOFactory.getReaderActionDAO()
                                                .getEnterForNumberBySpecialId(specialBean.getId());

                        if (specialBean.getCarryNum() > 0) {
                            int rdCarryNum = DAOFactory.getReaderActionDAO()
                                                       .getCarryNumberBySpecialId(specialBean.getId());
                            enterForNum += rdCarryNum;
                        }
                    }

                    actionBuff.append("<enter_for_num>" + enterForNum +
                        "</enter_for_num>\n");
                    actionBuff.append("<act_scores>" +
                        specialBean.getActScores() + "</act_scores>\n");
                    actionBuff.append("<grade_scores>" +
                        specialBean.getGradeScores() + "</grade_scores>\n");
                    actionBuff.append("<on_time_score>" +
                        specialBean.getOnTimeScore() + "</on_time_score>\n");
                    actionBuff.append("<later_score>" +
                        specialBean.getLaterScore() + "</later_score>\n");
                    actionBuff.append("<leave_score>" +
                        specialBean.getLeaveScore() + "</leave_score>\n");
                    actionBuff.append("<non_arrival_score>" +
                        specialBean.getNonArrivalScore() +
                        "</non_arrival_score>\n");
                    actionBuff.append("<leave_early_score>" +
                        specialBean.getLeaveEarlyScore() +
                        "</leave_early_score>\n");
                    actionBuff.append("<play_bill_pic>" + playBillPic +
                        "</play_bill_pic>\n");
                    actionBuff.append("<is_submit_age>" +
                        specialBean.getIsSubmitAge() + "</is_submit_age>\n");
                    actionBuff.append("<action_site>" + actionSite +
                        "</action_site>\n");
                    actionBuff.append("<view_count>" +
                        specialBean.getViewCount() + "</view_count>\n");
                    actionBuff.append("<focus_count>" +
                        specialBean.getFocusCount() + "</focus_count>\n");
                    actionBuff.append("<commend_count>" +
                        specialBean.getCommendCount() + "</commend_count>\n");
                    actionBuff.append("<playbill_pic_tag>" + playbillPicTag +
                        "</playbill_pic_tag>");
                    actionBuff.append("<is_show_parents>" +
                        specialBean.getIsShowParents() + "</is_show_parents>");
                    actionBuff.append("<defined_field_1>" + definedField1 +
                        "</defined_field_1>");
                    actionBuff.append("<defined_field_2>" + definedField2 +
                        "</defined_field_2>");
                    // The XML form builds pic_url the same way as the JSON one: basePath followed
                    // by the relative path.
                    actionBuff.append("<pic_url>" + basePath + playBillPic +
                        "</pic_url>");
                    actionBuff.append("<create_time>" +
                        DateUtil.formatTime(specialBean.getCreateTime()) +
                        "</create_time>\n");
                    actionBuff.append("</rows>\n");
                }

                actionBuff.append("</actions>\n");
                actionBuff.append("</action>\n");
                spcialInfo = actionBuff.toString();
            }
        } catch (Exception ex) {
        }

        return spcialInfo;
    }

    /**
     * Returns the name of the parameter bean with this id, as given by getSpecialTypeBean. Any
     * failure, including a missing id, gives "".
     */
    public static String getSpecialTypeName(int typeId) {
        String name = "";

        try {
            ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO()
                                                                .getSpecialTypeBean(typeId);
            name = actionParameterBean.getName();
        } catch (Exception ex) {
        }

        return name;
    }

    /**
     * Same lookup pattern as getSpecialTypeName, but for the service-area parameter list. A
     * missing id gives "".
     */
    public static String getServiceAreaName(int typeId) {
        String name = "";

        try {
            ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO()
                                                                .getServiceAreaBean(typeId);
            name = actionParameterBean.getName();
        } catch (Exception ex) {
        }

        return name;
    }

    /**
     * Same lookup pattern, but for the brand parameter list. A missing id gives "".
     */
    public static String getSpecialBrandName(int typeId) {
        String name = "";

        try {
            ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO()
                                                                .getSpecialBrandBean(typeId);
            name = actionParameterBean.getName();
        } catch (Exception ex) {
        }

        return name;
    }

    /**
     * The title of the gift bean found by activity id, or "" when there is none or the lookup
     * fails.
     */
    public static String getGiftName(int specialId) {
        String giftName = "";

        try {
            ActionGiftBean actionGiftBean = DAOFactory.getActionPresentDAO()
                                                      .getActionGiftBeanBySpecialId(specialId);

            giftName = actionGiftBean.getTitle();
        } catch (Exception ex) {
        }

        return giftName;
    }

    /**
     * The gift's receive end time formatted with DateUtil.formatWatchTime. It is "" when the gift
     * cannot be loaded or formatting throws.
     */
    public static String getGiftReceiveEndTime(int specialId) {
        String receiveEndTime = "";

        try {
            ActionGiftBean actionGiftBean = DAOFactory.getActionPresentDAO()
                                                      .getActionGiftBeanBySpecialId(specialId);

            receiveEndTime = DateUtil.formatWatchTime(actionGiftBean.getReceiveEndTime());
        } catch (Exception ex) {
        }

        return receiveEndTime;
    }

    /**
     * The title of the prize rank with this id, or "" on any failure.
     */
    public static String getPrizeRankTitle(int rankId) {
        String rankTitle = "";

        try {
            ActionPrizeRankBean rankBean = DAOFactory.getActionPrizeDAO()
                                                     .getActionPrizeRankBean(rankId);

            rankTitle = rankBean.getTitle();
        } catch (Exception ex) {
        }

        return rankTitle;
    }

    /**
     * The IsActionTimeOrder flag from the library's ActionConfigBean. It defaults to 1 when the
     * config cannot be loaded, for example for an unknown libcode.
     */
    public static int getConfigIsActionTimeOrder(String libcode) {
        int isActionTimeOrder = 1;

        String libraryCodes = NetOfficeConfig.getLibraryCodes();

        if (libraryCodes == null) {
            libraryCodes = "";
        }

        libraryCodes = libraryCodes.trim();

        try {
            ActionConfigBean actionConfigBean = DAOFactory.getPLibcode()
                                                          .getActionConfigBeanByLibcode(libcode);
            isActionTimeOrder = actionConfigBean.getIsActionTimeOrder();
        } catch (Exception ex) {
        }

        return isActionTimeOrder;
    }

    /**
     * The IsActionEditor flag from the same per-library config. It defaults to 0 when the config
     * cannot be loaded.
     */
    public static int getConfigIsActionEditor(String libcode) {
        int isActionEditor = 0;

        String libraryCodes = NetOfficeConfig.getLibraryCodes();

        if (libraryCodes == null) {
            libraryCodes = "";
        }

        libraryCodes = libraryCodes.trim();

        try {
            ActionConfigBean actionConfigBean = DAOFactory.getPLibcode()
                                                          .getActionConfigBeanByLibcode(libcode);

            isActionEditor = actionConfigBean.getIsActionEditor();
        } catch (Exception ex) {
        }

        return isActionEditor;
    }

    /**
     * Lets a reader withdraw a registration (type cancel) or ask for leave (type leave). Returns
     * {state, message} as JSON or XML, where state 1 means the change was applied. The reader is
     * checked against the reader table first and then against the temporary-reader table. After
     * that the registration is loaded, its owner is confirmed, and the time rules are applied. Any
     * type other than cancel or leave ends with state 1, an empty message, and no change.
     */
    public static String cancelReaderAction(String rdid, String rdpasswd,
            String type, int readerActionId, String contentType) {
        String returnMessage = "";

        String message = "";
        int state = 0;

        // The time is taken once, so every comparison in both branches uses the same instant.
        Timestamp now = DateUtil.getCurrentCNTimestamp();

        try {
            ReaderBean readerBean = null;
            String password = "";

            // The inner try catches ObjectNotFoundException only from the reader-table lookup,
            // which sends unknown ids on to the temporary-reader table.
            try {
                readerBean = DAOFactory.getReaderDAO().getBean(rdid);

                password = readerBean.getRdpasswd();

                // rdpasswd has to equal MD5.MD5Encode of the stored password, so callers send the
                // encoded form. A null rdpasswd throws, and the generic catch then sets state 0
                // with an empty message.
                if (!rdpasswd.equals(MD5.MD5Encode(password))) {
                    message = "密码错误！";
                } else {
                    // Card states 3, 4 and 5 are each refused with their own message. Any other
                    // state passes.
                    if (readerBean.getRdcfstate() == 3) {
                        message = "证号处于挂失状态，不允许登录！";
                    } else if (readerBean.getRdcfstate() == 4) {
                        message = "证号处于暂停状态，不允许登录！";
                    } else if (readerBean.getRdcfstate() == 5) {
                        message = "证号处于注销状态，不允许登录！";
                    } else {
                        state = 1;
                    }
                }
            } catch (ObjectNotFoundException ex4) {
                // Reached only when the reader table has no such rdid. If the temporary table has
                // none either, its ObjectNotFoundException reaches the outer catch, which reports
                // the account as not found.
                TmpReaderBean tmpReaderBean = DAOFactory.getTmpReaderDAO()
                                                        .getTmpReaderBean(rdid);

                if (!rdpasswd.equals(
                            MD5.MD5Encode(tmpReaderBean.getRdpasswd()))) {
                    state = 0;
                    message = "帐号和密码不匹配！";
                } else {
                    // A temporary account with ActionState 0 is refused even when its password
                    // matches.
                    if (tmpReaderBean.getActionState() == 0) {
                        state = 0;
                        message = "帐号状态未审核，不允许登录！";
                    } else {
                        state = 1;
                    }
                }
            }
        } catch (ObjectNotFoundException ex1) {
            state = 0;
            // The not-found message includes the rdid exactly as the caller passed it.
            message = "找不到帐号：" + rdid + "的读者记录！";
        } catch (Exception ex2) {
            // Any other failure sets state 0 but leaves message as it was, which may be "".
            state = 0;
        }

        if (state == 1) {
            try {
                // Loads the registration and its activity. leaveScore and specialId are kept for
                // the leave branch. If either load fails, ex5 reports the failure with the
                // exception text.
                ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO()
                                                              .getBean(readerActionId);
                int specialId = readerActionBean.getSpecialId();
                IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO()
                                                                          .getById(specialId);

                int leaveScore = integralActSpecialBean.getLeaveScore();

                //判断是否是同一个人操作
                if (!readerActionBean.getRdid().equals(rdid)) {
                    // A registration that belongs to another reader drops state to 0, so neither
                    // branch below runs.
                    state = 0;
                    message = "当前记录不属于您的，没有权限操作！";
                }

                // The cancel path deletes the registration through deleteReaderAction. It does not
                // change the activity's enter-for counter here.
                if ((state == 1) && type.equals("cancel")) {
                    try {
                        //查询当前活动的报名结束时间
                        Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());

                        // Cancelling is allowed only strictly before the activity's registration
                        // end time. At or after that time the request is refused.
                        if (now.before(enterForEndTime)) {
                            //当前时间小于报名时间，允许取消
                            //查询当前活动多少时间允许提前取消
                            int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());

                            // cancelHours decides the rule. 100 always refuses, 0 deletes with no
                            // further check, and any other value is a window in hours counted from
                            // the reader's own enter-for time.
                            if (cancelHours == 100) {
                                //永远不能取消
                                state = 0;
                                message = "对不起，活动不允许取消报名！";
                            } else if (cancelHours == 0) {
                                //无条件取消
                                DAOFactory.getIntegralDAO()
                                          .deleteReaderAction(readerActionId,
                                    rdid);
                                message = "活动报名取消成功！";
                            } else {
                                //有条件限制，查询当前时间和报名时间间隔多少
                                double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime()
                                                                                        .getTime(), now.getTime());

                                // With cancelHours 24, a registration made 10.5 hours ago is
                                // deleted, and one made 30 hours ago is refused.
                                if (hours <= (double) cancelHours) {
                                    DAOFactory.getIntegralDAO()
                                              .deleteReaderAction(readerActionId,
                                        rdid);
                                    message = "活动报名取消成功！";
                                } else {
                                    state = 0;
                                    message = "取消时间已过！";
                                }
                            }
                        } else {
                            //当前时间大于报名时间，不允许取消
                            state = 0;
                            message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
                        }
                    } catch (Exception ex3) {
                        // Any failure in the cancel path, such as a missing end time that makes
                        // the comparison throw, reports the generic cancel-failed message with
                        // state 0.
                        state = 0;
                        message = "取消失败！";
                    }
                }

                if ((state == 1) && type.equals("leave")) {
                    // A leaveDays value of 100 refuses leave outright, 0 allows it at any time
                    // before the start, and any other value limits how close to the start the
                    // request may come.
                    int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());

                    if (leaveDays != 100) {
                        //查询当前时间和活动的开始时间的时间间隔
                        Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();

                        if (readerActionBean.getDateId() == 0) {
                            actStartTime = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
                        } else {
                            actStartTime = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
                        }

                        // Leave needs the start to be strictly in the future. hours is then the
                        // gap from now to the start, so a start 30 hours away gives 30.
                        if (now.before(actStartTime)) {
                            double hours = DateUtil.getHoursInRange(now.getTime(),
                                    actStartTime.getTime());

                            // leaveDays is compared with the hour figure directly. A value of 48
                            // allows leave when the start is at most 48 hours away and refuses it
                            // at 50.
                            if (leaveDays != 0) {
                                //有限制，和规定的时间比较
                                if (hours <= leaveDays) {
                                    //时间间隔小于等于规定时间
                                    DAOFactory.getIntegralDAO()
                                              .updateReaderActionAttendanceState(readerActionId,
                                        3);

                                    // The three writes are separate calls: attendance state 3, the
                                    // activity's leave score copied onto the registration, and the
                                    // activity's leave count raised. If a later one fails, the
                                    // earlier ones stay applied and ex5 reports failure.
                                    DAOFactory.getIntegralDAO()
                                              .updateReaderActionLeaveScore(readerActionId,
                                        leaveScore);

                                    //更新活动信息表的请假数量
                                    DAOFactory.getIntegralDAO()
                                              .increaseActSpecialLeaveNum(specialId);

                                    state = 1;
                                    message = "请假申请成功！";
                                } else {
                                    //大于规定时间，不允许请假
                                    state = 0;
                                    message = "对不起，超过时间限定，不允许请假！";
                                }
                            } else {
                                //无限制，直接请假
                                DAOFactory.getIntegralDAO()
                                          .updateReaderActionAttendanceState(readerActionId,
                                    3);

                                // Same three writes as in the limited case, with no check on how
                                // close the start is.
                                DAOFactory.getIntegralDAO()
                                          .updateReaderActionLeaveScore(readerActionId,
                                    leaveScore);

                                //更新活动信息表的请假数量
                                DAOFactory.getIntegralDAO()
                                          .increaseActSpecialLeaveNum(specialId);

                                state = 1;
                                message = "请假申请成功！";
                            }
                        } else {
                            //当前时间不早于活动开始时间，不允许请假
                            state = 0;
                            message = "对不起，超过时间限定，不允许请假！";
                        }
                    } else {
                        //活动不允许请假
                        state = 0;
                        message = "对不起，活动不允许请假！";
                    }

                    //活动报名数量 -1
                    if ((state == 1) &&
                            (integralActSpecialBean.getEnterForNum() > 0)) {
                        // Runs only after a successful leave, and only when the activity bean
                        // loaded earlier showed a count above 0, so it is never decreased from a
                        // zero reading.
                        DAOFactory.getIntegralDAO()
                                  .decreaseActSpecialEnterForNum(specialId);
                    }
                }
            } catch (Exception ex5) {
                state = 0;
                // Unlike the other failure messages, this one includes the exception's text.
                message = "取消失败！异常：" + ex5;
            }
        }

        // JSON is used only for the exact text json. Any other value gives a small XML document
        // with the message inserted as it is. A null contentType throws here, outside every try,
        // so the exception reaches the caller.
        if (contentType.equals("json")) {
            JSONObject json = new JSONObject();
            json.put("state", state);
            json.put("message", message);
            returnMessage = json.toString();
        } else {
            String messageXml = "";
            messageXml += "<?xml version=\"1.0\" ?>\n";
            messageXml += "<action>\n";
            messageXml += "<state>" + state + "</state>\n";
            messageXml += "<message>" + message + "</message>\n";
            messageXml += "</action>\n";
            returnMessage = messageXml;
        }

        return returnMessage;
    }

    /**
     * Maps codes 10 to 13 to the labels late, on leave, absent and left early. Any other code
     * gives "".
     */
    public static String getBadCreditTypeName(int type) {
        String name = "";

        if (type == 10) {
            name = "活动迟到";
        } else if (type == 11) {
            name = "活动请假";
        } else if (type == 12) {
            name = "活动未到";
        } else if (type == 13) {
            name = "活动早退";
        }

        return name;
    }

    /**
     * Maps later, leave, nonArrival and leaveEarly to the same four labels as
     * getBadCreditTypeName. Unknown keys give "". A null type throws to the caller because there
     * is no try here.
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
