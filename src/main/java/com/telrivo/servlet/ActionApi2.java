/*
 * Serves a reader-facing activity API: every request goes through process, which reads the "cmd"
 * parameter and runs one of twelve commands, and an unknown cmd writes no body. The commands cover
 * reader login checks, signing up for or cancelling an activity, removing a followed activity,
 * counting views, listing a reader's activities, searching activities, and fetching the type,
 * brand, service-area and department lists. Login validation is the only command that uses the
 * HTTP session, where it keeps a per-session count of attempts. The two search commands build a
 * raw SQL condition string from request parameters and pass it to ActionSearchUtil. Every command
 * answers with text/plain when contentType is exactly "json" and with text/xml otherwise.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.util.ActionSearchUtil;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderCheckUtil;
import com.telrivo.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 活动相关的接口
 *
 */
public class ActionApi2 extends HttpServlet {
    /**
     * Static, so every instance and request shares one logger; in this class it is used only by
     * init.
     */
    private static Logger log = (Logger) Logger.getInstance(ActionApi2.class);

    /**
     * Runs once when the container loads the servlet and only writes a startup line with product
     * version and build details to the log.
     */
    @Override
    public void init() throws ServletException {
        log.info("<<---- NetSeekerUserServlet has been inited.  "
                + "Detailed info: " + NetOfficeInfo.getProductVersion() + " (Build: "
                + NetOfficeInfo.getProductReleaseDate() + ") ---->>");
    }

    /**
     * HEAD requests also land here, because HttpServlet's default doHead delegates to doGet.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        process(request, response);
    }

    /**
     * POST takes the same path as GET, so every command accepts either method and reads its
     * parameters the same way.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        process(request, response);
    }


    /**
     * Nothing to release: the class holds no per-instance state and its only field is the static
     * logger.
     */
    @Override
    public void destroy() {
    }


    /**
     * Dispatches on cmd through a chain of string comparisons; each branch reads its own
     * parameters, screens string inputs, produces a response body and closes the writer.
     */
    @SuppressWarnings({ "unused", "deprecation" })
    public void process(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, java.io.IOException {
        // Must run before the first parameter is read, since the servlet API fixes the request
        // body's decoding once parameters are parsed; otherwise POSTed Chinese text would be
        // decoded wrongly.
        request.setCharacterEncoding("UTF-8");
        String method = request.getMethod();
        if (method == null) {
            method = "";
        }
        // Requests with any other method, such as PUT or DELETE, return at once with no status or
        // body set by this code.
        if (!(method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get")
                || method.equalsIgnoreCase("head") || method.equalsIgnoreCase("trace")
                || method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options"))) {
            return;
        }
        //接口参数
        String actionCmd = ParamUtil.getParameter(request, "cmd");
        DateUtil.getCurrentCNTimestamp();
        String timeLimitStr = "2014-12-01";
        boolean isTimeOver = DateUtil.isOverTime(timeLimitStr, 1);
        isTimeOver = false;

        if (isTimeOver) {
            String messageXml = "<?xml version=\"1.0\" ?>\n<message>接口应用程序授权已过有效期" 
                    + timeLimitStr + "，请与开发商联系！</message>\n";
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.print(messageXml);
            out.close();
            return;
        }
        // Any exception that escapes a branch, including an IOException from getWriter, is caught
        // at the end and rethrown as a ServletException.
        try {
            //读者登录用户信息
            HttpSession session = request.getSession(true);

            if (actionCmd.equals("validate")) { //读者登录验证
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
                String password = ParamUtil.getParameter(request, "rdpasswd"); //密码
                // The attempt counter is stored as a decimal string, not an Integer; null means
                // this session has made no counted attempt yet.
                String sessionLoginTimes = (String) session.getAttribute("loginValidateTimes");
                //最后返回结果集
                boolean isValidate = true;
                String validateMessage = "读者验证成功！";

                // The two emptiness checks are independent and the password check comes second, so
                // when both fields are empty the reply carries the password message.
                if (rdid.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者证号不能为空！";
                }
                if (password.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者密码不能为空！";
                }
                // Empty input never reaches the database and never counts as an attempt, because
                // the counter is only touched inside this block.
                if (isValidate) {
                    String rdPasswd = "";
                    try {
                        int loginTimes = 0;
                        if (sessionLoginTimes != null) {
                            loginTimes = Integer.parseInt(sessionLoginTimes);
                        }
                        // The stored count is checked before it is raised: with stored values 0, 1
                        // and 2 the request proceeds and stores 1, 2 and 3, so the fourth request
                        // in the session reads 3 and is refused before any lookup.
                        if (loginTimes >= 3) {
                            throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
                        }
                        loginTimes = loginTimes + 1;
                        // Saved before the reader lookup, so a lookup that throws or a wrong
                        // password still uses up one of the three attempts.
                        session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
                        //读者基本信息
                        ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
                        // Any exception raised by the lookup or by reading the bean falls into the
                        // generic catch below and comes back as an 异常 message with isValidate
                        // false.
                        rdPasswd = rdBean.getRdpasswd(); //密码
                        // Card states 3, 4 and 5 each refuse login with their own message; every
                        // other state value passes this step.
                        if (rdBean.getRdcfstate() == 3) {
                            isValidate = false;
                            validateMessage = "证号处于挂失状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 4) {
                            isValidate = false;
                            validateMessage = "证号处于暂停状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 5) {
                            isValidate = false;
                            validateMessage = "证号处于注销状态，不允许登录！";
                        }
                        // The incoming rdpasswd is compared with the MD5 digest of the stored
                        // password, so clients must send that digest rather than plain text. This
                        // runs after the state checks and overwrites their message, so a card in
                        // state 4 with a wrong password reports the wrong-password message.
                        if (!password.equals(MD5.MD5Encode(rdPasswd))) {
                            isValidate = false;
                            validateMessage = "读者证号或密码有误！";
                        }
                        // Reached with isValidate true only when the state and password checks
                        // both passed; a success resets the session count to zero so later logins
                        // get three fresh tries.
                        if (isValidate) {
                            session.setAttribute("loginValidateTimes", String.valueOf(0));
                        }

                    } catch (BadInputException e) {
                        // Carries the over-three-attempts refusal; its text goes through
                        // CommonUtil.changeExceptionMessage and is sent without the 异常 prefix.
                        isValidate = false;
                        validateMessage = CommonUtil.changeExceptionMessage(e.toString());
                    } catch (Exception e) {
                        // Other failures are printed to standard output and sent back with the 异常
                        // prefix; neither catch rethrows, so the client still gets a 200 response
                        // with validate false.
                        System.out.println("validate异常：" + e.toString());
                        isValidate = false;
                        validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString());
                    }
                }
                // Only the exact value "json" selects JSON, which is sent as text/plain; any other
                // contentType, including an empty one, falls through to the XML reply.
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("validate", isValidate);
                    json.put("message", validateMessage);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("text/plain; charset=UTF-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                } else {
                    // The XML reply has a validate root holding result (true or false) and
                    // message, mirroring the two JSON keys.
                    String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<result>" + isValidate
                            + "</result>\n" + "<message>" + validateMessage + "</message>\n" + "</validate>\n";
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("text/xml; charset=UTF-8");
                    PrintWriter out = response.getWriter();
                    out.print(messageXml);
                    out.close();
                }
            } else if (actionCmd.equals("checkAction")) { //读者报名活动
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd"); //密码
                // specialId is read without a fallback value, while dateId falls back to 0 when
                // absent; both go unchanged to ReaderCheckUtil.
                int specialId = ParamUtil.getParameterInt(request, "specialId"); //活动ID
                int dateId = ParamUtil.getParameterInt(request, "dateId", 0); //场次ID
                // When either StringUtil check flags the card number it is blanked instead of
                // rejected, so ReaderCheckUtil gets an empty rdid and decides the reply itself;
                // the same pattern guards each string parameter in the branches below.
                if (StringUtil.isForbiddenString(rdid)) {
                    rdid = "";
                }
                if (StringUtil.isForbiddenChar(rdid)) {
                    rdid = "";
                }

                // ReaderCheckUtil returns a finished body in the format that contentType names;
                // this branch only sets the matching content type and writes the string out.
                String returnMessage = ReaderCheckUtil.checkAction(rdid, rdpasswd, specialId, dateId,
                        contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();

            } else if (actionCmd.equals("cancelAction")) { //取消读者活动
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd"); //密码
                // The cancel type and the readerActionId are passed through unscreened; only rdid
                // goes through the StringUtil checks here.
                String type = ParamUtil.getParameter(request, "type"); //取消类型
                int readerActionId = ParamUtil.getParameterInt(request, "readerActionId"); //读者活动关联ID
                if (StringUtil.isForbiddenString(rdid)) {
                    rdid = "";
                }
                if (StringUtil.isForbiddenChar(rdid)) {
                    rdid = "";
                }
                // ActionUtil formats the result itself in the format named by contentType, so this
                // branch only writes the returned string.
                String returnMessage = ActionUtil.cancelReaderAction(rdid, rdpasswd, type, readerActionId,
                        contentType);

                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("focusRemove")) { //取消关注活动
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd"); //密码
                int specialId = ParamUtil.getParameterInt(request, "specialId"); //活动ID
                if (StringUtil.isForbiddenString(rdid)) {
                    rdid = "";
                }
                if (StringUtil.isForbiddenChar(rdid)) {
                    rdid = "";
                }
                // Like the sign-up command, the activity is named by specialId and the reply body
                // comes back already formatted for contentType.
                String returnMessage = ReaderCheckUtil.specialRemoveFocus(rdid, rdpasswd, specialId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("viewClick")) { //增加浏览数
                String contentType = ParamUtil.getParameter(request, "contentType");
                // The activity id is read from the specialId parameter; no reader card or password
                // is read by this command.
                int id = ParamUtil.getParameterInt(request, "specialId"); //id
                // state becomes 1 only if the increment returns normally; on success message stays
                // empty, so clients should test state rather than message.
                int state = 0;
                String message = "";
                try {
                    // Raises the view_count column of the activity row named by id; the column
                    // name is fixed here, not taken from the request.
                    DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
                    state = 1;
                } catch (Exception e) {
                    // The failure is swallowed, so a database error still yields a 200 response
                    // with state 0 instead of reaching the outer ServletException wrapper.
                    message = "操作异常！";
                }
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("text/plain; charset=UTF-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                } else {
                    // The XML reply has an action root holding state and message, the same two
                    // fields the JSON reply carries.
                    String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>" + state + "</state>\n"
                            + "<message>" + message + "</message>\n" + "</action>\n";
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("text/xml; charset=UTF-8");
                    PrintWriter out = response.getWriter();
                    out.print(messageXml);
                    out.close();
                }
            } else if (actionCmd.equals("getReaderActions")) { //读者活动列表
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd"); //密码
                int offset = ParamUtil.getParameterInt(request, "offset", 0); //开始记录
                int rows = ParamUtil.getParameterInt(request, "rows", 10); //每页记录数
                // attendanceState, offset and rows are passed to ReaderCheckUtil unchanged; the
                // defaults 2, 0 and 10 apply only when a parameter is absent.
                int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 2); //活动参与状态
                String baseUrl = "";
                if (StringUtil.isForbiddenString(rdid)) {
                    rdid = "";
                }
                if (StringUtil.isForbiddenChar(rdid)) {
                    rdid = "";
                }

                // baseUrl is always empty here; ReaderCheckUtil formats the page of the reader's
                // activities in the format named by contentType.
                String returnMessage = ReaderCheckUtil.listReaderAction(rdid, rdpasswd, attendanceState,
                        offset, rows, contentType, baseUrl);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("listSearchActions")) { //分类检索活动列表
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode"); //分馆
                String actionDate = ParamUtil.getParameter(request, "actionDate"); //日期，格式 YYYY-MM-DD
                int wx = ParamUtil.getParameterInt(request, "wx", 0); //0 官方+微信 1 微信 2 官方
                int specialTypeId = ParamUtil.getParameterInt(request, "specialTypeId", 0); //活动类型ID
                int departmentId = ParamUtil.getParameterInt(request, "departmentId", 0); //部门ID
                int serviceAreaId = ParamUtil.getParameterInt(request, "serviceAreaId", 0); //服务范围ID
                int specialBrandId = ParamUtil.getParameterInt(request, "specialBrandId", 0); //活动品牌ID
                int offset = ParamUtil.getParameterInt(request, "offset", 0); //开始记录
                int rows = ParamUtil.getParameterInt(request, "rows", 12); //每页记录数
                String baseUrl = "";
                // A blanked libcode still builds a query, which then matches only rows whose
                // libcode is the empty string.
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenString(actionDate)) {
                    actionDate = "";
                }
                if (StringUtil.isForbiddenChar(actionDate)) {
                    actionDate = "";
                }
                // searchLimit is a raw SQL condition string; string values pass through
                // quoteLiteral and sit inside single quotes, while the id filters are ints
                // appended as bare numbers. Rows with state 0 are excluded in every search.
                String searchLimit = "libcode = '" + quoteLiteral(libcode) + "' AND state != 0";
                // An id of 0, the default, adds no filter; each non-zero id adds one AND clause.
                // For example specialTypeId=5 and departmentId=7 append " AND special_type_id = 5
                // AND depart_id = 7".
                if (specialTypeId != 0) {
                    searchLimit += " AND special_type_id = " + specialTypeId;
                }

                if (serviceAreaId != 0) {
                    searchLimit += " AND service_area_id = " + serviceAreaId;
                }
                if (specialBrandId != 0) {
                    searchLimit += " AND special_brand_id = " + specialBrandId;
                }
                if (departmentId != 0) {
                    searchLimit += " AND depart_id = " + departmentId;
                }
                // A wx value other than 0, 1 or 2 adds no publish_type clause, so activities of
                // every publish type match.
                if (wx == 1) { //微信
                    searchLimit += " AND publish_type = 2";
                } else if (wx == 0) { //官方+微信
                    searchLimit += " AND publish_type IN (0, 2)";
                } else if (wx == 2) { //官方
                    searchLimit += " AND publish_type = 0";
                }
                // The start time is turned into text with TO_CHAR before comparing, so actionDate
                // only matches when it is written exactly in YYYY-MM-DD form, zero-padded.
                if (actionDate.length() != 0) {
                    searchLimit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD') = '" + quoteLiteral(actionDate) + "'";
                }

                // offset and rows page the result; the third argument is 0 in both search
                // commands, and the reply comes back formatted for contentType.
                String returnMessage = ActionSearchUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit,
                        baseUrl, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();

            } else if (actionCmd.equals("listSearch")) { //分类检索活动列表
                // Same base condition as listSearchActions (libcode, state and publish_type), but
                // filtered by create-time and activity-time ranges instead of type, brand, area
                // and department ids.
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode"); //分馆
                int wx = ParamUtil.getParameterInt(request, "wx", 0); //0 官微+微信 1 微信 2 官方
                String createStartDate = ParamUtil.getParameter(request, "createStartDate"); //创建开始时间
                String createEndDate = ParamUtil.getParameter(request, "createEndDate"); //创建结束时间
                String actStartDate = ParamUtil.getParameter(request, "actStartDate"); //开始时间
                String actEndDate = ParamUtil.getParameter(request, "actEndDate"); //结束时间
                int offset = ParamUtil.getParameterInt(request, "offset", 0); //开始记录
                int rows = ParamUtil.getParameterInt(request, "rows", 12); //每页记录数
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }

                // All four date bounds get the same screening as libcode; a flagged value becomes
                // empty, which drops the related filter below.
                if (StringUtil.isForbiddenString(createStartDate)) {
                    createStartDate = "";
                }
                if (StringUtil.isForbiddenChar(createStartDate)) {
                    createStartDate = "";
                }
                if (StringUtil.isForbiddenString(createEndDate)) {
                    createEndDate = "";
                }
                if (StringUtil.isForbiddenChar(createEndDate)) {
                    createEndDate = "";
                }

                if (StringUtil.isForbiddenString(actStartDate)) {
                    actStartDate = "";
                }
                if (StringUtil.isForbiddenChar(actStartDate)) {
                    actStartDate = "";
                }
                if (StringUtil.isForbiddenString(actEndDate)) {
                    actEndDate = "";
                }
                if (StringUtil.isForbiddenChar(actEndDate)) {
                    actEndDate = "";
                }

                String baseUrl = "";
                //publish_type 活动来源：0 官微， 2 微信
                String searchLimit = "libcode = '" + quoteLiteral(libcode) + "' AND state != 0";
                if (wx == 1) { //微信
                    searchLimit += " AND publish_type = 2";
                } else if (wx == 0) { //官方+微信
                    searchLimit += " AND publish_type IN (0, 2)";
                } else if (wx == 2) { //官方
                    searchLimit += " AND publish_type = 0";
                }

                // Both create bounds give an inclusive range, one bound gives an open-ended filter
                // and none adds nothing. Comparing zero-padded YYYY-MM-DD strings orders them the
                // same way as the dates, which is why plain text comparison works here.
                if (createStartDate.length() != 0) {
                    if (createEndDate.length() != 0) {
                        searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + quoteLiteral(createStartDate) + "'"
                                + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + quoteLiteral(createEndDate) + "'";
                    } else {
                        searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + quoteLiteral(createStartDate) + "'";
                    }
                } else if (createEndDate.length() != 0) {
                    // With only an end bound, activities created on or before that day match, with
                    // no lower limit.
                    searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + quoteLiteral(createEndDate) + "'";
                }

                // Added only when actStartDate is set. An activity matches if it is running on
                // actStartDate, meaning it starts on or before it and ends on or after it, or if
                // its end day falls between actStartDate and actEndDate inclusive; actEndDate is
                // read only inside this clause.
                if (actStartDate.length() != 0) { //活动时间与检索时间段有交集
                    searchLimit += " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + quoteLiteral(actStartDate) + "' AND "
                            + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + quoteLiteral(actStartDate) + "')"
                            + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + quoteLiteral(actStartDate) + "' AND "
                            + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + quoteLiteral(actEndDate) + "'))";
                }

                // Same call as in listSearchActions, so both search commands share paging and
                // output format and differ only in the condition string.
                String returnMessage = ActionSearchUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit,
                        baseUrl, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();

            } else if (actionCmd.equals("getSpecialType")) { //获得活动类型
                // The four lookup commands below share one shape: read libcode, blank it if either
                // check flags it, and write the ActionUtil result in the format named by
                // contentType.
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }

                // ActionUtil builds the whole body of activity types for this libcode; this branch
                // adds only the status and content type.
                String returnMessage = ActionUtil.getSpecialTypeInfo(libcode, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("getSpecialBrand")) { //获得活动品牌
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }

                // Returns the activity brands for the libcode, already formatted for contentType.
                String returnMessage = ActionUtil.getSpecialBrandInfo(libcode, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("getServiceArea")) { //获得活动服务范围 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }

                // Returns the service areas for the libcode, already formatted for contentType.
                String returnMessage = ActionUtil.getServiceAreaInfo(libcode, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            } else if (actionCmd.equals("getDepartment")) { //获得活动部门
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }

                // Returns the departments for the libcode; this is the last command, so any other
                // cmd value falls out of the chain with no reply written.
                String returnMessage = ActionUtil.getDepartmentInfo(libcode, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; charset=UTF-8");
                } else {
                    response.setContentType("text/xml; charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
            }

        } catch (Exception e) {
            // Only the exception's toString text is kept; the original exception is not attached
            // as the cause, so its stack trace does not reach the container.
            throw new ServletException(e.toString());
        }
    }

    /**
     * Prepares a value for a single-quoted SQL literal by doubling each quote: O'Neil becomes
     * O''Neil, so the quote stays inside the literal. null becomes the empty string.
     */
    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
