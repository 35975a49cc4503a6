/*
 * Serves a reading-activity API over GET and POST: every request goes through process, which picks
 * a branch from the cmd parameter and answers with a small JSON object written as plain text.
 * getReadMedal returns one activity's settings, checkTodaySign and recruitSignPic report on or
 * change the logged-in reader's messages, sendContent creates or edits the reader's single message
 * for the day, and dateSign records the daily sign-in. The reader comes from the session attribute
 * SessionReaderBean, and the session also carries the one-use validateCode that sendContent
 * checks. sendContent and dateSign look up the library's activity whose time window contains now,
 * then add points through the reader DAO when userFlag is 1 or the temporary-reader DAO otherwise,
 * writing a matching integral log row each time. Later checks read those log rows back, so the log
 * types written here drive the sign counts, the score cap and the streak bonuses.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.ActionMessageBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.ActionReadMedalScoreBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReadSpecialUtil;
import com.telrivo.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Keeps no per-request state in fields; each call works on locals, the session and the DAOs, and
 * the two synchronized blocks lock on this servlet instance.
 */
public class ReadBookApi extends HttpServlet {
    private static Logger log = Logger.getLogger(ReadBookApi.class);

    /**
     * Only logs a startup line with product details; nothing is prepared here, so process depends
     * on nothing from init.
     */
    public void init() throws ServletException {
        log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: " + NetOfficeInfo.getProductVersion() + " (Build: " + NetOfficeInfo.getProductReleaseDate() + ") ---->>");
    }

    /**
     * GET and POST share one handler, so every command accepts its parameters either way.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    public void destroy() {
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal by doubling each quote, e.g. a'b
     * becomes a''b; every rdid and libcode placed in a hand-built where clause below passes
     * through here. A null input returns null, which string concatenation then writes as the text
     * null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads cmd, the current time and today's date once per request, then dispatches on cmd; each
     * branch sets status 200, writes its own reply and closes the writer. A cmd matching none of
     * the names writes no body.
     */
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must run before any parameter is read, otherwise the request body may already have been
        // decoded with the container's default charset.
        request.setCharacterEncoding("UTF-8");
        String method = request.getMethod();
        if (method == null) {
            method = "";
        }
        // Only these method names enter the handler; for any other name process returns without
        // writing a body.
        if (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get") || method.equalsIgnoreCase("head") || method
                .equalsIgnoreCase("trace") || method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options")) {
            // cmd selects the branch by exact, case-sensitive comparison.
            String actionCmd = ParamUtil.getParameter(request, "cmd");
            // now is the reference instant for the request: activity windows, log create times and
            // the date string today all come from it, so every check in one request sees the same
            // day (dateSign reads the clock once more for its yesterday lookup).
            Timestamp now = DateUtil.getCurrentCNTimestamp();
            // today is concatenated into SQL and compared with TO_CHAR(create_time, 'YYYY-MM-DD')
            // and TO_DATE(..., 'YYYY-MM-DD HH24:MI:SS'), so the where clauses below need
            // formatDate to produce that layout.
            String today = DateUtil.formatDate(now);

            String timeLimitStr = "2014-12-01";
            boolean isTimeOver = DateUtil.isOverTime(timeLimitStr, 1);
            isTimeOver = false;
            if (isTimeOver) {
                StringBuffer xml = new StringBuffer();
                xml.append("<?xml version=\"1.0\" ?>\n");
                xml.append("<message>");
                xml.append("接口应用程序授权已过有效期");
                xml.append(timeLimitStr);
                xml.append("，请与开发商联系！");
                xml.append("</message>\n");
                response.setStatus(200);
                response.setContentType("text/xml; charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(xml.toString());
                out.close();
                return;
            }
            // getSession(true) creates a session when none exists, so session is never null;
            // readerBean is null whenever the session holds no SessionReaderBean, and each branch
            // that needs a reader tests for that.
            try {
                //session
                HttpSession session = request.getSession(true);
                //读者信息
                ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");

                //获取某个勋章信息
                if (actionCmd.equals("getReadMedal")) {
                    // Needs no login: any caller can read an activity by its id.
                    int id = ParamUtil.getParameterInt(request, "id");
                    // The result is used at once, so a lookup that finds no activity ends in the
                    // outer catch and a ServletException rather than a JSON reply.
                    ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
                    JSONObject json = new JSONObject();
                    json.put("id", id);
                    json.put("name", actionReadMedalBean.getName());
                    // Dates leave through formatDate, so the reply carries day precision only,
                    // while the checks in sendContent and dateSign compare full timestamps.
                    json.put("start_time", DateUtil.formatDate(actionReadMedalBean.getStartTime()));
                    json.put("end_time", DateUtil.formatDate(actionReadMedalBean.getEndTime()));
                    json.put("gradeName1", actionReadMedalBean.getGradeName1());
                    json.put("gradeName2", actionReadMedalBean.getGradeName2());
                    json.put("gradeName3", actionReadMedalBean.getGradeName3());
                    json.put("gradeTimes1", actionReadMedalBean.getGradeTimes1());
                    json.put("gradeTimes2", actionReadMedalBean.getGradeTimes2());
                    json.put("gradeTimes3", actionReadMedalBean.getGradeTimes3());

                    response.setStatus(200);
                    response.setContentType("text/plain;charset=utf-8");

                    PrintWriter out = response.getWriter();
                    out.print(json.toString()); //返回信息
                    out.close();
                } else if (actionCmd.equals("checkTodaySign")) { //验证今天是否已留言
                    // state 0 means no message today, 1 means one exists and a new send will
                    // overwrite it, 2 means no reader in the session.
                    int state = 0;
                    String message = "";
                    if (readerBean == null) {
                        state = 2;
                        message = "您还未登录或超时退出！";
                    } else {
                        // Matches this reader's rows whose creation day, rendered by the database
                        // as YYYY-MM-DD, equals today; the reader id is escaped with sqlLiteral
                        // and today comes from the server clock.
                        String limit = "rdid = '" + sqlLiteral(readerBean.getRdid()) + "'" + " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '" + today + "'";
                        // Any nonzero count means a message exists today; sendContent keeps one
                        // row per reader per day by updating that row instead of adding another.
                        int signNum = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
                        if (signNum != 0) {
                            state = 1;
                            message = "您今天已经提交过留言，如果再次提交将会覆盖，请确认？";
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);

                    response.setStatus(200);
                    response.setContentType("text/plain; charset=UTF-8");

                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                } else if (actionCmd.equals("recruitSignPic")) { //改变签到图片的征集状态
                    // id, medalId and recruitState pass to recruitSignPicState unchanged; no range
                    // check happens here.
                    int id = ParamUtil.getParameterInt(request, "id");
                    int medalId = ParamUtil.getParameterInt(request, "medalId");
                    int recruitState = ParamUtil.getParameterInt(request, "recruitState");

                    // Unlike checkTodaySign, a missing reader reports state 0, the same code as a
                    // refused change, so the client must read message to tell them apart.
                    int state = 0;
                    String message = "";
                    if (readerBean == null) {
                        state = 0;
                        message = "您还未登录或超时退出！";
                    } else {
                        // The returned MessageBean decides the outcome: state becomes 1 only when
                        // its getState is true, and its content is sent as the message either way.
                        MessageBean messageBean = ReadSpecialUtil.recruitSignPicState(readerBean.getRdid(), medalId, id,
                                recruitState); //改变征集状态
                        if (messageBean.getState()) {
                            state = 1;
                        }
                        message = messageBean.getContent();
                    }

                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);

                    response.setStatus(200);
                    response.setContentType("text/plain; charset=UTF-8");

                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                } else if (actionCmd.equals("sendContent")) { //留言
                    // Creates the reader's message for today or edits the existing one, and inside
                    // a running activity grants points, with picture and recording points paid at
                    // most once per day.
                    String validateCode = ParamUtil.getParameter(request, "validateCode");
                    String content = ParamUtil.getParameter(request, "content");
                    String picFileName = ParamUtil.getParameter(request, "picFileName");
                    String videoFileName = ParamUtil.getParameter(request, "videoFileName");
                    int isFilter = ParamUtil.getParameterInt(request, "isFilter", 0);
                    // createIp is stored on every integral log row this branch writes.
                    String createIp = CommonUtil.getClientIP(request);

                    int isSignSuccess = 0;
                    //当前馆点
                    String currentLibcode = ReadSpecialUtil.getCurrentLibcode();
                    // The session's library id is trimmed and, when empty, may be replaced by a
                    // configured default before a new message row is created with it.
                    String sessionLibraryId = (String)session.getAttribute("SessionLibraryId");
                    if (sessionLibraryId == null) {
                        sessionLibraryId = "";
                    }
                    sessionLibraryId = sessionLibraryId.trim();
                    // Read before a fresh code replaces it below, so the comparison uses the code
                    // issued with the form being submitted.
                    String sessionCode = (String)session.getAttribute("validateCode");
                    if (sessionCode == null) {
                        sessionCode = "";
                    }
                    // content is URL-decoded only when non-empty and then filtered; an empty
                    // content later means keep the stored text when editing.
                    if (content.length() != 0) {
                        content = URLDecoder.decode(content, "UTF-8");
                    }
                    //过滤非法字符
                    content = StringUtil.filterForbiddenString(content);

                    //文件名只能包含数字、字母和.
                    String forbidden = StringUtil.getForbiddenString(picFileName);
                    // A file name survives only when getForbiddenString returns nothing or a lone
                    // '.'; anything else blanks it, and a blank name counts as no upload both for
                    // storage and for points. The recording name below follows the same rule.
                    if ((forbidden.length() == 0) || (forbidden.equals("."))) {

                    } else {
                        picFileName = "";
                    }

                    //文件名只能包含数字、字母和.
                    forbidden = StringUtil.getForbiddenString(videoFileName);
                    if ((forbidden.length() == 0) || (forbidden.equals("."))) {

                    } else {
                        videoFileName = "";
                    }

                    // isValidate starts true and is cleared only when the code differs and
                    // isFilter is 0; a nonzero isFilter skips the code check entirely.
                    boolean isValidate = true;
                    String message = "";
                    //非法过滤验证
                    if ((!validateCode.equals(sessionCode)) && (isFilter == 0)) {
                        message = "验证码输入有误。";
                        isValidate = false;
                    }

                    //生成新验证码
                    String sRand = "";
                    // A new four-digit code is issued after every attempt, right or wrong, so each
                    // code works once; digits are appended as text, so leading zeros stay, e.g.
                    // draws 0, 7, 3, 9 give 0739.
                    Random random = new SecureRandom();
                    for (int i = 0; i < 4; i++) {
                        String rand = String.valueOf(random.nextInt(10));
                        sRand = sRand + rand;
                    }
                    // Stored before any further check, so a failure later in this request still
                    // retires the old code.
                    session.setAttribute("validateCode", sRand);
                    // Without a reader the branch only sets the not-logged-in message; with one,
                    // any exception inside the block is caught at its end and reported as a failed
                    // send instead of reaching the outer catch.
                    if (readerBean != null) {
                        try {
                            if (isValidate) {
                                //浙江省默认馆点
                                if (sessionLibraryId.length() == 0) {
                                    // Only when the session carries no library id: a configured
                                    // library name of zjlib sets it to 0101, and other names leave
                                    // it empty.
                                    String libraryName = NetOfficeConfig.getLibraryName();
                                    if (libraryName == null) {
                                        libraryName = "";
                                    }
                                    if (libraryName.equals("zjlib")) { //浙江省web服务器
                                        sessionLibraryId = "0101";
                                    }
                                }
                                //当前馆为空默认读者所在馆
                                if (currentLibcode.length() == 0) {
                                    // currentLibcode falls back to the reader's own library;
                                    // libcode then selects the review setting, the activities
                                    // searched and the library written on every log row.
                                    currentLibcode = readerBean.getRdlib();
                                }
                                String libcode = currentLibcode;
                                //是否需要审核 0:需要审核
                                int isReadState = ConfigUtil.getConfigNumberByName(libcode, "isReadState");
                                // A null reader type becomes empty so the equals test against the
                                // activity's type list cannot throw.
                                String rdtype = readerBean.getRdtype();
                                if (rdtype == null) {
                                    rdtype = "";
                                }

                                // These defaults stay in force when the library has no activity at
                                // all: isPass stays true and startDate stays empty, so the message
                                // is saved but no points are granted.
                                int firstSignScore = 0;
                            
                                //活动结束，显示不能提交
                                boolean isPass = true;

                                //指定的类型，仅指定的才可以留言
                                String limitRdtype = "";
                                String medalName = "";
                                //有效期
                                String startDate = "";
                                String endDate = "";
                                int gradeTimes1 = 0;
                                int gradeTimes2 = 0;
                                int gradeTimes3 = 0;
                                int name1Score = 0;
                                int name2Score = 0;
                                int name3Score = 0;

                                //添加留言积分
                                int messageScore = 0;
                              
                                //添加图片积分
                                int uploadPhotoScore = 0;

                                //添加录音积分
                                int uploadAudioScore = 0;
                                //说明在时间范围内
                                boolean isTimeFind = false;

                                String modalLimit = "libcode = '" + sqlLiteral(libcode) + "'";
                                int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
                                System.out.println("sendContent Medal modalTotalBeans:" + modalTotalBeans);
                                //存在勋章
                                if (modalTotalBeans != 0) {
                                    int medalId = 0;

                                    // Counts the library's activities, then fetches that many rows
                                    // from offset 0 in ascending id, so when windows overlap the
                                    // lowest-id activity containing now wins.
                                    Collection actionReadMedalBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, "id", "ASC", modalLimit);
                                    Iterator iterator = actionReadMedalBeans.iterator();
                                    while (iterator.hasNext()) {
                                        ActionReadMedalBean readMedalBean = (ActionReadMedalBean)iterator.next();
                                        // Each pass overwrites the score fields and the loop
                                        // breaks on the first activity whose start is strictly
                                        // before now and end strictly after; if none matches, the
                                        // fields hold the last activity's scores but startDate
                                        // stays empty.
                                        medalId = readMedalBean.getId();
                                        medalName = readMedalBean.getName();
                                        gradeTimes1 = readMedalBean.getGradeTimes1();
                                        gradeTimes2 = readMedalBean.getGradeTimes2();
                                        gradeTimes3 = readMedalBean.getGradeTimes3();
                                        name1Score = readMedalBean.getName1Score();
                                        name2Score = readMedalBean.getName2Score();
                                        name3Score = readMedalBean.getName3Score();
                                        firstSignScore = readMedalBean.getFirstSignScore();
                                        messageScore = readMedalBean.getMessageScore();
                                        uploadPhotoScore = readMedalBean.getUploadPhotoScore();
                                        uploadAudioScore = readMedalBean.getUploadAudioScore();
                                        //在时间范围之内
                                        if ((readMedalBean.getStartTime().before(now)) && (readMedalBean.getEndTime().after(now))) {
                                            // startDate and endDate are set only for the running
                                            // activity, so an empty startDate further down means
                                            // no activity is running and every point grant is
                                            // skipped.
                                            startDate = DateUtil.formatDate(readMedalBean.getStartTime());
                                            endDate = DateUtil.formatDate(readMedalBean.getEndTime());
                                            isTimeFind = true;
                                            //指定的类型，仅指定的才可以留言
                                            limitRdtype = readMedalBean.getLimitRdtype();
                                            if (limitRdtype == null) {
                                                limitRdtype = "";
                                            }
                                            limitRdtype = limitRdtype.trim();
                                            break;
                                        }
                                    }
                                    //不存在
                                    if (!isTimeFind) {
                                        // A library that has activities but none running refuses
                                        // the message outright, unlike a library with no activity,
                                        // where the message is saved without points.
                                        isPass = false;
                                        message = "对不起！当前不在活动时间范围内。";
                                    }
                                    System.out.println("sendContent Medal messageScore:" + messageScore);
                                   
                                    System.out.println("sendContent Medal startDate:" + startDate);
                                    System.out.println("sendContent Medal endDate:" + endDate);

                                    //存在类型，需要取出本次读者类型对比限制
                                    if ((limitRdtype.length() != 0) && (isPass)) {
                                        // limitRdtype is a ;-separated list and the reader's type
                                        // must equal one entry exactly, e.g. list A;B lets type B
                                        // through and refuses type C; an empty list admits every
                                        // type.
                                        String[] readerTypeArray = StringUtil.getStringArray(limitRdtype, ";");
                                        boolean isFind = false;
                                        if ((readerTypeArray != null) && (readerTypeArray.length > 0)) {
                                            for (int i = 0; i < readerTypeArray.length; i++) {
                                                String readerType = readerTypeArray[i];
                                                //类型相等
                                                if (rdtype.equals(readerType)) {
                                                    isFind = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isFind) {
                                            isPass = false;
                                            message = "对不起！您的读者类型不允许留言。";
                                        }
                                    }
                                }
                                //允许留言
                                if (isPass) {
                                    //防止同步操作
                                    synchronized (this) {
                                        // The lock covers looking up today's row, updating or
                                        // creating it and the point grants, so two sends from one
                                        // reader handled by this servlet instance cannot both take
                                        // the create path.
                                        try {
                                            //取今天的留言
                                            ActionMessageBean actionMessageBean = DAOFactory.getActionRemarkDAO()
                                                    .getActionSignMessageBeanByToday(readerBean.getRdid(), today);
                                            //修改
                                            int mId = actionMessageBean.getId();
                                            // getActionSignMessageBeanByToday throwing
                                            // ObjectNotFoundException sends control to the create
                                            // path in the catch below; reaching here means a row
                                            // exists and is updated in place under mId. Empty
                                            // inputs fall back to the stored values, so an edit
                                            // can change one field without resending the others.
                                            if (content.length() == 0) {
                                                content = actionMessageBean.getContent();
                                            }
                                            if (picFileName.length() == 0) {
                                                picFileName = actionMessageBean.getPicFileName();
                                            }
                                            if (videoFileName.length() == 0) {
                                                videoFileName = actionMessageBean.getVideoFileName();
                                            }
                                            // Stored file names may be null, so both are
                                            // normalised to empty before their lengths are tested.
                                            if (picFileName == null) {
                                                picFileName = "";
                                            }
                                            if (videoFileName == null) {
                                                videoFileName = "";
                                            }
                                            //是否添加图片积分
                                            boolean isAddPicScore = false;
                                            boolean isAddVideoScore = false;
                                            //在活动时间内
                                            if ((startDate.length() != 0)) {
                                                // 上传图片积分
                                                if ((picFileName.length() != 0) && (uploadPhotoScore > 0)) {
                                                    // Counts today's rows for this reader that already
                                                    // hold a picture name other than a single space; it
                                                    // runs before the update, so it sees the stored row.
                                                    // Example: a text-only message in the morning, then
                                                    // an edit adding a picture, gives count 0 and pays
                                                    // uploadPhotoScore; a second edit with a picture
                                                    // gives count 1 and pays nothing.
                                                    String limit = "rdid = '" + sqlLiteral(readerBean.getRdid()) + "'"
                                                            + " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '"
                                                            + today + "'"
                                                            + " AND pic_file_name IS NOT NULL AND pic_file_name != ' '";
                                                    int count = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
                                                    if (count == 0) {
                                                        isAddPicScore = true;
                                                    }
                                                }
                                                // 上传录音积分
                                                if ((videoFileName.length() != 0) && (uploadAudioScore > 0)) {
                                                    // Same once-per-day test for the recording column,
                                                    // decided before the update for the same reason.
                                                    String limit = "rdid = '" + sqlLiteral(readerBean.getRdid()) + "'"
                                                            + " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '"
                                                            + today + "'"
                                                            + " AND video_file_name IS NOT NULL AND video_file_name != ' '";
                                                    int count = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
                                                    if (count == 0) {
                                                        isAddVideoScore = true;
                                                    }
                                                }
                                            }

                                            //更新今天的留言
                                            DAOFactory.getActionRemarkDAO()
                                                    .updateSignMessage(mId, content, picFileName, videoFileName, now);
                                            // The edit path never pays messageScore; only the
                                            // create path does, so points for the text itself come
                                            // once per day.
                                            isSignSuccess = 1;
                                            message = "留言成功！";
                                            //未审核
                                            if (isReadState == 0) {
                                                //重置状态（防止编辑）
                                                DAOFactory.getActionRemarkDAO()
                                                        .updateSignMessageReadState(mId, 0);
                                                // With review on, read state goes back to 0 after
                                                // every edit, so an approved message that is changed
                                                // waits for review again.
                                                message = message + "请等待工作人员审核。";
                                            }
                                            System.out.println("sendContent XXXXXXX2222 startDate:" + startDate);
                                            System.out.println("sendContent XXXXXXX222 messageScore:" + messageScore);
                                            if ((startDate.length() != 0)) {
                                                //今天首次上传图片
                                                if (isAddPicScore) {
                                                    // Each grant follows one pattern: add the amount to
                                                    // the reader's score, then write a log row of type
                                                    // 225 with the same amount, libcode, reader name and
                                                    // createIp.
                                                    String logContent = "阅读活动：" + medalName + "，上传图片增加积分：" + uploadPhotoScore;
                                                    //修改用户积分
                                                    if (readerBean.getUserFlag() == 1) { //正式用户
                                                        // userFlag 1 picks the reader DAO and any other
                                                        // value the temporary-reader DAO; both receive the
                                                        // same rdid and amount.
                                                        DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadPhotoScore);
                                                    } else {
                                                        DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadPhotoScore);
                                                    }
                                                    // dateSign's cap sums log rows of this type inside
                                                    // the activity window, so every grant written here
                                                    // counts toward a running activity's addMaxScore.
                                                    DAOFactory.getIntegralLogDAO()
                                                            .create(libcode, readerBean.getRdid(), readerBean.getRdname(),
                                                                    readerBean.getUserFlag(), "225", 0,
                                                                    uploadPhotoScore, logContent, "SYSTEM", createIp, now);
                                                }
                                                //今天首次上传录音
                                                if (isAddVideoScore) {
                                                    String logContent = "阅读活动：" + medalName + "，上传录音增加积分：" + uploadAudioScore;
                                                    //修改用户积分
                                                    if (readerBean.getUserFlag() == 1) { //正式用户
                                                        DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadAudioScore);
                                                    } else {
                                                        DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadAudioScore);
                                                    }
                                                    DAOFactory.getIntegralLogDAO()
                                                            .create(libcode, readerBean.getRdid(), readerBean.getRdname(),
                                                                    readerBean.getUserFlag(), "225", 0,
                                                                    uploadAudioScore, logContent, "SYSTEM", createIp, now);
                                                }
                                            }
                                        } catch (ObjectNotFoundException e) { //不存在
                                            //创建本次留言
                                            DAOFactory.getActionRemarkDAO()
                                                    .createSignMessage(readerBean.getRdid(), libcode, content, now,
                                                    isReadState, sessionLibraryId, picFileName, videoFileName);
                                            // The new row is created with isReadState as its read
                                            // state, so no separate reset is needed as on the edit
                                            // path; sessionLibraryId, possibly defaulted above, is
                                            // stored with it.
                                            isSignSuccess = 1;
                                            message = "留言成功！";
                                            //未审核
                                            if (isReadState == 0) {
                                                message = message + "请等待工作人员审核。";
                                            }
                                            System.out.println("sendContentXXXXXXX startDate:" + startDate);
                                            System.out.println("sendContent XXXXXXX messageScore:" + messageScore);
                                            // On creation inside a running activity the message
                                            // itself earns messageScore, since this is the
                                            // reader's first message of the day.
                                            if ((startDate.length() != 0)) {
                                                //活动时间内留言才视为有效
                                                if (messageScore > 0) {
                                                    String logContent = "阅读活动：" + medalName + "，留言增加积分：" + messageScore;
                                                    System.out.println("sendContent XXXXXXX logContent:" + logContent);
                                                    //修改用户积分
                                                    System.out.println("sendContent XXXXXXX readerBean.getUserFlag():" + readerBean.getUserFlag());
                                                    if (readerBean.getUserFlag() == 1) { //正式用户
                                                        DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                messageScore);
                                                    } else {
                                                        DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                messageScore);
                                                    }
                                                    DAOFactory.getIntegralLogDAO()
                                                            .create(libcode, readerBean.getRdid(), readerBean.getRdname(),
                                                                    readerBean.getUserFlag(), "225", 0,
                                                                    messageScore, logContent, "SYSTEM", createIp, now);
                                                    System.out.println("sendContent XXXXXXX updateReaderScore:");
                                                }
                                                //上传图片积分
                                                if ((picFileName.length() != 0) && (uploadPhotoScore > 0)) {
                                                    // A picture or recording named in the first message
                                                    // of the day is paid directly, without the count
                                                    // query used on the edit path, because no row
                                                    // existed today before this one.
                                                    String logContent = "阅读活动：" + medalName + "，上传图片增加积分：" + uploadPhotoScore;
                                                    //修改用户积分
                                                    if (readerBean.getUserFlag() == 1) { //正式用户
                                                        DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadPhotoScore);
                                                    } else {
                                                        DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadPhotoScore);
                                                    }
                                                    DAOFactory.getIntegralLogDAO()
                                                            .create(libcode, readerBean.getRdid(), readerBean.getRdname(),
                                                                    readerBean.getUserFlag(), "225", 0,
                                                                    uploadPhotoScore, logContent, "SYSTEM", createIp, now);
                                                }
                                                //上传录音积分
                                                if ((videoFileName.length() != 0) && (uploadAudioScore > 0)) {
                                                    String logContent = "阅读活动：" + medalName + "，上传录音增加积分：" + uploadAudioScore;
                                                    //修改用户积分
                                                    if (readerBean.getUserFlag() == 1) { //正式用户
                                                        DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadAudioScore);
                                                    } else {
                                                        DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),
                                                                uploadAudioScore);
                                                    }
                                                    DAOFactory.getIntegralLogDAO()
                                                            .create(libcode, readerBean.getRdid(), readerBean.getRdname(),
                                                                    readerBean.getUserFlag(), "225", 0,
                                                                    uploadAudioScore, logContent, "SYSTEM", createIp, now);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception inside the reader block, including DAO failures, ends
                            // here with a generic failure message.
                            message = "留言失败！";
                        }
                    } else {
                        // Reached with no reader whether or not the code matched; the code was
                        // still rotated above.
                        message = "您还未登录！";
                    }

                    JSONObject json = new JSONObject();
                    // state is 1 once the message row was written and 0 otherwise; message carries
                    // the reason.
                    json.put("state", isSignSuccess);
                    json.put("message", message);

                    response.setStatus(200);
                    response.setContentType("text/plain; charset=UTF-8");

                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();

                } else if (actionCmd.equals("dateSign")) { //每日签到

                    // Grants the daily sign-in once per calendar day and, inside a running
                    // activity, also handles the first-sign bonus, the grade bonuses, the score
                    // cap and the consecutive-day bonuses.
                    String createIp = CommonUtil.getClientIP(request);

                    //当前馆点
                    String currentLibcode = ReadSpecialUtil.getCurrentLibcode();
                    int isSignSuccess = 0;
                    String message = "";
                    System.out.println("dateSign Medal dateSign currentLibcode:" + currentLibcode);
                    if (readerBean != null) {
                        //防止同步操作
                        synchronized (this) {
                            // The lock spans from reading the activity data to writing today's
                            // type 220 row, so two concurrent sign-ins by one reader on this
                            // instance cannot both see a count of 0.
                            String rdid = readerBean.getRdid();
                            String rdtype = readerBean.getRdtype();
                            if (rdtype == null) {
                                rdtype = "";
                            }

                            //当前馆为空默认读者所在馆
                            if (currentLibcode.length() == 0) {
                                currentLibcode = readerBean.getRdlib();
                            }
                            String libcode = currentLibcode;
                            //本馆的阅读活动
                            String modalLimit = "libcode = '" + sqlLiteral(libcode) + "'";

                            //活动结束，显示不能提交
                            boolean isPass = true;

                            //是否在时间范围内
                            boolean isTimeFind = false;
                       
                            //每日签到积分
                            int dateSignScore = 0;
                            //首次签到积分
                            int firstSignScore = 0;
                            //指定的类型，仅指定的才可以签到
                            String limitRdtype = "";

                            //阅读活动
                            int medalId = 0;
                            //阅读活动名称
                            String medalName = "";
                            //有效期
                            String startDate = "";
                            String endDate = "";
                            int gradeTimes1 = 0;
                            int gradeTimes2 = 0;
                            int gradeTimes3 = 0;
                            int name1Score = 0;
                            int name2Score = 0;
                            int name3Score = 0;
                            //限制最大获取积分
                            int addMaxScore = 0;

                        
                            //时间类型
                            int timeType = 0; //1为未开始，2为已经结束
                            //7日签到积分
                            int day7Score = 0;
                            //14日签到积分
                            int day14Score = 0;
                            //21日签到积分
                            int day21Score = 0;
                            //7日后每签到7天积分
                            int afterDay7Score = 0;

                            // With no activity in the library the whole block is skipped: isPass
                            // stays true, every score stays 0 and startDate stays empty, so the
                            // sign-in still succeeds and writes a type 220 row worth 0 points.
                            int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
                            //存在阅读活动
                            if (modalTotalBeans != 0) {
                                Collection actionReadMedalBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, "id", "ASC", modalLimit);
                                System.out.println("dateSign Medal actionReadMedalBeans size:" + actionReadMedalBeans.size());
                                Iterator iterator = actionReadMedalBeans.iterator();
                                while (iterator.hasNext()) {
                                    ActionReadMedalBean readMedalBean = (ActionReadMedalBean)iterator.next();
                                    // Unlike sendContent, startDate, endDate and limitRdtype are
                                    // copied on every pass, so when no activity is running they
                                    // describe the last activity in id order and the refusal
                                    // message quotes its dates.
                                    medalId = readMedalBean.getId();
                                    medalName = readMedalBean.getName();
                                    gradeTimes1 = readMedalBean.getGradeTimes1();
                                    gradeTimes2 = readMedalBean.getGradeTimes2();
                                    gradeTimes3 = readMedalBean.getGradeTimes3();
                                    name1Score = readMedalBean.getName1Score();
                                    name2Score = readMedalBean.getName2Score();
                                    name3Score = readMedalBean.getName3Score();
                                    dateSignScore = readMedalBean.getDateSignScore();
                                    firstSignScore = readMedalBean.getFirstSignScore();
                                    //限制最大获取积分
                                    addMaxScore = readMedalBean.getAddMaxScore();
                                    //连续7日签到，增加积分
                                    day7Score = readMedalBean.getDay7Score();
                                    //连续14日签到，增加积分
                                    day14Score = readMedalBean.getDay14Score();
                                    //连续21日签到，增加积分
                                    day21Score = readMedalBean.getDay21Score();
                                    //7日后每签到7天，增加积分
                                    afterDay7Score = readMedalBean.getAfterDay7Score();

                                    startDate = DateUtil.formatDate(readMedalBean.getStartTime());
                                    endDate = DateUtil.formatDate(readMedalBean.getEndTime());
                                    //指定的类型，仅指定的才可以签到
                                    limitRdtype = readMedalBean.getLimitRdtype();
                                    if (limitRdtype == null) {
                                        limitRdtype = "";
                                    }
                                    limitRdtype = limitRdtype.trim();
                                    // timeType is not reset per activity: 1 if this one has not
                                    // started, 2 if it has ended, and one fitting neither keeps
                                    // the earlier value. Example: activity A ended and activity B
                                    // not yet started give 2 then 1, so the reply says not started
                                    // and quotes B's dates.
                                    if (readMedalBean.getStartTime().after(now)) {
                                        timeType = 1;
                                    }
                                    if (readMedalBean.getEndTime().before(now)) {
                                        timeType = 2;
                                    }
                                    //在时间范围之内
                                    if ((readMedalBean.getStartTime().before(now)) && (readMedalBean.getEndTime().after(now))) {
                                        System.out.println("dateSign Medal medalName:" + medalName);
                                        isTimeFind = true;
                                        break;
                                    }
                                }
                                System.out.println("dateSign Medal dateSignScore:" + dateSignScore);
                                System.out.println("dateSign Medal firstSignScore:" + firstSignScore);
                                System.out.println("dateSign Medal addMaxScore:" + addMaxScore);
                                System.out.println("dateSign Medal startDate:" + startDate);
                                System.out.println("dateSign Medal endDate:" + endDate);
                                System.out.println("dateSign Medal limitRdtype:" + limitRdtype);

                                System.out.println("dateSign Medal day7Score:" + day7Score);
                                System.out.println("dateSign Medal day14Score:" + day14Score);
                                System.out.println("dateSign Medal day21Score:" + day21Score);
                                System.out.println("dateSign Medal afterDay7Score:" + afterDay7Score);
                                //不存在
                                if (!isTimeFind) {
                                    // timeType can still be 0 here when a start or end equals now
                                    // exactly, and then the refusal carries an empty message.
                                    isPass = false;
                                    if (timeType == 1) {
                                        message = "对不起！签到时间还未开始，活动时间:" + startDate + "~" + endDate + "。";
                                    }
                                    if (timeType == 2) {
                                        message = "对不起！签到时间已结束，活动时间:" + startDate + "~" + endDate + "。";
                                    }

                                    JSONObject json = new JSONObject();
                                    json.put("state", 0);
                                    json.put("message", message);

                                    response.setStatus(200);
                                    response.setContentType("text/plain; charset=UTF-8");

                                    PrintWriter out = response.getWriter();
                                    out.print(json.toString());
                                    out.close();
                                    // Returning here skips the daily-sign logic entirely, so no
                                    // type 220 row is written while the library has activities but
                                    // none is running.
                                    return;
                                }
                                //存在类型，需要取出本次读者类型对比限制
                                if ((limitRdtype.length() != 0) && (isPass)) {
                                    // A type mismatch does not return early: it clears isPass,
                                    // which later blocks every grant including the daily type 220
                                    // row.
                                    String[] readerTypeArray = StringUtil.getStringArray(limitRdtype, ";");
                                    boolean isFind = false;
                                    if ((readerTypeArray != null) && (readerTypeArray.length > 0)) {
                                        for (int i = 0; i < readerTypeArray.length; i++) {
                                            String readerType = readerTypeArray[i];
                                            //类型相等
                                            if (rdtype.equals(readerType)) {
                                                isFind = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isFind) {
                                        isPass = false;
                                        message = "对不起！您的读者类型不允许签到。";
                                    }
                                }
                                // Stays 0 when addMaxScore is 0 or below, and then no cap applies.
                                int totalScore = 0;
                                //在活动时间内
                                if ((startDate.length() != 0)) {
                                    //活动期间累计签到次数
                                    String limit = "create_time BETWEEN TO_DATE('" + startDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND TO_DATE('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                            + " AND log_type = '220'";
                                    // Counts this reader's type 220 rows between startDate
                                    // 00:00:00 and endDate 23:59:59; today's row is written only
                                    // later, so this is the number of sign-ins in the activity
                                    // before this one.
                                    int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
                                    //取出用户在本时间范围内所有积分
                                    if (addMaxScore > 0) {
                                        // Sums positive rows of the listed types inside the
                                        // activity; once the sum reaches addMaxScore, isPass goes
                                        // false. Example: cap 100 with 100 already earned blocks
                                        // the first-sign bonus, the grade bonuses and the daily
                                        // points, and the reply has state 0 with an empty message
                                        // unless an earlier check set one.
                                        String totalLimit = "create_time BETWEEN TO_DATE('" + startDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                                + "AND TO_DATE('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS') "
                                                + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                                + " AND log_type IN ('220', '225', '220', '223')"
                                                + " AND scores > 0";
                                        totalScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(totalLimit);
                                        if (totalScore >= addMaxScore) {
                                            isPass = false;
                                        }
                                    }
                                    System.out.println("dateSign Medal signNum:" + signNum);
                                    //首次签到
                                    if ((signNum == 0) && (firstSignScore != 0) && (isPass)) {
                                        // Paid only when no earlier type 220 row exists in the
                                        // activity, firstSignScore is nonzero and neither the type
                                        // check nor the cap cleared isPass.
                                        String logContent = "阅读活动：" + medalName + "，首次签到，增加积分：" + firstSignScore;
                                        //修改用户积分
                                        if (readerBean.getUserFlag() == 1) { //正式用户
                                            DAOFactory.getReaderDAO().updateReaderScore(rdid, firstSignScore);
                                        } else {
                                            DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, firstSignScore);
                                        }
                                        DAOFactory.getIntegralLogDAO().create(libcode, rdid, readerBean.getRdname(),
                                                readerBean.getUserFlag(), "225", 0, firstSignScore, logContent, "SYSTEM",
                                                createIp, now);
                                    }
                                    //查询活动期间同时上传图片和录音的留言数
                                    String limit2 = "create_time BETWEEN TO_DATE('" + startDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND TO_DATE('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                            + " AND video_file_name IS NOT NULL AND video_file_name != ' '"
                                            + " AND pic_file_name IS NOT NULL AND pic_file_name != ' '";
                                    // count is the number of this reader's messages in the
                                    // activity holding both a picture and a recording; each grade
                                    // compares both signNum and count against the same gradeTimes
                                    // value.
                                    int count = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit2);
                                    try {
                                        //是否加过积分 0否
                                        ActionReadMedalScoreBean readMedalScoreBean = DAOFactory.getActionRemarkDAO()
                                                .getActionReadMedalScoreBean(medalId, rdid);
                                        // The stored score row marks each grade as already paid
                                        // (1) or not (0); when no row can be read, the catch below
                                        // pays as if none were.
                                        int isGrade1AddScore = readMedalScoreBean.getIsGrade1AddScore();
                                        int isGrade2AddScore = readMedalScoreBean.getIsGrade2AddScore();
                                        int isGrade3AddScore = readMedalScoreBean.getIsGrade3AddScore();
                                        // Grades are tried from 3 down to 1 and at most one is
                                        // paid per call. Example with gradeTimes 7, 14, 21 and
                                        // nothing paid yet: signNum 15 and count 15 fail grade 3
                                        // and pass grade 2, so name2Score is paid and
                                        // isGrade2AddScore becomes 1; a later call with signNum 16
                                        // skips grade 2 and pays grade 1.
                                        int addScore = 0;
                                        //第3项
                                        if ((isGrade3AddScore == 0) && (signNum >= gradeTimes3) && (count >= gradeTimes3)) {
                                            addScore = name3Score;
                                            //设置为已增加积分
                                            isGrade3AddScore = 1;
                                        } else if ((isGrade2AddScore == 0) && (signNum >= gradeTimes2) && (count >= gradeTimes2)) {
                                            addScore = name2Score;
                                            //设置为已增加积分
                                            isGrade2AddScore = 1;
                                        } else if ((isGrade1AddScore == 0) && (signNum >= gradeTimes1) && (count >= gradeTimes1)) {
                                            addScore = name1Score;
                                            //设置为已增加积分
                                            isGrade1AddScore = 1;
                                        }
                                        // Flags are written back only when points were paid and
                                        // isPass holds, so a blocked or zero-score grade is tried
                                        // again on the next sign-in.
                                        if ((addScore != 0) && (isPass)) {
                                            String logContent = "阅读活动：" + medalName + "，累计签到次数：" + signNum + "，并且留言分享、上传图片、上传录音，额外增加积分：" + addScore;
                                            //修改用户积分
                                            if (readerBean.getUserFlag() == 1) { //正式用户
                                                DAOFactory.getReaderDAO().updateReaderScore(rdid, addScore);
                                            } else {
                                                DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addScore);
                                            }
                                            DAOFactory.getIntegralLogDAO().create(libcode, rdid, readerBean.getRdname(),
                                                    readerBean.getUserFlag(), "225", 0, addScore, logContent, "SYSTEM",
                                                    createIp, now);
                                            //修改
                                            DAOFactory.getActionRemarkDAO().updateReadMedalScore(medalId, rdid,
                                                    isGrade1AddScore, isGrade2AddScore, isGrade3AddScore);
                                        }
                                    } catch (Exception e) { //没有获取到
                                        // No stored row: the same descending test runs without
                                        // flag checks, and createReadMedalScore stores the flags
                                        // only after a payment, so until then each sign-in lands
                                        // here again. Any exception in this path is ignored and
                                        // the sign-in continues.
                                        try {
                                            int addScore = 0;
                                            int isGrade1AddScore = 0;
                                            int isGrade2AddScore = 0;
                                            int isGrade3AddScore = 0;
                                            //第3项
                                            if ((signNum >= gradeTimes3) && (count >= gradeTimes3)) {
                                                addScore = name3Score;
                                                //设置为已增加积分
                                                isGrade3AddScore = 1;
                                            } else if ((signNum >= gradeTimes2) && (count >= gradeTimes2)) {
                                                addScore = name2Score;
                                                //设置为已增加积分
                                                isGrade2AddScore = 1;
                                            } else if ((signNum >= gradeTimes1) && (count >= gradeTimes1)) {
                                                addScore = name1Score;
                                                //设置为已增加积分
                                                isGrade1AddScore = 1;
                                            }
                                            if ((addScore != 0) && (isPass)) {
                                                String logContent = "阅读活动：" + medalName + "，累计签到次数：" + signNum + "，并且留言分享、上传图片、上传录音，额外增加积分：" + addScore;
                                                //修改用户积分
                                                if (readerBean.getUserFlag() == 1) { //正式用户
                                                    DAOFactory.getReaderDAO().updateReaderScore(rdid, addScore);
                                                } else {
                                                    DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addScore);
                                                }
                                                DAOFactory.getIntegralLogDAO().create(libcode, rdid, readerBean.getRdname(),
                                                        readerBean.getUserFlag(), "225", 0, addScore, logContent, "SYSTEM",
                                                        createIp, now);
                                                //创建
                                                DAOFactory.getActionRemarkDAO().createReadMedalScore(medalId, rdid,
                                                        isGrade1AddScore, isGrade2AddScore, isGrade3AddScore);
                                            }
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            }
                            //设置为明天，保证时间范围
                            String endDate2 = DateUtil.getAddDateString(today, 1);
                            // endDate2 is tomorrow and BETWEEN includes both ends, so the window
                            // runs from today 00:00:00 through tomorrow 00:00:00.
                            String limit = "create_time BETWEEN TO_DATE('" + today + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                    + "AND TO_DATE('" + endDate2 + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                    + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                    + " AND log_type = '220'";
                            // This count of today's type 220 rows is the once-per-day guard: a
                            // nonzero value answers with the already-signed message and grants
                            // nothing.
                            int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
                            if (signNum == 0) {
                                // isPass false here, from a type mismatch or the cap, leaves state
                                // 0 and skips every write below, including the sign flag.
                                if (isPass) {
                                    //每日签到积分
                                    int scores = dateSignScore;
                                    // dateSignScore is the running activity's value, or 0 when
                                    // none was found; the type 220 row is written even for 0
                                    // points, and that row is what later counts as a sign-in.
                                    String logContent = "每日签到，增加积分：" + scores;
                                    System.out.println("dateSign logContent:" + logContent);
                                    try {
                                        //修改用户积分
                                        if (readerBean.getUserFlag() == 1) { //正式用户
                                            DAOFactory.getReaderDAO().updateReaderScore(rdid, scores);
                                        } else {
                                            DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, scores);
                                        }
                                        DAOFactory.getIntegralLogDAO()
                                                .create(libcode, rdid, readerBean.getRdname(), readerBean.getUserFlag(),
                                                "220", 0, scores, logContent, "SYSTEM", createIp, now);
                                        message = "获取签到积分：" + scores + "分，";
                                        System.out.println("dateSign message:" + message);
                                    } catch (Exception e) {
                                        System.out.println("dateSign updateReaderScore exception :" + e);
                                    }
                                    // isSignSuccess becomes 1 even when the try above printed an
                                    // exception; the reader's sign flag is then set on the session
                                    // bean and the bean stored again under SessionReaderBean.
                                    isSignSuccess = 1;
                                    //签到成功，标记为已签到
                                    readerBean.setIsSign(1);

                                    //读者信息
                                    session.setAttribute("SessionReaderBean", readerBean);

                                    //明天
                                    String tomorrow = DateUtil.getAddDateString(today, 1);

                                    //查询总记录
                                    String serLimit = "create_time BETWEEN TO_DATE('" + startDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND TO_DATE('" + tomorrow + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                            + " AND log_type = '220'";
                                    if ((day7Score > 0) || (day14Score > 0) || (day21Score > 0)) {
                                        // Runs only when some streak score is configured; the
                                        // query spans startDate through tomorrow 00:00:00, newest
                                        // first, so the row just written is included.
                                        Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getIntegralLogBeansByLimit("create_time", "DESC", serLimit);
                                        //总签到记录
                                        int signTimes = integralLogBeans.size();
                                        //时间控制
                                        String seriesDate = tomorrow;
                                        // seriesDate starts at tomorrow and each row must be dated
                                        // exactly one day before it; counting stops at the first
                                        // gap. Example: rows for today, yesterday and three days
                                        // ago give today+1 = tomorrow (1), yesterday+1 = today
                                        // (2), then three-days-ago+1 differs from yesterday, so
                                        // seriesSignNum is 2.
                                        int seriesSignNum = 0;
                                        Iterator logIter = integralLogBeans.iterator();
                                        while (logIter.hasNext()) {
                                            IntegralLogBean logBean = (IntegralLogBean)logIter.next();
                                            Timestamp createTime = logBean.getCreateTime();
                                            String createDate = DateUtil.formatDate(createTime);
                                            String nextDate = DateUtil.getAddDateString(createDate, 1);
                                            //时间不相等     
                                            if (!nextDate.equals(seriesDate)) {
                                                // A second row on the same day also ends the run,
                                                // since its next date is the day after rather than
                                                // the current seriesDate; the once-per-day guard
                                                // keeps this branch from writing such rows.
                                                break;
                                            }
                                            seriesSignNum++;
                                            seriesDate = createDate;
                                        }
                                        //连续签到额外积分
                                        int addScore = 0;
                                        System.out.println("dateSign Medal signTimes:" + signTimes);
                                        System.out.println("dateSign Medal seriesSignNum:" + seriesSignNum);
                                        // While the activity holds at most 21 sign rows, only
                                        // exact streaks of 7, 14 or 21 pay; beyond that, any
                                        // streak that is a positive multiple of 7 pays
                                        // afterDay7Score. Example: signTimes 15 with streak 14
                                        // gives day14Score, signTimes 30 with streak 28 gives
                                        // afterDay7Score, streak 13 gives nothing.
                                        if (signTimes <= 21) { //21天内
                                            if ((seriesSignNum == 7) && (day7Score > 0)) {
                                                addScore = day7Score;
                                            }
                                            if ((seriesSignNum == 14) && (day14Score > 0)) {
                                                addScore = day14Score;
                                            }
                                            if ((seriesSignNum == 21) && (day21Score > 0)) {
                                                addScore = day21Score;
                                            }
                                        } else if ((seriesSignNum >= 7) && ((seriesSignNum % 7) == 0) && (afterDay7Score > 0)) {
                                            addScore = afterDay7Score;
                                        }
                                        System.out.println("dateSign Medal addScore:" + addScore);
                                        if (addScore > 0) {
                                            try {
                                                // The bonus is logged as type 225, so it never
                                                // counts as a sign-in, and its text is appended to
                                                // the reply.
                                                String content = "阅读活动：" + medalName + "，连续签到次数：" + seriesSignNum + "，额外增加积分：" + addScore;
                                                message = message + "连续签到次数：" + seriesSignNum + "，额外增加积分：" + addScore + "，";
                                                //修改用户积分
                                                if (readerBean.getUserFlag() == 1) { //正式用户
                                                    DAOFactory.getReaderDAO().updateReaderScore(rdid, addScore);
                                                } else {
                                                    DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addScore);
                                                }
                                                DAOFactory.getIntegralLogDAO().create(libcode, rdid, readerBean.getRdname(),
                                                        readerBean.getUserFlag(), "225", 0, addScore, content, "SYSTEM",
                                                        createIp, now);
                                            } catch (Exception e) {
                                                System.out.println("dateSign updateReaderScore exception :" + e);
                                            }
                                        }
                                    }
                                    //查询昨天是否成功分享
                                    Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
                                    // The clock is read again here; yestoday comes from this fresh
                                    // date while the upper bound still uses today from the start
                                    // of the request.
                                    String todayStr = DateUtil.formatDate(nowTime);
                                    //昨天
                                    String yestoday = DateUtil.getAddDateString(todayStr, -1);
                                    // Sums this reader's positive type 223 rows from yesterday
                                    // 00:00:00 to today 00:00:00 in this library; a nonzero sum
                                    // adds a line reporting those points as earned by yesterday's
                                    // share.
                                    String limit2 = "create_time BETWEEN TO_DATE('" + yestoday + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND TO_DATE('" + today + " 00:00:00','YYYY-MM-DD HH24:MI:SS') "
                                            + "AND rdid = '" + sqlLiteral(rdid) + "'"
                                            + " AND log_type = '223' AND scores > 0 AND libcode = '" + sqlLiteral(libcode) + "'";
                                    int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit2);
                                    if (totalActScore != 0) {
                                        message = message + "昨天成功分享，获取" + totalActScore + "积分。";
                                    }
                                    // Appended on every successful sign-in, after the points line
                                    // and any bonus lines.
                                    message = message + "点击微信界面右上角分享按钮，邀请更多的朋友一起参与21天阅读挑战活动吧！";
                                }
                            } else {
                                // Only this already-signed case sets a message without points;
                                // state stays 0.
                                message = "对不起，您已经签到过了。";
                            }
                        }
                    }
                    // Tested after the synchronized block, so a missing reader gets the
                    // not-logged-in message with state 0.
                    if (readerBean == null) {
                        message = "对不起，您还未登录。";
                    }
                    // state is 1 only when this call passed the once-per-day guard and isPass
                    // held.
                    JSONObject json = new JSONObject();
                    json.put("state", isSignSuccess);
                    json.put("message", message);

                    response.setStatus(200);
                    response.setContentType("text/plain; charset=UTF-8");

                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                }
            } catch (Exception e) {
                // Wraps any exception escaping a branch, keeping only its toString text; the
                // container then produces its error response instead of a JSON reply.
                throw new ServletException(e.toString());
            }
        }
    }
}
