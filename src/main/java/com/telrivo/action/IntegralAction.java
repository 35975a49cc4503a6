/*
 * Serves the reader-facing activity portal, choosing what to do from the actionCmd request
 * parameter. It can show one activity with its time slots, remaining places, approved remarks and
 * gift; list rankings, category activities, a reader's points log or sign-ups; cancel a sign-up or
 * request leave, with points reversal, voucher release and notifications; check and register
 * online reader accounts; edit reader profiles; and post remarks. Every branch shares the HTTP
 * session: the logged-in reader sits under SessionReaderBean, and captcha, SMS and check-count
 * state carries over from checkRdid to addReader. Each branch fills request attributes and picks a
 * forward name, while a few write the response themselves or redirect and return null. Any
 * exception escaping a branch is caught once at the end, which switches the forward to "error".
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionRemarkBean;
import com.telrivo.db.ActionVolunteerBean;
import com.telrivo.db.BmsCache;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderLoginSession;
import com.telrivo.db.SessionBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.WebHandler;
import com.telrivo.util.ZThttpClient;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Has no instance fields: every value lives in method locals, request attributes, the HTTP session
 * or the shared caches, so nothing carries over between requests inside the action itself.
 */
public class IntegralAction extends Action {

    /**
     * Returns the forward named by target; a null return means the response was already
     * redirected, forwarded through WebHandler or written directly, and Struts must not render a
     * view.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)  throws Exception { 

        //----------------------------------------------------------
        //请在request.getParameter前设置request的编码类型
        request.setCharacterEncoding("GBK");
        //----------------------------------------------------------
        // Extract attributes we will need
        //当前的Action的返回目标属性
        String target = new String("success");

        // A cancelled form submission goes straight to the "success" forward without reading any
        // parameters or touching the session.
        if (isCancelled(request)) {
            return (mapping.findForward("success"));
        }

        // Everything after this point runs inside one try, so an exception from any DAO or parsing
        // call in any branch ends in the catch at the bottom, which selects the "error" forward.
        try {
            String httpMethod = request.getMethod();
            if(httpMethod==null)httpMethod = "";
            //屏蔽其他类型的提交
            if (!httpMethod.equalsIgnoreCase("post") && !httpMethod.equalsIgnoreCase("get")
                    && !httpMethod.equalsIgnoreCase("head") && !httpMethod.equalsIgnoreCase("trace")
                    && !httpMethod.equalsIgnoreCase("connect") && !httpMethod.equalsIgnoreCase("options")) {

                // Methods outside this list, such as PUT or DELETE, get a null forward, so the
                // action produces no view and no body for them.
                return null;
            }
            // Read once per request; when it is 1 the volunteer, addReader, editActionReader and
            // updateReader branches check a form token, passing true so a token passes only once
            // and a resubmitted form fails.
            int isValidateToken = NetOfficeConfig.getIsValidateToken();
            //获取实例
            TokenProcessor tokemProcessor = TokenProcessor.getInstance();
            // The user's session (if any) for this request
            HttpSession session = request.getSession(true);

            //用户当前的登录图书馆
            String sessionLibcode = (String) session.getAttribute("SessionLibcode");
            if (sessionLibcode == null) {
                sessionLibcode = "";
            }
             //不允许在字符串中出现的非法字符如
            if (StringUtil.isForbiddenString(sessionLibcode)) {
                sessionLibcode = "";
            }
            if (StringUtil.isForbiddenChar(sessionLibcode)) {
                sessionLibcode = "";
            }

            // 获取操作命令
            String actionCmd = ParamUtil.getParameter(request, "actionCmd");

            //当前时间
            Timestamp now = DateUtil.getCurrentCNTimestamp();

            // Holds the user-facing text each branch builds; later checks overwrite earlier text,
            // so only the last message set reaches the page.
            String message = "";
            //当前网络届属的拥有权限的Libcode字符串
            NetOfficeConfig.getLibraryCodes();
            //客户端IP
            String createIp = CommonUtil.getClientIP(request);
			
			// viewSP renders one activity page: optional login through an external authorization
			// code, optional remark posting, occupancy counts, slot availability, remarks, gift
			// and view counters.
			if(actionCmd.equals("viewSP")) {
				//显示音视频专题活动
				int id = ParamUtil.getParameterInt(request, "id");

				//用户注册成功后，自动跳回来标记
				int isRecommend = ParamUtil.getParameterInt(request, "isRecommend",0);
				//标记默认打开的时间段
				int dateId = ParamUtil.getParameterInt(request, "dateId",0);
				// Only handed on to the view as IsWh; this branch makes no decision on it.
				int isWh = ParamUtil.getParameterInt(request, "isWh",0);

				String cmd = ParamUtil.getParameter(request, "cmd");
				String remark = ParamUtil.getParameter(request, "remark");
				String lang = ParamUtil.getParameter(request, "lang");
                // A non-empty authorizationCode means the reader is returning from an external
                // login and triggers the token exchange and reader lookup below.
                String code = ParamUtil.getParameter(request, "authorizationCode");
				//当前会话的语言
				String sessionLang = (String) session.getAttribute("SessionLang");
				if (sessionLang == null) {
					sessionLang = "";
				}
				// A language value with forbidden strings or characters is blanked, and a blank
				// value never overwrites the session language, so bad input keeps the previous
				// choice.
				if (StringUtil.isForbiddenString(lang)) {
					lang = "";
				}
				if (StringUtil.isForbiddenChar(lang)) {
					lang = "";
				}

				if (lang.length() != 0) {
					//更新语言
					session.setAttribute("SessionLang", lang);
					sessionLang = lang;
				}
                // With the moderation option set to 1, mobile browsers are sent to the mobile page
                // for the same activity id; returning null afterwards stops a second response
                // being written over the redirect.
                int defaultModerationOption = NetOfficeConfig.getDefaultModerationOption();
                if(defaultModerationOption==1)
                {
                    String userAgent = request.getHeader("USER-AGENT");
                    if(userAgent==null) {
                        userAgent = "";
                    }
                    userAgent = userAgent.toLowerCase();
                    // The user agent was lowercased first, so checkＭobile sees a lowercase string
                    // whatever case the browser sent.
                    boolean isMobile = CommonUtil.checkＭobile(userAgent);
                    if(isMobile)
                    {
                        //手机用户则转向手机端
                        response.sendRedirect("../mb/weixin.do?cmd=viewAction&id="+id);
                        return null;
                    }
                }

                // Two calls against the wlyApiUrl service: the first trades the code for a token,
                // the second uses that token to fetch the user profile that is then matched to a
                // reader.
                if (code.length()!=0)
                {
                    String wlyApiUrl = NetOfficeConfig.getWlyApiUrl();
                    String wlyApiAppid = NetOfficeConfig.getWlyApiAppid();
                    String wlyApiSecret = NetOfficeConfig.getWlyApiSecret();
                    System.out.println("viewSP wlyApiUrl:" + wlyApiUrl);
                    System.out.println("viewSP wlyApiAppid:" + wlyApiAppid);

                    // appId, secret and code go into the query string as plain concatenation; the
                    // code comes straight from the request parameter.
                    String accessTokenUrl = wlyApiUrl+"/tcc-user-center/oauth2/authorizationCode/accessToken?" +
                            "appId=" + wlyApiAppid + "&secret=" + wlyApiSecret + "&code=" + code;

                    String userInfoUrl = wlyApiUrl+"/tcc-user-center/oauth2/authorizationCode/userInfo?" +
                            "appId=" + wlyApiAppid + "&secret=" + wlyApiSecret;

                    ReaderBean myReaderBean = null;
                    try
                    {
                        // If the first reply is missing or its code is not 200, token stays empty
                        // and the profile request is still made with that empty token.
                        String tokenStr = ZThttpClient.connectToWebNoToken(accessTokenUrl, "GET","");
                        JSONObject jsonObject = JSONObject.fromObject(tokenStr);

                        int jsonCode = 0;
                        String token = "";

                        //返回正确的解析
                        if(jsonObject!=null)
                        {
                            // getInt and getJSONObject throw when a key is missing; that exception
                            // lands in the catch at the end of this block, which only logs, so the
                            // page still renders with no reader logged in.
                            jsonCode = jsonObject.getInt("code");
                            if(jsonCode==200)
                            {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                token = jsonData.getString("token");
                            }
                        }

                        //得到用户信息
                        String userInfoStr = ZThttpClient.connectToWebGZ2(userInfoUrl, "GET",token,"");
                        System.out.println("viewSP userInfoStr:"+userInfoStr);
                        JSONObject jsonObjectUser = JSONObject.fromObject(userInfoStr);

                        if(jsonObjectUser!=null) {
                            int codeUser = jsonObjectUser.getInt("code");
                            if (codeUser == 200) {
                                JSONObject jsonData = jsonObjectUser.getJSONObject("data");

                                String userName = jsonData.getString("userName");
                                String nickName = jsonData.getString("nickName");
                                String mobilePhone = jsonData.getString("mobilePhone");
                                String idCard = jsonData.getString("idCard");

                                if(userName==null) userName = "";
                                if(nickName==null) nickName = "";
                                if(mobilePhone==null) mobilePhone = "";
                                if(idCard==null) idCard = "";

                                // Defaults are sex 1 and a birth date of the current moment; both
                                // are replaced only when the id card has exactly 18 characters,
                                // and the birth date only when getBirthday returns a non-empty
                                // string.
                                int rdsex = 1;
                                Timestamp rdborndate = now;
                                // For an 18-character id card the birthday text from getBirthday
                                // gets " 00:00:01" appended before conversion, so the stored birth
                                // timestamp is one second past midnight of that day.
                                if(idCard.length()==18)
                                {
                                   String rdborndateStr = DateUtil.getBirthday(idCard);
                                   if(rdborndateStr.length()!=0)
                                   {
                                       rdborndate = DateUtil.changeTimestamp(rdborndateStr+" 00:00:01");
                                   }
                                    rdsex = StringUtil.getSexByIdCard(idCard);
                                }

                                //判断注册信息
                                try
                                {
                                    // Lookup order by mobile number: formal reader first (userFlag
                                    // 1), then temporary reader (userFlag 0), then create a
                                    // temporary reader and reload it; whichever succeeds is put in
                                    // the session as the logged-in reader.
                                    myReaderBean = DAOFactory.getReaderDAO().getBeanByMobile(mobilePhone);
                                    myReaderBean.setUserFlag(1);
                                    session.setAttribute("SessionReaderBean", myReaderBean);
                                    //到此已经通过验证！
                                }
                                catch(ObjectNotFoundException ex) {
                                    //未找到临时读者则马上创建（同步后台注册信息中不存在的读者信息，视频端也要进行同步操作）
                                    try
                                    {
                                        // Reached only when no formal reader has this mobile
                                        // number; a temporary reader found here gets userFlag 0 so
                                        // later pages can tell it from a formal reader.
                                        myReaderBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(mobilePhone);
                                        myReaderBean.setUserFlag(0);
                                        //如果idcard长度为18位则更新身份证号
                                        myReaderBean.setRdcertify(idCard);
                                        // The certificate number is written back to the temporary
                                        // reader only for 18-character values; a missing row is
                                        // ignored because the bean in hand is already usable for
                                        // the session.
                                        if (idCard.length() == 18) {
                                            try {
                                                DAOFactory.getTmpReaderDAO().updateRdcertify(myReaderBean.getRdid(), idCard);
                                            } catch (ObjectNotFoundException mye3) {

                                            }
                                        }
                                        session.setAttribute("SessionReaderBean", myReaderBean);
                                    }
                                    catch(ObjectNotFoundException ex2)
                                    {
                                        try {
                                            //不存在帐号
                                            String ssoSyncLibcode = NetOfficeConfig.getSsoSyncLibcode();

                                            // Matched against the call in addReader, the mobile
                                            // number fills the account id, password and login id,
                                            // the certificate is blank, the library comes from the
                                            // SSO sync setting, and the state argument is 1.
                                            DAOFactory.getTmpReaderDAO().createTmpReader(mobilePhone, mobilePhone, userName,
                                                    rdsex, rdborndate, mobilePhone, "", ssoSyncLibcode, 1, "");

                                            myReaderBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(mobilePhone);
                                            myReaderBean.setUserFlag(0);
                                            //如果idcard长度为18位则更新身份证号
                                            myReaderBean.setRdcertify(idCard);
                                            if (idCard.length() == 18) {
                                                try {
                                                    DAOFactory.getTmpReaderDAO().updateRdcertify(myReaderBean.getRdid(), idCard);
                                                } catch (ObjectNotFoundException mye3) {

                                                }
                                            }

                                            session.setAttribute("SessionReaderBean", myReaderBean);
                                        }
                                        catch (Exception ex3)
                                        {
                                            // If creation or the reload fails, the error is only
                                            // printed and no reader is stored, so the visitor
                                            // continues as a guest.
                                            System.out.println("viewSP createTmpReader:"+ex3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any network or JSON failure in the whole exchange ends here; the rest of
                        // viewSP still runs with whatever reader the session already held.
                        System.out.println("viewSP Exception:"+ex);
                    }
                }

				//活动对象
				boolean isLoad = false;
				// The activity bean is cached per id under "IntegralActSpecialBean_" plus the id,
				// with 30000L as the lifetime argument; only a cache miss reads the database, and
				// an unknown id makes getBean throw, which sends the request to the error forward.
				IntegralActSpecialBean theBean = (IntegralActSpecialBean) BmsCache.getTimeObject("IntegralActSpecialBean_"+id);
				if (theBean==null)
				{
					isLoad = true;

					theBean = DAOFactory.getIntegralActSpecialDAO().getBean(id);

					BmsCache.putTimeObject("IntegralActSpecialBean_"+id,theBean,30000L);
				}
				System.out.println("viewSP: AAAAAAAAAAA");
				// From here on the id comes from the loaded bean rather than the request
				// parameter, and every count and remark query uses it.
				int specialId = theBean.getId();
				//查询时段情况
				int timeMaxEnterForNum = 0;
				int timeEnterForNum = 0;
				int timeSurplusNum = 0;
				int enterForNum = 0; // 报名总人数

				String actLibcode = theBean.getLibcode();
				//活动地址
				String actionSite = theBean.getActionSite();
				//活动通知
				String notifyDesc = theBean.getNotifyDesc();

				// Companion count setting; when it is above zero every occupancy figure below adds
				// the companions registered with each sign-up.
				int specialCarryNum = theBean.getCarryNum();
				
				if (notifyDesc == null)
					notifyDesc = "";
				if (actionSite == null)
					actionSite = "";
				actionSite = actionSite.trim();

				// Stays an empty list for activities that are not type 2, so the view always gets
				// a collection and never null.
				Collection dateArrangeBeans = new ArrayList();
                //查找当前读者
                ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
                //用于报名后跳回来执行的
                boolean isRegisterSuccess = false;
                String guestEnterForMessage = "";

				int isEnterForInterTime = ConfigUtil.getConfigNumberByName("isEnterForInterTime");

				// cmd=createRemark lets a logged-in reader remark on this activity from the view
				// page; a reader with no sign-up record is refused, and a reader who already has a
				// remark on that sign-up is refused again.
				if (cmd.equals("createRemark")) {

					if (theReaderBean == null) {
						message = "你未登录或系统超时退出！请重新登录。";
					} else {

						String rdid = theReaderBean.getRdid();

						//已经登录了的
						int actionId = 0; //已参加时的记录ID
						// getBeanBySpecialId throws ObjectNotFoundException when this reader has
						// no sign-up for the activity; actionId then stays 0 and no remark is
						// created.
						try {
							ReaderActionBean theAction = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
							actionId = theAction.getId();
						} catch (ObjectNotFoundException ex) {
							message = "该活动您没有报名登记，不能参与评论！";
						}
						// The duplicate check relies on getBeanByAction throwing when no remark
						// exists; finding one only sets the refusal message.
						if(actionId!=0) {
							//已经报名过了，则再查有没有评论过
							try {
								ActionRemarkBean remarBn = DAOFactory.getActionRemarkDAO().getBeanByAction(rdid, actionId);
								message = "该活动您已经提交过评论，不能重复提交！";
							} catch (ObjectNotFoundException ex) {
								// New remarks are stored with state 0, while the list loaded
								// further down shows only state 1, so a fresh remark is not
								// visible on the page until its state is changed elsewhere.
								remark = StringUtil.filterForbiddenString(remark);
								//未参与过，创建评论
								DAOFactory.getActionRemarkDAO().create(rdid, actionId, remark, "", now, now, 0);
								message = "活动评论提交成功，请等待工作人员审核！";
							}
						}
					}
				}
				
				//占用报名者总人数
				if(theBean.getActType() == 2 && theBean.getIsEnterForAll()==1) {//同时统计场次
					// When every session of a type-2 activity counts together, total occupancy is
					// the sign-up count plus, for each reader who brought companions, that
					// reader's companion count; for example 10 sign-ups with readers bringing 2
					// and 1 companions gives 13.
					enterForNum = DAOFactory.getReaderActionDAO().
							getEnterForNumberBySpecialIdAllEnterFor(theBean.getId());
                    if(theBean.getCarryNum()>0)
                    {
                        // One extra query runs per reader who has companions, so the cost of this
                        // loop grows with the number of such readers.
                        Vector rdidV = DAOFactory.getReaderActionDAO().
                                getCarryRdidsBySpecialIdAllEnterFor(theBean.getId());
                        for(int i=0;i<rdidV.size();i++)
                        {
                            String rdidStr = (String)rdidV.get(i);
                            //通过rdid得到报名的人数
                            int rdCarryNum = DAOFactory.getReaderActionDAO().
                                    getRdidCarryNumBySpecialIdAllEnterFor(theBean.getId(),rdidStr);
                            enterForNum += rdCarryNum;
                        }
                    }
				}
				else
				{
                    //占用报名者总人数
                    enterForNum = DAOFactory.getReaderActionDAO().
                            getEnterForNumberBySpecialId(theBean.getId());
                    // Otherwise occupancy is the activity's sign-up count plus one total companion
                    // count taken from a single query.
                    if(theBean.getCarryNum()>0)
                    {
                        //同行人数
                        int rdCarryNum = DAOFactory.getReaderActionDAO().
                                getCarryNumberBySpecialId(theBean.getId());
                        enterForNum += rdCarryNum;
                    }
				}
				// The computed total is stored on the bean before it is cached again under a fixed
				// key near the end of this branch, so the view reads it through the bean.
				theBean.setEnterForNum(enterForNum);

				//--------------------------------------------------------------------
				//如果是活动，则进行时段的显示
				if (theBean.getActType() == 2) {
					//活动（有时段可以选择）

					//得到活动的所有时段
					String today = DateUtil.formatDate(now);

					String sortAndOrder = "action_date ASC, start_time ASC";
					//LIMIT
					String limit = "special_id = " + specialId + " AND libcode = '" + quoteSqlLiteral(actLibcode) + "'";
					//增加日期的限制
					limit = limit + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today + "'";

					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					Iterator dateIter = dateArrangeBeans.iterator();
					// Each slot is marked for skipping when its end time or its sign-up close time
					// has already passed; the rest get their remaining and taken places filled in.
					while (dateIter.hasNext()) {
						DateArrangeBean bn = (DateArrangeBean) dateIter.next();
                        boolean isPass = false;
						//提前关闭报名天数则必须进行剔除处理
						int enterForEndDateNum = bn.getEnterForEndDateNum();
						// A null close time becomes empty, which the close-time check below treats
						// as midnight.
						String enterForEndDateTime = bn.getEnterForEndDateTime();
						if(enterForEndDateTime==null) enterForEndDateTime = "";
						int tmpDateId = bn.getId();

						String dateTimeStr = null;
						try
						{
							// The end time is expected as "HH:mm", so ":00" is appended to build a
							// full timestamp on the slot's date.
							String tempActionTime = DateUtil.formatDate(bn.getActionDate()) + " " + bn.getEndTime() + ":00";
							Timestamp actionTime = DateUtil.changeTimestamp(tempActionTime);
							//判断如果是已过期则不显示
							if (actionTime.before(now))
							{
                                isPass = true;
							}
							//结束前关闭报名
							if (enterForEndDateNum != 0)
							{
								// Sign-up closes enterForEndDateNum days before the slot date, at
								// enterForEndDateTime when that is a 5-character "HH:mm" value and
								// otherwise at midnight; for example 2 and "18:00" closes at 18:00
								// two days before the slot.
								dateTimeStr = DateUtil.getAddDateString(DateUtil.formatDate(bn.getActionDate()),-enterForEndDateNum);
								String tempEndDateTime = "";
								// Any other length, including empty, falls back to 00:00:00 of the
								// computed day.
								if(enterForEndDateTime.length()==5) {
									tempEndDateTime = dateTimeStr + " " + enterForEndDateTime + ":00";
								}
								else
								{
									tempEndDateTime = dateTimeStr + " 00:00:00";
								}
								Timestamp tempEndTime = DateUtil.changeTimestamp(tempEndDateTime);
								if (tempEndTime.before(now))
								{
                                    isPass = true;
								}
							}

						}catch (Exception ex2){}


                        // If date parsing throws, the empty catch above leaves isPass false and
                        // the slot is still counted. A skipped slot stays in dateArrangeBeans and
                        // reaches the view, but its surplus and taken numbers are not set here.
                        if(isPass) continue;

						// Taken places for one slot are its sign-ups plus, when companions are
						// enabled, the companions registered on that slot.
						int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, tmpDateId);
						//判断活动累计人数
                        if(specialCarryNum>0)
                        {
                            //同行人数
                            int totalCarryNum = DAOFactory.getReaderActionDAO().
                                    getCarryEnterForNumberByDateId(specialId,tmpDateId);
                            tmpTimeEnterForNum += totalCarryNum; //合并同行人数
                        }
						//显示时间段的剩余名额
						int surplusNum = bn.getEnterForLimitNum() - tmpTimeEnterForNum;
						if (surplusNum < 0) {
							surplusNum = 0;
						}
						timeSurplusNum += surplusNum;
						bn.setSurplusNum(surplusNum);

						// The displayed taken count never exceeds the slot limit, even when more
						// sign-ups exist.
						int enterForNumber = tmpTimeEnterForNum;
						if (enterForNumber > bn.getEnterForLimitNum()) {
							enterForNumber = bn.getEnterForLimitNum();
						}
						bn.setEnterForNum(enterForNumber);
					}

					//如果时段已选中，则需要读取时段数据
					if (dateId != 0) {
						//已选择
						Iterator dateIterId = dateArrangeBeans.iterator();
						// Picks the limit of the requested slot; when dateId does not match any
						// listed slot, timeMaxEnterForNum stays 0 while taken places are still
						// counted for that id.
						while (dateIterId.hasNext()) {
							DateArrangeBean bn = (DateArrangeBean) dateIterId.next();
							if (bn.getId() == dateId)
							{
                                timeMaxEnterForNum = bn.getEnterForLimitNum();
								break;
							}
						}
						//时段参与人数
						timeEnterForNum = DAOFactory.getReaderActionDAO().
								getEnterForNumberByDateId(specialId, dateId);

                        // Companions are added only for the selected slot, matching the per-slot
                        // figures computed in the loop above.
                        if(specialCarryNum>0)
                        {
                            //同行人数
                            int totalCarryNum = DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(specialId,dateId);
                            timeEnterForNum += totalCarryNum; //合并同行人数
                        }
					}
					else
					{
						//未选择
						if(theBean.getIsEnterForAll()==1)//同时统计场次
						{
							// With no slot selected, the headline taken count uses the same
							// whole-activity formula as the total at the top of this branch.
							timeEnterForNum = DAOFactory.getReaderActionDAO().
									getEnterForNumberBySpecialIdAllEnterFor(specialId);
                            if(specialCarryNum>0)
                            {
                                Vector rdidV = DAOFactory.getReaderActionDAO().
                                        getCarryRdidsBySpecialIdAllEnterFor(specialId);
                                for(int i=0;i<rdidV.size();i++)
                                {
                                    String rdidStr = (String)rdidV.get(i);
                                    //通过rdid得到报名的人数
                                    int rdCarryNum = DAOFactory.getReaderActionDAO().
                                            getRdidCarryNumBySpecialIdAllEnterFor(specialId,rdidStr);
                                    timeEnterForNum += rdCarryNum;
                                }
                            }
						}
						else
						{
                            //占用报名者总人数
                            timeEnterForNum = DAOFactory.getReaderActionDAO().
                                    getEnterForNumberBySpecialId(specialId);
                            if(specialCarryNum>0)
                            {
                                //同行人数
                                int rdCarryNum = DAOFactory.getReaderActionDAO().
                                        getCarryNumberBySpecialId(specialId);
                                timeEnterForNum += rdCarryNum;
                            }
						}
					}
				} else {
					//普通活动
                    timeMaxEnterForNum = theBean.getEnterForLimitNum();
                    // Non-slot activities use the activity-wide limit and count sign-ups plus
                    // companions for the whole activity.
                    timeEnterForNum = DAOFactory.getReaderActionDAO().
                            getEnterForNumberBySpecialId(specialId);
                    if(specialCarryNum>0)
                    {
                        //同行人数
                        int rdCarryNum = DAOFactory.getReaderActionDAO().
                                getCarryNumberBySpecialId(specialId);
                        timeEnterForNum += rdCarryNum;
                    }
				}
				String rdid = "";
				if (theReaderBean != null) {
					rdid = theReaderBean.getRdid();
				}
				//加载评论信息
				// the collection will hold elements of type ActionRemarkBean
				String keyLimit = "action_id IN (SELECT id FROM reader_action WHERE special_id ="
						+ specialId + ")" + " AND state = 1 ORDER BY create_time ASC";
				
				// Remarks are loaded only when isOpenRemark is 1; the filter picks state 1 remarks
				// on any sign-up of this activity, oldest first.
				Collection actionRemarkBeans = new ArrayList();
				if(theBean.getIsOpenRemark()==1)
				{
					//开放评论
					actionRemarkBeans = DAOFactory.getActionRemarkDAO().getAtionRemarkBeans(keyLimit);
				}
                // A gift is looked up only when isGiveGift is 1; any lookup failure leaves it
                // null, and the view receives null.
                ActionGiftBean actionGiftBean = null;
                try {
                    if (theBean.getIsGiveGift() == 1) {
                        //发放礼品
                        actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(specialId);
                    }
                }
                catch (Exception ex)
                {}
				
				// actionBookReviewBeans is created empty and passed to the view as is; keyLimit2
				// is the filter text for this activity.
				String keyLimit2 = "special_id = "
						+ specialId;
				 //图书评论的数据记录
				Collection actionBookReviewBeans = new ArrayList();
				
				// Increments a site-wide counter held in BmsCache; when the key is absent it
				// starts at 1, and any cache error is ignored so the page still renders.
				try {//获取网站浏览数的缓存cache
                        Integer webViewCount = (Integer) BmsCache.getObject("web_view_count");
                        if (webViewCount != null) {
                            webViewCount++;
                            BmsCache.putObject("web_view_count", webViewCount);
                        }
                        else
                        {
                            webViewCount = 1;
                            BmsCache.putObject("web_view_count", webViewCount);
                        }
                }
                catch (Exception ex)
                {}

				//活动浏览次数
				DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(theBean.getId(), "view_count");
				
				// Stores the bean again under a fixed key without the id, with 60000L as the
				// lifetime argument, in addition to the id-keyed entry above.
				BmsCache.putTimeObject("IntegralActSpecialBean", theBean, 60000L);
				target = "viewIntegralSpecial";

				// guestEnterForMessage is always empty in this branch, so Message carries only the
				// remark result or an empty string.
				request.setAttribute("Message", message + guestEnterForMessage);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
				request.setAttribute("ActionBookReviewBeans", actionBookReviewBeans);
				request.setAttribute("IntegralActSpecialBean", theBean);
                request.setAttribute("ActionGiftBean", actionGiftBean);
				request.setAttribute("DateId", dateId);
				request.setAttribute("IsRecommend", isRecommend);

				request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
				request.setAttribute("TimeEnterForNum", timeEnterForNum);
				request.setAttribute("TimeSurplusNum", timeSurplusNum);

				request.setAttribute("SessionLang", sessionLang);
				request.setAttribute("IsWh", isWh);
			}
            else if (actionCmd.equals("listActionSort")) {
                //浏览活动的排行榜

                //外网可以访问而不须登录
                int id = ParamUtil.getParameterInt(request, "id");
                // The ranking page needs no login; an unknown id surfaces as an exception from the
                // DAO and goes to the error forward.
                IntegralActSpecialBean theBean = DAOFactory.getIntegralDAO().getIntegralActSpecialBean(id);

                //活动成绩记录
                Collection theBeans = DAOFactory.getIntegralDAO().getReaderActionBeansBySpecialId(id);
                target = "listActionSort";
                request.setAttribute("Message", "");
                request.setAttribute("IntegralActSpecialBean", theBean);
                request.setAttribute("ReaderActionBeans", theBeans);
            } 
			else if (actionCmd.equals("listInteralSpecial")) {
                //根据分类ID获取该分类下的所有活动

                //外网可以访问而不须登录
                int categoryId = ParamUtil.getParameterInt(request, "categoryId");
                // Lists all activities in a category without a login check; categoryId comes
                // straight from the request.
                Collection theBeans = DAOFactory.getIntegralDAO().getIntegralActSpecialBeansByCategory(categoryId);
                target = "listIntegralSpecial";
                request.setAttribute("IntegralActSpecialBeans", theBeans);
            }
            //视频点播平台-当前登录用户的积分记录
			else if (actionCmd.equals("listIntegralLog")) {
	            // Shows the logged-in reader's points history; without a reader in the session the
	            // request is forwarded to index.do and the method returns null so no second view
	            // is rendered.
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	            if(theReaderBean==null)
	            {
	                message = "你未登录或系统超时退出！请重新登录。";
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            }
	            String rdid = theReaderBean.getRdid();
	            String keyLimit = "rdid = '" + quoteSqlLiteral(rdid) + "'";
	            // A missing or malformed offset parameter, reported as BadInputException, falls
	            // back to 0, the first page.
	            int offset = 0;
	            try {
	                offset = ParamUtil.getParameterInt(request, "offset");
	            } catch (BadInputException ex) {
	                offset = 0;
	            }
	            // An offset above the total throws and ends at the error forward; an offset equal
	            // to the total is allowed and yields an empty page.
	            int total_num = DAOFactory.getIntegralDAO().getNumberOfIntegralLogBeansByLimit(keyLimit);
	            if (offset > total_num) {
	                throw new BadInputException("The offset 参数不允许大于记录总数.");
	            }
	            // Pages hold 15 entries, newest first by create_time, filtered by the quoted rdid.
	            Collection integralLogBeans = DAOFactory.getIntegralDAO().getIntegralLogBeansByLimit(offset, 15, "create_time", "DESC", keyLimit);
	            target = "listIntegralLog";
	            request.setAttribute("Offset", offset);
	            request.setAttribute("TotalBeans", total_num);
	            request.setAttribute("IntegralLogBeans", integralLogBeans);
	        }
            //视频点播平台-当前登录用户的活动报名列表
			else if (actionCmd.equals("listReaderAction")) {
				                
	            // listReaderAction optionally processes a cancel or leave request (cmd=handler)
	            // and then always lists the reader's sign-ups in pages of 15.
	            String cmd = ParamUtil.getParameter(request, "cmd");
	            //查找当前读者
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	            if (theReaderBean == null) {
	                message = "你未登录或系统超时退出！请重新登录。";
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            }
	            String rdid = theReaderBean.getRdid();
	            String rdname = theReaderBean.getRdname();
	            String rdPhone = theReaderBean.getRdloginid();

	            //网上预约处理
	            if (cmd.equals("handler")) {
	                // state 0 cancels the sign-up and state 1 requests leave; any other value
	                // changes nothing but still lists the records.
	                int id = ParamUtil.getParameterInt(request, "id");
	                //状态号
	                int state = ParamUtil.getParameterInt(request, "state");
	                //获取当前预约记录的状态
	                ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
	                //活动ID
	                int specialId = readerActionBean.getSpecialId();
	                int dateId = readerActionBean.getDateId();

	                //活动bean
	                IntegralActSpecialBean actionBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);

	                // Score and time settings are read from the activity; enterForEndTime is the
	                // base cancellation deadline and may be replaced below for slot sign-ups.
	                int leaveScore = actionBean.getLeaveScore();
	                Timestamp enterForEndTime = actionBean.getEnterForEndTime();
	                //管理员设置的取消小时数
	                int cancelHours = actionBean.getCancelHours();  //小于0，等于0，大于0
	                //活动图书馆
	                String libcode = actionBean.getLibcode();

	                String specialName = actionBean.getName();
	                if(specialName==null) specialName = "";

	                String strActionSite = actionBean.getActionSite();
	                Timestamp actStartTime = actionBean.getActStartTime();
	                Timestamp actEndTime = actionBean.getActEndTime();
	                int isNotSign = actionBean.getIsNotSign();
	                int scoreType = actionBean.getScoreType();
	                int actScore = actionBean.getActScores();

	                if(strActionSite==null) strActionSite = "";
	                boolean isCancel = false;//是否成功取消
	                boolean isLeave = false;//是否成功请假

	                // For a slot sign-up the time text, start and end become those of the slot;
	                // they are used in messages and in the notification sent after a cancellation.
	                String strActionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
	                if (dateId == 0)
				    {
				        strActionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
                    }
                    else
                    {
				        strActionTime = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId())+" "+CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
				        actStartTime = CommonUtil.getArrangeActionActStartTime(dateId);
				        actEndTime = CommonUtil.getArrangeActionActEndTime(dateId);
                    }

	                // A reader may only act on their own record; another reader's id only sets a
	                // refusal and touches no data.
	                if (!readerActionBean.getRdid().equals(rdid)) {
	                    message = "当前记录不属于您的，没有权限操作！";
	                } else {
	                    //取消预约
	                    if (state == 0) {
	                        boolean isCanCancel = false; //票证是否可以取消
                            // For a slot sign-up the deadline becomes the earlier of the
                            // activity's sign-up end time and the slot's sign-in start time.
                            if(dateId!=0) {
                                //时段取消则取签到开始时间
                                Timestamp smsTime = CommonUtil.getArrangeActionSignStartTime(dateId);
                                if (enterForEndTime.after(smsTime)) {
                                    enterForEndTime = smsTime;
                                }

                                // getBean throws if the slot no longer exists, which sends the
                                // whole request to the error forward.
                                DateArrangeBean arrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
                                //判断是否设定取消截止日期
                                if(arrangeBean.getCancelEndDateNum()!=0)
                                {
                                    String actionDateStr = DateUtil.formatDate(arrangeBean.getActionDate());
                                    // The slot's own cancel cutoff is cancelEndDateNum days before
                                    // the slot date, at cancelEndDateTime for a 5-character
                                    // "HH:mm" value and otherwise at midnight; this cutoff
                                    // replaces the deadline computed above.
                                    actionDateStr = DateUtil.getAddDateString(actionDateStr,-arrangeBean.getCancelEndDateNum());
                                    //截止时间
                                    String cancelEndDateTime = arrangeBean.getCancelEndDateTime();
                                    //如果时间为空
                                    if(cancelEndDateTime==null) cancelEndDateTime = "";
                                    String tempTimeStr = "";
                                    if(cancelEndDateTime.length()==5) {
                                        tempTimeStr = actionDateStr + " " + cancelEndDateTime + ":00";
                                    }
                                    else
                                    {
                                        tempTimeStr = actionDateStr + " 00:00:00";
                                    }
                                    Timestamp tempEndTime = DateUtil.changeTimestamp(tempTimeStr);
                                    // From here the slot cutoff is the deadline checked below, and
                                    // isCanCancel records whether now is still before it.
                                    enterForEndTime = tempEndTime;
                                    //判断活动允许取消票证的时间
                                    if (now.before(tempEndTime)){
                                        isCanCancel = true;
                                   }
                                }
                            }
	                        //判断是否在允许取消的时间范围内
	                        if (now.before(enterForEndTime)) {
                                // When the slot's own cutoff has not passed, cancelHours is forced
                                // to 0, so cancelling is allowed even if the activity is set to
                                // 100.
                                if(isCanCancel) {
                                    cancelHours = 0;
                                }
	                            //可以取消预约
	                            if (cancelHours == 100) {
	                                //活动不允许取消预约
	                                message = "对不起，活动不允许取消报名！";
	                            } else {
	                                // cancelHours 0 allows cancelling at any time before the
	                                // deadline; 100 is the value that refuses it, going by the
	                                // message above.
	                                if (cancelHours == 0) {
	                                    //0表示随时可以取消
	                                    if(actionBean.getIsEnterForAll()==1) {
	                                        //如果勾选了同时统计场次该活动，则也要删除该读者该活动下的其他时间段报名记录
	                                        String limit = "rdid = '" + quoteSqlLiteral(rdid) + "' AND special_id = " + specialId;
	                                        //获取该读者当前活动的所有报名记录
	                                        Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
	                                        //对当前读者所有的预约记录进行循环操作
	                                        Iterator iter = readerActionBeans.iterator();
	                                        // When all sessions count together, every sign-up this
	                                        // reader has for the activity is deleted, and each one
	                                        // gets its own message, voucher release and points
	                                        // reversal.
	                                        while (iter.hasNext()) {
	                                            ReaderActionBean theEachReaderActionBean = (ReaderActionBean) iter.next();
	                                            try
	                                            {
	                                                strActionTime = CommonUtil.getArrangeActionDateStr(theEachReaderActionBean.getDateId())+" "+CommonUtil.getArrangeTimeSegmentStr(theEachReaderActionBean.getDateId());
                                                    DAOFactory.getIntegralDAO().deleteReaderAction(theEachReaderActionBean.getId(), rdid);
                                                    // The name is cut to 100 characters so the message
                                                    // text stays bounded; the cut value is also what the
                                                    // notification later shows.
                                                    if(specialName.length()>100)
                                                    {
                                                        specialName = specialName.substring(0,100);
                                                    }
                                                    String content = "报名取消，活动："+specialName+"，活动时间："+strActionTime;
                                                    Timestamp sendTime = DateUtil.getCurrentCNTimestamp();
                                                    //解绑所有代金券
                                                    String goldRollsIds = theEachReaderActionBean.getGoldRollsIds();
                                                    if(goldRollsIds==null) goldRollsIds = "";
                                                    goldRollsIds = goldRollsIds.trim();
                                                    if(goldRollsIds.length()!=0) {
                                                        // cancelGoldRolls receives the trimmed id list and
                                                        // returns a count, which is appended to the reader's
                                                        // message.
                                                        int cancelGoldId = ActionUtil.cancelGoldRolls(goldRollsIds,rdid);
                                                        content = content+"成功解绑云书馆"+cancelGoldId+"张代金券。";
                                                    }
                                                    SystemUtil.createMessage(rdid,libcode,content,rdid,sendTime,0);

                                                    //扣回积分
                                                    if (isNotSign == 1&&actScore!=0) {//取消预约也必须按正常的流程进行积分扣减处理
                                                        //按预约成功进行积分统计
                                                        String remark = "取消报名扣回奖励积分："+actScore+"，活动名称："+specialName;
                                                        // A separate changeScore keeps actScore unchanged,
                                                        // so each record in the loop reverses the same
                                                        // amount; for example actScore 5 gives -5 for every
                                                        // record.
                                                        int changeScore = -actScore;
                                                        if(scoreType==0)
                                                        {
                                                            remark = "取消报名返回消费积分："+changeScore+"，活动名称："+specialName;
                                                        }
                                                        SystemUtil.changeRdscore(rdid,changeScore,libcode,
                                                               specialId,remark,rdid,createIp);
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    // A failure on one record is swallowed and the loop
                                                    // goes on, and isCancel is still set afterwards.
                                                    ;
                                                }
                                            }
                                            // Set even when the reader had no matching records, so
                                            // the cancellation notification and the count
                                            // decrement below still run.
                                            isCancel = true;
                                            message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
	                                    }
	                                    else {
	                                        //单时段普通活动处理
	                                        DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);

	                                        // Single-record case: only the sign-up named by id is
	                                        // deleted, and isCancel is set before the message and
	                                        // points steps, so their failures do not undo the
	                                        // result.
	                                        isCancel = true;
	                                        message = "活动报名取消成功！";
                                            if(specialName.length()>100)
                                            {
                                                specialName = specialName.substring(0,100);
                                            }
	                                        String content = "报名取消，活动："+specialName+"，活动时间："+strActionTime;
	                                        Timestamp sendTime = DateUtil.getCurrentCNTimestamp();
	                                        try
	                                        {
	                                            //解绑所有代金券
	                                            String goldRollsIds = readerActionBean.getGoldRollsIds();
	                                            if(goldRollsIds==null) goldRollsIds = "";
	                                            goldRollsIds = goldRollsIds.trim();
	                                            if(goldRollsIds.length()!=0) {
	                                                int cancelGoldId = ActionUtil.cancelGoldRolls(goldRollsIds,rdid);
	                                                content = content+"成功解绑云书馆"+cancelGoldId+"张代金券。";
	                                            }
	                                            SystemUtil.createMessage(rdid,libcode,content,rdid,sendTime,0);
	                                            //扣回积分
	                                            if (isNotSign == 1&&actScore!=0) {//取消预约也必须按正常的流程进行积分扣减处理
	                                                //按预约成功进行积分统计
	                                                String remark = "取消报名扣回奖励积分："+actScore+"，活动名称："+specialName;
                                                    // actScore itself is negated here, which is fine
                                                    // because this path handles one record; for example
                                                    // 5 becomes -5 and is passed to changeRdscore.
                                                    actScore = -actScore;
	                                                if(scoreType==0)
                                                    {
                                                        remark = "取消报名返回消费积分："+actScore+"，活动名称："+specialName;
                                                    }
	                                                SystemUtil.changeRdscore(rdid,actScore,libcode,
	                                                   specialId,remark,rdid,createIp);
	                                            }
	                                        }
	                                        catch (Exception ex)
	                                        {
	                                            ;
	                                        }
	                                    }
	                                } else {
	                                    //如果存在提前时间设置，统一为小时数
                                        double myPassHours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(),
                                                now.getTime());
                                        // myPassHours is the time since the reader signed up;
                                        // myRemainHours is the time left until the deadline.
                                        double myRemainHours = DateUtil.getHoursInRange(now.getTime(),
                                                enterForEndTime.getTime());

	                                    // A positive cancelHours allows cancelling for that many
	                                    // hours after signing up, for example 2 allows it 1.5
	                                    // hours after signing up but not 3; -24 allows it while
	                                    // more than 24 hours remain before the deadline. Other
	                                    // negative values never pass.
	                                    if ((myPassHours <= cancelHours && cancelHours > 0)
	                                            || (cancelHours == -24 && myRemainHours > 24)) {

                                            // Same all-sessions deletion as in the cancelHours 0
                                            // case, reached here through the time-window check.
                                            if(actionBean.getIsEnterForAll()==1) {
                                                //如果勾选了同时统计场次该活动，则也要删除该读者该活动下的其他时间段报名记录
                                                String limit = "rdid = '" + quoteSqlLiteral(rdid) + "' AND special_id = " + specialId;
                                                //获取该读者当前活动的所有报名记录
                                                Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
                                                //对当前读者所有的预约记录进行循环操作
                                                Iterator iter = readerActionBeans.iterator();
                                                while (iter.hasNext()) {
                                                    ReaderActionBean theEachReaderActionBean = (ReaderActionBean) iter.next();
                                                    //删除预约记录
                                                    try
                                                    {
                                                        strActionTime = CommonUtil.getArrangeActionDateStr(theEachReaderActionBean.getDateId())+" "+CommonUtil.getArrangeTimeSegmentStr(theEachReaderActionBean.getDateId());
                                                        DAOFactory.getIntegralDAO().deleteReaderAction(theEachReaderActionBean.getId(), rdid);
                                                        if(specialName.length()>100)
                                                        {
                                                            specialName = specialName.substring(0,100);
                                                        }
                                                        String content = "报名取消，活动："+specialName+"，活动时间："+strActionTime;
                                                        Timestamp sendTime = DateUtil.getCurrentCNTimestamp();
                                                        //解绑所有代金券
                                                        String goldRollsIds = theEachReaderActionBean.getGoldRollsIds();
                                                        if(goldRollsIds==null) goldRollsIds = "";
                                                        goldRollsIds = goldRollsIds.trim();
                                                        if(goldRollsIds.length()!=0) {
                                                            int cancelGoldId = ActionUtil.cancelGoldRolls(goldRollsIds,rdid);
                                                            content = content+"成功解绑云书馆"+cancelGoldId+"张代金券。";
                                                        }
                                                        SystemUtil.createMessage(rdid,libcode,content,rdid,sendTime,0);

                                                        //扣回积分
                                                        if (isNotSign == 1&&actScore!=0) {//取消预约也必须按正常的流程进行积分扣减处理
                                                            //按预约成功进行积分统计
                                                            String remark = "取消报名扣回奖励积分："+actScore+"，活动名称："+specialName;
                                                            // As above, a separate variable keeps actScore
                                                            // unchanged across loop iterations.
                                                            int changeScore = -actScore;
                                                            if(scoreType==0)
                                                            {
                                                                remark = "取消报名返回消费积分："+changeScore+"，活动名称："+specialName;
                                                            }
                                                            SystemUtil.changeRdscore(rdid,changeScore,libcode,
                                                                    specialId,remark,rdid,createIp);
                                                        }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        ;
                                                    }
                                                }

                                                // Set after the loop whatever happened to the
                                                // individual records.
                                                isCancel = true;
                                                message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
                                            }
                                            else {
                                                //取消预约
                                                DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);

                                                // In this single-record path the points reversal
                                                // runs outside any try, so a failure there reaches
                                                // the outer catch and the error forward after the
                                                // delete has already happened.
                                                isCancel = true;
                                                message = "活动报名取消成功！";
                                                //扣回积分
                                                if (isNotSign == 1&&actScore!=0) {//取消预约也必须按正常的流程进行积分扣减处理
                                                    //按预约成功进行积分统计
                                                    String remark = "取消报名扣回奖励积分：" + actScore + "，活动名称：" + specialName;
                                                    // Negated in place, as in the other single-record
                                                    // path.
                                                    actScore = -actScore;
                                                    if (scoreType == 0) {
                                                        remark = "取消报名返回消费积分：" + actScore + "，活动名称：" + specialName;
                                                    }
                                                    SystemUtil.changeRdscore(rdid, actScore, libcode,
                                                            specialId, remark, rdid, createIp);
                                                }
                                                // Here the name is cut after it was used in the
                                                // points remark, so the remark may hold a longer
                                                // name than the message.
                                                if (specialName.length() > 100) {
                                                    specialName = specialName.substring(0, 100);
                                                }
                                                String content = "报名取消，活动：" + specialName + "，活动时间：" + strActionTime;
                                                Timestamp sendTime = DateUtil.getCurrentCNTimestamp();
                                                try {
                                                    //解绑所有代金券
                                                    String goldRollsIds = readerActionBean.getGoldRollsIds();
                                                    if (goldRollsIds == null) goldRollsIds = "";
                                                    goldRollsIds = goldRollsIds.trim();
                                                    if (goldRollsIds.length() != 0) {
                                                        int cancelGoldId = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                                        content = content + "成功解绑云书馆" + cancelGoldId + "张代金券。";
                                                    }
                                                    SystemUtil.createMessage(rdid, libcode, content, rdid, sendTime, 0);
                                                } catch (Exception ex) {
                                                    ;
                                                }
                                            }
	                                    } else {
	                                        message = "对不起，取消时间已过！";
	                                    }
	                                }
	                            }
	                        } else {
	                            //已经过了可以更改时间
	                            message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
	                        }
	                        
			                //活动成功取消后发送微信通知
			                if(isCancel) {
			                    // A notification is sent only after a successful cancel and only
			                    // for isSendEticket values 3 or 4.
			                    if(actionBean.getIsSendEticket()==3||actionBean.getIsSendEticket()==4) {
			                        String notifyName= "活动报名取消成功！";
			                        try {
			                            // An empty weixinCancelTpId setting skips the push
			                            // entirely; any failure while pushing is printed and does
			                            // not change the cancellation result.
			                            String weixinSendTpId =  ConfigUtil.getConfigValueByName("weixinCancelTpId");
			                            if(weixinSendTpId.length()!=0) {
			                                 int smsState = 0;
			                                 String weixinSendMessageUrl =  ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
			                                 String strUploadUrlPerfix =  ConfigUtil.getConfigValueByName("weixinUploadUrl");
			                                 String viewActionUrl =  strUploadUrlPerfix+"/weixin.do?cmd=viewAction&id="+specialId;
			                                 try
			                                 {
			                                    System.out.println("报名微信推送 weixinSendMessageUrl："+weixinSendMessageUrl);
			                                    System.out.println("报名微信推送 weixinSendTpId："+weixinSendTpId);
			                                    System.out.println("报名微信推送 viewUrl："+viewActionUrl);
			                                    if(weixinSendMessageUrl==null) weixinSendMessageUrl = "";
			                                    if(weixinSendTpId==null) weixinSendTpId = "";
			                                    // Both the send URL and the template id must be set;
			                                    // otherwise only a log line is printed.
			                                    if(weixinSendMessageUrl.length()==0||weixinSendTpId.length()==0) {
			                                      System.out.println("报名微信推送 微信催送接入参数没有正确设置!");
			                                    }
			                                    else
			                                    {
			                                        //----------------------------------------
			                                        String remarkStr = "";

			                                        // Double quotes in the values are replaced with a
			                                        // full-width quote because the JSON below is built
			                                        // by string concatenation, and a raw quote would end
			                                        // the string literal early.
			                                        notifyName = notifyName.replaceAll("\"", "“");
			                                        rdname = rdname.replaceAll("\"", "“");
			                                        specialName = specialName.replaceAll("\"", "“");
			                                        strActionSite = strActionSite.replaceAll("\"", "“");//替换

			                                        // Payload shape: a one-element datalist with the
			                                        // rdid, keyValArr fields first and keyword1 to
			                                        // keyword5 plus remark, and a url, followed by
			                                        // template_id at the top level.
			                                        String contentJson ="{\"datalist\":[{\"rdid\":\""+rdid+"\","+
			                                                                "\"keyValArr\":{\"first\":\""+notifyName+"\",\"keyword1\":\""+rdname+"\","+
			                                                                "\"keyword2\":\""+specialName+"\",\"keyword3\":\"";
			                                        //1.融合时间
			                                        contentJson += DateUtil.changeFullNameLinkTimeWeek(actStartTime, actEndTime);
			                                        contentJson += "\",\"keyword4\":\""+strActionSite+"\","+
			                                                               "\"keyword5\":\"取消\","+
			                                                               "\"remark\":"+"\""+remarkStr+"\"},"+
			                                                               "\"url\":\""+viewActionUrl+"\""+
			                                                           "}],"+
			                                                           "\"template_id\":"+"\""+weixinSendTpId+"\""+"}";
			                                        System.out.println("报名微信推送 rdid："+rdid+"，contentJson:"+contentJson);
			                                        String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl,contentJson);
			                                        System.out.println("报名微信推送 rdid："+rdid+"，returnJson:"+returnJson);
			                                        try
			                                        {
			                                            // Success is detected by finding the text
			                                            // "errmsg":"ok" in the reply; the send is recorded
			                                            // with smsState 1 or 0 either way, and a failure to
			                                            // record is ignored.
			                                            if(returnJson.indexOf("\"errmsg\":\"ok\"")!=-1)
			                                            {
			                                                smsState = 1; //发送成功
			                                            }
			                                            DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode,rdid,rdPhone,contentJson,smsState,"SYSTEM",now,contentJson);
			                                        }
			                                        catch (Exception ex)
			                                        {
			                                        }
			                                    }//end else
			                                 }
			                                 catch (Exception ex)
			                                 {
			                                 }
			                            }//长度不为0
			                        }
			                        catch (Exception ex)
			                        {
			                              System.out.println("报名微信推送 exception:"+ex);
			                        }
			                    }//end 微信

			                }//end issucess
	                    }

	                    //请假
                        if (state == 1) {
                            //先进行获取请假时间
                            int leave_day = 0;
                            // Leave rules come from the activity: 100 refuses leave, 0 allows it
                            // at any time before the start, a positive value needs at least that
                            // many hours before the start, and -24 needs at most 24 hours before
                            // the start.
                            leave_day = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
                            // Only leave values other than 100 reach the time check; the 100 case
                            // sets the refusal message.
                            if (leave_day != 100) {
                                Timestamp specialTime  = DateUtil.getCurrentCNTimestamp();
                                // The reference start is the activity start for non-slot sign-ups
                                // and the slot start otherwise; the current time is only a
                                // placeholder overwritten on both paths.
                                if (readerActionBean.getDateId()==0) {
                                     specialTime = CommonUtil.getSpecialStartTime(
                                            readerActionBean.getSpecialId());
                                }
                                else
                                {
                                     specialTime = CommonUtil.getArrangeActionActStartTime(readerActionBean.getDateId());
                                }

                                // Leave is possible only before the start; for example with 48 and
                                // a start 30 hours away the request is refused, while with -24 and
                                // 10 hours left it is granted.
                                if (now.before(specialTime))
                                {
                                    //判断是否超过规定时间，0表示不限
                                    if (leave_day == 0 ||
                                            (DateUtil.getHoursInRange(now.getTime(),
                                            specialTime.getTime())
                                            >= leave_day && leave_day > 0) ||
                                            (DateUtil.getHoursInRange(now.getTime(),
                                                    specialTime.getTime()) <=24
                                                    && leave_day == -24)) {
                                        //统一设置为3
                                        //可以请假
                                        DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3);
                                        //修改活动积分
                                        DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id,leaveScore);
                                        //增加活动请假数量
                                        DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId);
                                        // isLeave, like isCancel, leads to a single decrease of
                                        // the activity's stored sign-up count below, and only when
                                        // that count is above zero, even after several slot
                                        // records were deleted.
                                        isLeave = true;

                                        message = "请假申请成功！";
                                        //解绑所有代金券
                                        String goldRollsIds = readerActionBean.getGoldRollsIds();
                                        if(goldRollsIds==null) goldRollsIds = "";
                                        goldRollsIds = goldRollsIds.trim();
                                        if(goldRollsIds.length()!=0) {
                                            int cancelGoldId = ActionUtil.cancelGoldRolls(goldRollsIds,rdid);
                                            message = message+"成功解绑云书馆"+cancelGoldId+"张代金券。";
                                        }
                                    } else {
                                        //不可以请假处理
                                        message = "对不起，超过时间限定，不允许请假！";
                                    }
                                } else {
                                    //不可以请假处理
                                    message = "对不起，超过时间限定，不允许请假！";
                               }
                            } else {
                                //不可以请假处理
                                message = "对不起，活动不允许请假！";
                            }
                        }
	                    //已报名人数大于0时
	                    if ((isCancel || isLeave) && actionBean.getEnterForNum() > 0) {
	                        //退订数量
	                        DAOFactory.getIntegralDAO().decreaseActSpecialEnterForNum(
	                                specialId);
	                    }
	                }
	                
	            }

	            // Listing always follows, whether or not a handler command ran, so the page shows
	            // the records after any change.
	            int offset = 0;
	            try {
	                offset = ParamUtil.getParameterInt(request, "offset");
	            } catch (BadInputException ex) {
	                offset = 0;
	            }
	            //得到该读者的记录总数
	            int total_num = DAOFactory.getIntegralDAO().getNumberOfReaderActionBeansByRdid(rdid);
	            // Same offset rule as the points log: greater than the total throws, equal gives
	            // an empty page.
	            if (offset > total_num) {
	                throw new BadInputException("The offset 参数不允许大于记录总数.");
	            }
	            // Newest sign-ups first, 15 per page, filtered by the quoted rdid.
	            Collection theBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, 15,
	                    "enter_for_time desc","rdid='"+quoteSqlLiteral(rdid)+"'");
				
	            Iterator iter = theBeans.iterator();
	            // Adds the activity name, state, score and time text to each record for display;
	            // if the activity lookup fails the name stays empty and the state 0.
	            while (iter.hasNext()) {
	                ReaderActionBean theEachReaderActionBean = (ReaderActionBean) iter.next();
	                    	                
	                    int specialId = theEachReaderActionBean.getSpecialId();
	                    theEachReaderActionBean.getGradeScores();
	                    String specialName = "";
	                    int specialState = 0;
	                    // Always 1 for every record in this loop.
	                    int gradeSortNumber = 1;
	                    try {
	                        IntegralActSpecialBean theSpecialBean = DAOFactory.getIntegralDAO().getIntegralActSpecialBean(specialId);
	                        specialName = theSpecialBean.getName();
	                        specialState = theSpecialBean.getState();
	                        theEachReaderActionBean.setActionScore(theSpecialBean.getActScores());
	                        String actionTime = "";
	                        //判断是否是活动或展览
	                        if(theSpecialBean.getActType()!=2) {
	                            actionTime = DateUtil.formatDate(theSpecialBean.getActStartTime());
	                        }
	                        else
	                        {
	                            //获取时段的时间
	                            int dateId = theEachReaderActionBean.getDateId();

	                            actionTime = CommonUtil.getArrangeActionDateStr(dateId)+" "+CommonUtil.getArrangeTimeSegmentStr(dateId);
	                        }
	                        theEachReaderActionBean.setActionTime(actionTime);
	                        theEachReaderActionBean.setGradeSortNumber(gradeSortNumber);
						} catch (Exception ex) {
							;
						}
	                    theEachReaderActionBean.setSpecialName(specialName);
	                    theEachReaderActionBean.setSpecialState(specialState);
	            }

	                      
	            target = "listReaderAction";
	            request.setAttribute("Offset", offset);
	            request.setAttribute("TotalBeans", total_num);
	            request.setAttribute("ReaderActionBeans", theBeans);
	            request.setAttribute("Message", message);
	        }
            else if (actionCmd.equals("preAddReader")) {
                // Shows the empty registration form; IsSuccess 0 tells the page no registration
                // has happened yet.
                request.setAttribute("IsSuccess", 0);
                target = "preAddReader";
            }
            //视频点播-个人中心报名志愿者
			else if (actionCmd.equals("preAddVolunteer")) {
				                
	            // Shows the volunteer form and, with cmd=add, creates or updates the logged-in
	            // reader's volunteer record.
	            String cmd = ParamUtil.getParameter(request, "cmd");
	            String record = ParamUtil.getParameter(request, "record");
	            String interest = ParamUtil.getParameter(request, "interest");
	            String unit = ParamUtil.getParameter(request, "unit");
                String groupName = ParamUtil.getParameter(request, "groupName");
	           
	            
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");

	            int isSuccess = 0;
	            ActionVolunteerBean actionVolunteerBean = null;
	            if (theReaderBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            } else {
	                String rdid = theReaderBean.getRdid();

	                // Without cmd=add the branch only loads the existing volunteer record for
	                // display.
	                if (cmd.equals("add")) {

	                    boolean isValidate = true;
	                    if (isValidateToken == 1) {
	                        // The token is consumed by this check, so submitting the same page
	                        // again fails validation.
	                        if (!tokemProcessor.isTokenValid(request, "web.addvolunteer.TOKEN", true)) {
	                            isValidate = false;
	                            message = "token验证失败！请重新刷新页面。";
	                        }
	                    }

	                    if (isValidate) {
	                        // getActionVolunteerBean throwing ObjectNotFoundException is how a new
	                        // volunteer is recognised; an existing one is updated in place and
	                        // isSuccess stays 0.
	                        try {
	                            //判断是否存在
	                            ActionVolunteerBean theBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
	                            //更新志愿者信息
	                            DAOFactory.getTmpReaderDAO().updateVolunteer(rdid, unit, record, interest, groupName);
	                            
	                            actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
	                            message = "保存记录成功！";
                                //更新读者信息
                                if(unit.length()!=0) {
                                    try {
                                        DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
                                    } catch (Exception ex4) {
                                    }
                                }
	                        } catch (ObjectNotFoundException ex) {
	                            //注册成为志愿者
	                            try {
	                                // New volunteers are created with state 0 and the reader's
	                                // library; isSuccess 1 is set only on this path, and a
	                                // non-empty unit is also copied to the reader record, ignoring
	                                // failures.
	                                DAOFactory.getTmpReaderDAO().createVolunteer(rdid,unit, record, interest,groupName,
	                                                                0, now, theReaderBean.getRdlib());
	                                
	                                
	                                actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
	                                message = "注册成功，请等待工作人员审核！";
	                                isSuccess = 1;
                                    //更新读者信息
                                    if(unit.length()!=0) {
                                        try {
                                            DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
                                        } catch (Exception ex4) {
                                        }
                                    }
	                            } catch (Exception ex2) {
	                                message = "注册失败，数据保存出错！";
	                            }
	                        }
	                    }
	                }//end add;
                    // Reloaded after either path so the form shows stored values; when no record
                    // exists the earlier value is kept.
                    try {
                        actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
                    } catch (ObjectNotFoundException ex3) {

                    }
	                request.setAttribute("Message", message);
	                request.setAttribute("ActionVolunteerBean", actionVolunteerBean);
	                request.setAttribute("ReaderBean", theReaderBean);
	                request.setAttribute("IsSuccess", isSuccess);
                    target = "preAddVolunteer";
	            }
	        }
            //异步检查帐号，返回XML数据
			else if (actionCmd.equals("checkRdid")) {
				                
	            //前台所传的数据信息
	            String rdid = ParamUtil.getParameter(request, "rdid");
	            // Returns XML where state 0 means the account id is free and accepted, and 1 means
	            // it is rejected, with the reason in message.
	            String smsCode = ParamUtil.getParameter(request, "smsCode");
	            String validateCode = ParamUtil.getParameter(request, "validateCode");
	            
	            //系统自定义生成的随机验证码
	            String sessionCode = (String) session.getAttribute("validateCode");
	            //出错次数
	            String checkRdidTimes = (String) session.getAttribute("checkRdidTimes");
	            ReaderLoginSession mySession = (ReaderLoginSession) session.getAttribute("CheckRdidSession");
	            String clientIp = NetworkUtil.getClientIP(request);
	            // A missing session code becomes empty, which only matches an empty submitted
	            // code.
	            if (sessionCode == null) {
	                sessionCode = "";
	            }
	            //是否验证通过
	            int isValidate = 0;

	            // checkRdidTimes is stored in the session as text; parseInt throws on anything
	            // else, which goes to the error forward instead of returning XML.
	            int theRandTimes = 0;
	            if(checkRdidTimes!=null) {
	                theRandTimes = Integer.parseInt(checkRdidTimes);
	            }
	            int loginFailLimitMinute = NetOfficeConfig.getLoginFailLimitMinute();
	            //可以设限
	            if (loginFailLimitMinute != 0) {
	                // When a failure time limit is configured, the per-IP record in ConfigCache
	                // replaces the session copy, so the count follows the client IP across
	                // sessions.
	                ReaderLoginSession theReaderSession = ConfigCache.getInstance().getCheckRdidSession(clientIp);
	                if (theReaderSession != null) {
	                    mySession = theReaderSession;
	                }
	            }
	            // A stored count of 3 or more rejects the check; the message only varies with
	            // whether loginFailLimitMinute minutes have passed since the record was created,
	            // for example 4 minutes into a 10-minute limit versus 12 minutes.
	            if (theRandTimes >= 3) {
	                //错误次数大于3
	                isValidate = 1;

	                Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
	                int loginFailLimitMin = ConfigUtil.getConfigNumberByName("loginFailLimitMin");
                    System.out.println("loginFailLimitMin:"+loginFailLimitMin);
	                //查询是否有错误次数记录
	                if (loginFailLimitMinute > 0) {
	                    ReaderLoginSession theReaderSession = ConfigCache.getInstance().getCheckRdidSession(clientIp);
	                    if (theReaderSession != null) {
	                        // Minutes are measured from the record's loginTime, which is set only
	                        // when the record is first created, so the window starts at the first
	                        // attempt.
	                        double theMinute = DateUtil.getMinuteInRange(theReaderSession.getLoginTime().getTime(),
	                                nowTime.getTime());
	                        //判断当前已经超过最少时间
	                        if (theMinute < loginFailLimitMinute) {
	                            message = "查重帐号次数超过3次，限制查重" + loginFailLimitMinute + "分钟！";
	                        }
	                        else
	                        {
	                            message = "查重帐号次数超过3次，请关闭当前浏览器！";
	                        }
	                    }
	                    else
	                    {
	                        message = "查重帐号次数超过3次，请关闭当前浏览器！";
	                    }

	                } else {
	                    message = "查重帐号次数超过3次，请关闭当前浏览器！";
	                }
	            }
	            //错误次数增加
	            theRandTimes++;

	            // A new record uses the client IP as its rdid and the current time as its
	            // loginTime; it is then saved in both the session and ConfigCache.
	            if (mySession==null)
	            {
	                //不存在则增加记录
	                mySession = new ReaderLoginSession();
	                mySession.setRdid(clientIp);
	                mySession.setLoginTime(DateUtil.getCurrentCNTimestamp());
	            }
	            // The counter was incremented once just above and is incremented again before it
	            // is saved to the session, so each call adds two: saved values run 2, 4, and the
	            // third call reads 4 and is rejected.
	            mySession.setLoginCount(theRandTimes); //设置次数
	            session.setAttribute("CheckRdidSession", mySession);
	            ConfigCache.getInstance().putCheckRdidSession(mySession);

	            //使用短信而非普通验证
	            if (isValidate == 0) {
	                // In SMS mode the code must be non-empty and equal to the value held in
	                // SessionSmsCodeBean; a missing bean also rejects.
	                if (ConfigUtil.getConfigNumberByName("isValidateCode") == 1) {
	                    SessionBean mySessionBean = (SessionBean) session.getAttribute("SessionSmsCodeBean");
	                    if(smsCode.length()==0)
	                    {
	                        message = "短信验证码不能为空。";
	                        isValidate = 1;
	                    }
	                    if (mySessionBean!=null) {
	                        if (!mySessionBean.getValue().equals(smsCode)) {
	                            message = "短信验证码输入有误。";
	                            isValidate = 1;
	                        }
	                    } else {
	                        message = "短信验证码输入有误。";
	                        isValidate = 1;
	                    }
	                }
	            }

	            if (isValidate == 0) {
	                // A wrong image code rejects only when cancelling is off and SMS mode is off;
	                // in SMS mode the image code is not checked.
	                if (validateCode.equals(sessionCode)) {
	                } else {
	                    if (NetOfficeConfig.getIsCancelValidateCode() == 0) {
	                        if (ConfigUtil.getConfigNumberByName("isValidateCode") == 0) {
	                            message = "验证码输入有误。";
	                            isValidate = 1;
	                        }
	                    }
	                }
	            }
	            //重新生成验证码
	            String sRand = "";
	            // A new four-digit code is generated on every call, whatever the result, so each
	            // displayed code can be checked only once; digits come from SecureRandom and
	            // leading zeros are kept because the code is built as a string.
	            SecureRandom random = new SecureRandom();
	            for (int i = 0; i < 4; i++) {
	                String rand = String.valueOf(random.nextInt(10));
	                sRand += rand;
	            }
	            // Replaces the code that addReader will compare against, so the page must show the
	            // new image before the form is submitted.
	            session.setAttribute("validateCode", sRand);

	            if (isValidate == 0) {
	                //验证帐号
	                try {
	                    //验证帐号的合法性
	                    StringUtil.checkGoodName(rdid);
	                } catch (BadInputException ex) {
	                    // checkGoodName throws BadInputException for ids outside its allowed set;
	                    // the later lookups still run and may overwrite this message.
	                    isValidate = 1;
	                    message = "对不起帐号必须是带字母、数字或下划线的字符串！";
	                }
	    
	                // Finding the id in either the temporary or the formal reader table rejects
	                // it; any exception, including not found, is ignored, so only a successful
	                // lookup counts.
	                try {
	                    //检测临时读者库
	                    DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
	                    isValidate = 1;
	                    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
	                } catch (Exception ex) {
	                }
	                try {
	                    //检测读者库
	                    DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
	                    isValidate = 1;
	                    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
	                }
	                catch (Exception ex) {
	                }
	            }
	            //错误次数增加
	            theRandTimes++;
	            session.setAttribute("checkRdidTimes", String.valueOf(theRandTimes));

	            // The message is put into the XML as is; the messages set in this branch are fixed
	            // text plus the submitted rdid.
	            String messageXml =
	                    "<?xml version=\"1.0\" ?>\n" +
	                    "<validate>\n" +
	                    "<state>" + isValidate + "</state>\n" +
	                    "<message>" + message + "</message>\n" +
	                    "</validate>\n";
	            // 将构造的xml串返回到客户端
	            response.setStatus(200);
	            // The XML is sent as UTF-8, while the request itself was decoded as GBK at the
	            // start of execute.
	            response.setContentType("text/xml; charset=UTF-8");
	            PrintWriter out = response.getWriter();
	            out.print(messageXml);
	            // target is still "success" here, so after the body is written the method returns
	            // that forward.
	            out.close();
	        }
			else if (actionCmd.equals("addReader")) {
				                
	            //在线注册网上读者

	            String smsCode = ParamUtil.getParameter(request, "smsCode");
	            // addReader validates every field, checks the SMS and image codes, rejects
	            // existing ids and duplicate identities, then creates a temporary reader with
	            // optional initial score and unit.
	            String validateCode = ParamUtil.getParameter(request, "validateCode");
	            String rdid = ParamUtil.getParameter(request, "rdid");
	            String rdname = ParamUtil.getParameter(request, "rdname");

	            String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
	            int rdsex = ParamUtil.getParameterInt(request, "rdsex",1);
	            String rdcertify = ParamUtil.getParameter(request, "rdcertify");
	            String strRdborndate = ParamUtil.getParameter(request, "rdborndate");
	            // The parsed Date goes only into the bean echoed back to the form; the stored
	            // birth date is built from the raw text further down.
	            Date rdborndate = ParamUtil.getParameterDate(request, "rdborndate");

	            String rdlib = ParamUtil.getParameter(request, "rdlib");
	            String rdaddress = ParamUtil.getParameter(request, "rdaddress");
	            String rdloginid = ParamUtil.getParameter(request, "rdloginid");
                String rdunit = ParamUtil.getParameter(request, "rdunit");

	            request.getRemoteAddr();
	            // Each check below runs only while earlier ones passed, so message holds the first
	            // failure, with the library code check as the exception.
	            boolean isValidate = true;
	            String specialStr = "";

	            //验证
	            specialStr = StringUtil.getForbiddenString(rdid);
	            //token是防止表单重复提交的类
	            if (isValidateToken == 1) {
	                // The token is consumed here; a repeated submission fails before any database
	                // access.
	                if (!tokemProcessor.isTokenValid(request, "web.addreader.TOKEN", true)) {
	                    isValidate = false;
	                    message = "token验证失败！请重新刷新页面。";
	                }
	            }
	            //存在非法字符
	            if (specialStr.length() != 0) {
	                // Bad fields are blanked in the bean echoed back, so the form never shows the
	                // rejected text again.
	                rdid = "";
	                isValidate = false;
	                message = "证号带非法字符："+specialStr;
	            }
	    
	            specialStr = StringUtil.getForbiddenString(rdname);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdname = "";
		                isValidate = false;
		                message = "姓名带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdpasswd);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdpasswd = "";
		                isValidate = false;
		                message = "密码带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdcertify);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdcertify = "";
		                isValidate = false;
		                message = "身份证号带非法字符："+specialStr;
		            }
	        	}
	            //验证字符中是否存在非法字符
	            if (StringUtil.isForbiddenString(rdcertify)) {
	                // This second pass blanks an id card with forbidden content without failing
	                // validation, which matters when an earlier failure skipped the check above.
	                rdcertify = "";
	            }
	            if (StringUtil.isForbiddenChar(rdcertify)) {
	                rdcertify = "";
	            }
	            specialStr = StringUtil.getForbiddenString(strRdborndate);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                strRdborndate = "";
		                isValidate = false;
		                message = "出生日期带非法字符："+specialStr;
		            }
	        	}
	            // Unlike the other fields, the library code check is not guarded by isValidate, so
	            // its message can replace an earlier failure message.
	            specialStr = StringUtil.getForbiddenString(rdlib);
	            //存在非法字符
	            if (specialStr.length() != 0) {
	                rdlib = "";
	                isValidate = false;
	                message = "分馆代码带非法字符："+specialStr;
	            }
	            specialStr = StringUtil.getForbiddenString(rdaddress);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdaddress = "";
		                isValidate = false;
		                message = "联系地址带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdloginid);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdloginid = "";
		                isValidate = false;
		                message = "手机号码带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdunit);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdunit = "";
		                isValidate = false;
		                message = "单位带非法字符："+specialStr;
		            }
	        	}

	            specialStr = StringUtil.getForbiddenString(validateCode);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                validateCode = "";
		                isValidate = false;
		                message = "验证码带非法字符："+specialStr;
		            }
	        	}
	            //非简易注册时，可用身份证后6位作为密码
	            if(CommonUtil.getIsRegisterSimple(rdlib)==0) {
	                // When this library uses the id-card password rule, an 18-character id card
	                // replaces the typed password with its last six characters, since
	                // substring(12) on 18 characters leaves 6.
	                if (ConfigUtil.getConfigNumberByName(rdlib, "isPwdId6") == 1) {
	                    if (rdcertify.length() == 18) {
	                        rdpasswd = rdcertify.substring(12);
	                    }
	                }
	            }
	            // Echoes the submitted values back to the form; it is set to null on success so
	            // the page shows a blank form.
	            ReaderBean theBean = new ReaderBean();

	            theBean.setRdid(rdid);
	            theBean.setRdname(rdname);
	            theBean.setRdpasswd(rdpasswd);
	            theBean.setRdsex(rdsex);
	            theBean.setRdcertify(rdcertify);
	            theBean.setRdborndate(rdborndate);
	            theBean.setRdlib(rdlib);
	            theBean.setRdaddress(rdaddress);
	            theBean.setRdloginid(rdloginid);
	            theBean.setRdunit(rdunit);
	            //系统自定义生成的随机验证码
	            String sessionCode = (String) session.getAttribute("validateCode");
	            if (sessionCode == null) {
	                sessionCode = "";
	            }
	            // Becomes 1 only when the temporary reader is created, which tells the page to
	            // show the success state.
	            int isSuccess = 0;                             

	            //使用短信而非普通验证
	            if (ConfigUtil.getConfigNumberByName("isValidateCode") == 1) {
	                    // Same SMS rule as checkRdid: an empty code, no session bean or a mismatch
	                    // rejects.
	                    SessionBean mySessionBean = (SessionBean) session.getAttribute("SessionSmsCodeBean");
	                    if(smsCode.length()==0)
	                    {
	                        message = "短信验证码不能为空。";
	                        isValidate = false;
	                    }
	                    if (mySessionBean!=null) {
	                        if (!mySessionBean.getValue().equals(smsCode)) {

	                            message = "短信验证码输入有误。";
	                            isValidate = false;
	                        }
	                    } else {
	                        message = "短信验证码输入有误。";
	                        isValidate = false;
	                    }
	            }

	            //获取取消验证码的标志
	            if (isValidate) {
	                // Same image code rule as checkRdid: a mismatch counts only when both
	                // cancelling and SMS mode are off.
	                if (validateCode.equals(sessionCode)) {
	                } else {
	                    if (NetOfficeConfig.getIsCancelValidateCode() == 0) {
	                        if (ConfigUtil.getConfigNumberByName("isValidateCode") == 0) {
	                            message = "验证码输入有误。";
	                            isValidate = false;
	                        }
	                    }
	                }
	            }
	            //重新生成验证码
	            String sRand = "";
	            // A new code is stored whatever the outcome, so a failed submission needs the
	            // freshly shown image.
	            SecureRandom random = new SecureRandom();
	            for (int i = 0; i < 4; i++) {
	                String rand = String.valueOf(random.nextInt(10));
	                sRand += rand;
	            }
	            session.setAttribute("validateCode", sRand);
	            try {
	                if (isValidate) {

	                    // Existence is tested by exceptions: a temporary reader found, or failing
	                    // that a formal one found, sets the exists message, and only not-found in
	                    // both reaches registration; other exceptions end in the catch below with
	                    // ex.toString() as the message.
	                    try {
	                        try {
	                            //检测临时读者库
	                            DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
	                            message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
	                        } catch (ObjectNotFoundException ex) {
	                            //检测读者库
	                            DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
	                            message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
	                        }
	                    } catch (ObjectNotFoundException ex2) {
	                        //注册申请读者
                                //图书馆按要求读取
                                int pIntegralScore = 0;
	                        try {
                                // The library's original score setting is read here; a lookup
                                // failure leaves it at 0.
                                PIntegralBean pIntegral = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
                                if(pIntegral!=null)
                                {
                                    pIntegralScore = pIntegral.getOriginalScores();
                                }
                            }
                            catch (Exception ex1)
                            {

                            }
	                                boolean isPass = true;
	                                // Global defaults apply unless the library has its own config
	                                // bean, whose values then replace them; a lookup failure keeps
	                                // the globals.
	                                int isOneIdentity = NetOfficeConfig.getIsOneIdentity();
                                    int isRegisterAuditing = NetOfficeConfig.getIsRegisterAuditing();
	                                 String registerSuccessInfo = "";
	                                try {
                                        ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(rdlib);
	                                    isOneIdentity = actionConfigBean.getIsOneIdentity();
                                        isRegisterAuditing = actionConfigBean.getIsRegisterAuditing();
                                        registerSuccessInfo = actionConfigBean.getRegisterSuccessInfo();
                                        if(registerSuccessInfo==null) registerSuccessInfo = "";
                                         registerSuccessInfo = registerSuccessInfo.trim();
                                    } catch (Exception ex4) {
                                   }

	                                 if(isOneIdentity == 1)
	                                 {
                                         // With one-identity on, the id card must not belong to a
                                         // formal reader outside state 5 nor to any temporary
                                         // reader; the card value is quoted before it goes into
                                         // the filter.
                                         String limit = "rdcertify = '" + quoteSqlLiteral(rdcertify) + "' AND rdcfstate != 5";
                                         int count = DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit(limit);
	                                     if (count == 0) {

                                             //去临时库里查找是否有网上注册记录
	                                         limit = "rdcertify = '" + quoteSqlLiteral(rdcertify) + "'";
                                             count = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
	                                          if (count > 0) {
	                                              message = "该身份证号码：" + rdcertify + "已经有网上读者注册记录，不允许重复再注册。请用已注册帐号登录！";
	                                          }
	                                      }
		                              else
	                                 	{
                                             message = "该身份证号码：" + rdcertify + "已经有持证读者记录，不允许再注册。请用持证读者证号登录！";
	                                     }

	                                    // count holds whichever table's result was computed last,
	                                    // so any match in either table blocks registration.
	                                    if (count > 0) {
	                                        isPass = false;
	                                    }
	                                 }//end one identity
	                                 if (isPass) {
	                                    //默认设置为不需要审批
	                                    int actionState = 0;
	                                    // Registration auditing makes the new temporary reader
	                                    // start in state 1 instead of 0.
	                                    if (isRegisterAuditing == 1) {
	                                        actionState = 1;
	                                    }

	                                    //注册网上读者
	                                    Timestamp rdborndateTimestamp = DateUtil.changeTimestamp(strRdborndate+" 00:01:00");
	                                       DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd,
	                                                       rdname, rdsex, rdborndateTimestamp, rdloginid,

	                                                       rdcertify, rdlib,  actionState, "");
                                            //是否需要增加积分
                                            int rdscore = ConfigUtil.getTmpReaderInitScore(rdlib);
                                            if(rdscore>0) {

                                                DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, rdscore);
                                            }
	                                        //更新读者单位信息
	                                        if(rdunit.length()!=0) {
	                                            DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
	                                        }

	                                        message = "网上帐号登记成功（持证读者不得注册），请带上身份证或户口本等材料到我馆一楼服务台通过审核，必须牢记注册账号和密码。\\n您如果要成为持证读者，也请到图书馆服务台申请开通读者证号，并交纳押金办理借书证手续。";

                                        // A library's own success text, when configured, replaces
                                        // the default message.
                                        if (registerSuccessInfo.length() != 0) {
                                            message = registerSuccessInfo;
                                        }
                                        isSuccess = 1;
	                                    // Clearing the bean makes the form render empty after a
	                                    // successful registration.
	                                    theBean = null;
	                            }
	                    }
	                }
	            } catch (Exception ex) {
	                // Any failure during lookup or creation shows its exception text as the
	                // message instead of going to the error forward.
	                message = ex.toString();
	            }
				// Clears the SMS code and the check counters whatever the outcome, so another
				// attempt needs a fresh SMS code and the account check count starts again from
				// "0".
				session.setAttribute("SessionSmsCodeBean",null);//置空
				session.setAttribute("CheckRdidSession",null);//置空
				session.setAttribute("checkRdidTimes","0");//置空
	            target = "preAddReader";
	            request.setAttribute("Message", message);
	            request.setAttribute("ReaderBean", theBean);
	            request.setAttribute("IsSuccess", isSuccess);
	        }
            //视频点播平台-修改用户信息(非真实用户)
			else if (actionCmd.equals("editReader")) {
				                
	            // Loads the temporary reader record fresh from the database for the edit form,
	            // rather than using the session copy.
	            int specialId = ParamUtil.getParameterInt(request, "specialId",0);

	            ReaderBean theBean = (ReaderBean) session.getAttribute("SessionReaderBean");

	            int isSuccess = 0;
	            if (theBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            } else {
	                //判断是否已经登录
	                String rdid = theBean.getRdid();
	                // getTmpReaderBean throws if the logged-in reader has no temporary record,
	                // which ends at the error forward.
	                theBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	            }

	            target = "editReader";
	            request.setAttribute("ReaderBean", theBean);
                request.setAttribute("SpecialId", specialId);
	            request.setAttribute("IsSuccess", isSuccess);
                request.setAttribute("Active", "myHome");
	        }
            //活动读者修改信息
			else if (actionCmd.equals("editActionReader")) {
				                
	            // Same as editReader but reads the formal reader record.
	            int specialId = ParamUtil.getParameterInt(request, "specialId",0);

	            ReaderBean theBean = (ReaderBean) session.getAttribute("SessionReaderBean");

	            int isSuccess = 0;
	            if (theBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            } else {
	                //判断是否已经登录
	                String rdid = theBean.getRdid();
	                // A reader logged in only as a temporary reader has no formal record, so this
	                // lookup can throw and end at the error forward.
	                theBean = DAOFactory.getReaderDAO().getBean(rdid);
	            }

	            target = "editActionReader";
	            request.setAttribute("ReaderBean", theBean);
                request.setAttribute("SpecialId", specialId);
	            request.setAttribute("IsSuccess", isSuccess);
                request.setAttribute("Active", "myHome");
	        }
            //个人中心，更新报名用户信息
			else if (actionCmd.equals("updateActionReader")) {
				                
	            // Updates contact fields of a formal reader, then refreshes the session copy from
	            // the database.
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	            int specialId = ParamUtil.getParameterInt(request, "specialId",0);
	            int isSuccess = 0;
	            if (theReaderBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            }	            

	            String rdid = theReaderBean.getRdid();
                String rdaddress = ParamUtil.getParameter(request, "rdaddress");
                String rdloginid = ParamUtil.getParameter(request, "rdloginid");

                String rdphone = ParamUtil.getParameter(request, "rdphone");
                String rdemail = ParamUtil.getParameter(request, "rdemail");
                String rdunit = ParamUtil.getParameter(request, "rdunit");

	            boolean isValidate = true;

                //验证是否存在非法字符
                String forbiddenStr = "";
	            // The forbidden-string scan runs before the token check, but its result is used
	            // only after the token has passed.
	            forbiddenStr = StringUtil.getForbiddenString(rdaddress);

                if(isValidateToken==1)
	            {
		            // The token is consumed here, so a second submission of the same page fails.
		            if(!tokemProcessor.isTokenValid(request, "web.editactionreader.TOKEN",true))
		            {
			            isValidate = false;
			            message = "token验证失败！请重新刷新页面。";
		            }
                }
	            if(isValidate) {
                    //存在非法字符
		            if (forbiddenStr.length() != 0) {
		                rdaddress = "";
		                isValidate = false;
		                message = "联系地址带非法字符："+forbiddenStr;
		            }
	        	}
                forbiddenStr = StringUtil.getForbiddenString(rdloginid);
	            if(isValidate) {
                    //存在非法字符
		            if (forbiddenStr.length() != 0) {
		                rdloginid = "";
		                isValidate = false;
		                message = "手机号码带非法字符："+forbiddenStr;
		            }
	        	}
                forbiddenStr = StringUtil.getForbiddenString(rdphone);
	            if(isValidate) {
                    //存在非法字符
		            if (forbiddenStr.length() != 0) {
		                rdphone = "";
		                isValidate = false;
		                message = "联系电话带非法字符："+forbiddenStr;
		            }
	        	}

                // An email whose only forbidden content is "@" is allowed, because an address
                // needs that character.
                forbiddenStr = StringUtil.getForbiddenString(rdemail);
	            if(isValidate) {
	                //存在非法字符
	                //特殊必须填充的例外字符@
		            if (forbiddenStr.length() != 0 && !forbiddenStr.equals("@") ) {
		                rdemail = "";
		                isValidate = false;
		                message = "Email带非法字符："+forbiddenStr;
		            }
	        	}

                forbiddenStr = StringUtil.getForbiddenString(rdunit);
                if(isValidate) {
                    //存在非法字符
                    if (forbiddenStr.length() != 0) {
                        rdunit = "";
                        isValidate = false;
                        message = "单位带非法字符："+forbiddenStr;
                    }
                }

	            // Only a fully valid form writes; on failure the page shows the session bean
	            // unchanged and the last message.
	            if (isValidate) {
	                DAOFactory.getReaderDAO().updateActionReader(rdid,rdaddress,rdloginid,rdemail,rdphone,rdunit);
	                theReaderBean = DAOFactory.getReaderDAO().getBean(rdid);
	                theReaderBean.setUserFlag(1);
	                session.setAttribute("SessionReaderBean", theReaderBean);
	                isSuccess = 1;
	                message = "信息修改成功！";
	            }
	            
	            target = "editActionReader";
	            request.setAttribute("ReaderBean", theReaderBean);
                request.setAttribute("SpecialId", specialId);
	            request.setAttribute("IsSuccess", isSuccess);
                request.setAttribute("Active", "myHome");
                request.setAttribute("Message", message);
	        }
            //视频点播平台，更新用户的信息
			else if (actionCmd.equals("updateReader")) {
				                
	            // Updates a temporary reader's profile, then reloads it and replaces the session
	            // reader with userFlag 0.
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	            int specialId = ParamUtil.getParameterInt(request, "specialId",0);

	            int isSuccess = 0;
	            if (theReaderBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            }	            

	            String rdid = theReaderBean.getRdid();
	            String rdname = ParamUtil.getParameter(request, "rdname");
	            String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
	            int rdsex = ParamUtil.getParameterInt(request, "rdsex",1);
	            String rdcertify = ParamUtil.getParameter(request, "rdcertify");
	            String rdborndateStr = ParamUtil.getParameter(request, "rdborndate");
	            String rdaddress = ParamUtil.getParameter(request, "rdaddress");
	            String rdMobile = ParamUtil.getParameter(request, "rdloginid");

	            String rdEmail = ParamUtil.getParameter(request, "rdemail");
                String rdunit = ParamUtil.getParameter(request, "rdunit");
	            // The birth date is parsed before validation; text that changeTimestamp cannot
	            // parse throws and ends at the error forward.
	            Timestamp rdborndate = DateUtil.changeTimestamp(rdborndateStr+" 00:01:00");

	            boolean isValidate = true;
	            String specialStr = "";

	            //验证
	            specialStr = StringUtil.getForbiddenString(rdname);
	            //token是防止表单重复提交的类
	            if(isValidateToken==1)
	            {
		            if(!tokemProcessor.isTokenValid(request, "web.editreader.TOKEN",true))
		            {
			            isValidate = false;
			            message = "token验证失败！请重新刷新页面。";
		            }
                }
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdname = "";
		                isValidate = false;
		                message = "姓名带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdpasswd);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdpasswd = "";
		                isValidate = false;
		                message = "密码带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdcertify);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdcertify = "";
		                isValidate = false;
		                message = "身份证号带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdborndateStr);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdborndateStr = "";
		                isValidate = false;
		                message = "出生日期带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdaddress);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdaddress = "";
		                isValidate = false;
		                message = "联系地址带非法字符："+specialStr;
		            }
	        	}
	            specialStr = StringUtil.getForbiddenString(rdMobile);
	            if(isValidate) {
	                //存在非法字符
		            if (specialStr.length() != 0) {
		                rdMobile = "";
		                isValidate = false;
		                message = "手机号码带非法字符："+specialStr;
		            }
	        	}

	            specialStr = StringUtil.getForbiddenString(rdEmail);
	            if(isValidate) {
	                //存在非法字符
	                //特殊必须填充的例外字符@
		            if (specialStr.length() != 0 && !specialStr.equals("@") ) {
		                rdEmail = "";
		                isValidate = false;
		                message = "Email带非法字符："+specialStr;
		            }
	        	}

                specialStr = StringUtil.getForbiddenString(rdunit);
                if(isValidate) {
                    //存在非法字符
                    if (specialStr.length() != 0) {
                        rdunit = "";
                        isValidate = false;
                        message = "单位带非法字符："+specialStr;
                    }
                }

	            // An empty id card keeps the stored one, or empty if none is stored, so the field
	            // can be left blank without erasing it.
	            if(rdcertify.length()==0)
	            {
	                rdcertify = theReaderBean.getRdcertify();
                    if(rdcertify==null) rdcertify = "";
	            }
	            
	            // When the library fixes passwords, the typed password is ignored and the stored
	            // one is written back.
	            if (ConfigUtil.getConfigNumberByName(theReaderBean.getRdlib(),"isPwdNoChange") == 1) {
	                //采用固定密码
	                rdpasswd = theReaderBean.getRdpasswd();
	            }
	            
	            if (isValidate) {
	                // All fields are written together, so blank submitted fields other than the id
	                // card overwrite stored values.
	                DAOFactory.getReaderDAO().updateTmpReader2(rdid,rdname,rdpasswd,
	                        rdsex,rdcertify,rdborndate,rdaddress,rdMobile,rdEmail,rdunit);
	                theReaderBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	                theReaderBean.setUserFlag(0);
	                session.setAttribute("SessionReaderBean", theReaderBean);
	                message = "信息修改成功！";
	                isSuccess = 1;
	            }

	            request.setAttribute("ReaderBean", theReaderBean);
                request.setAttribute("SpecialId", specialId);
	            request.setAttribute("IsSuccess", isSuccess);
                request.setAttribute("Active", "myHome");
	            target = "editReader";
                request.setAttribute("Message", message);
	        }
            //视频点播平台-评论个评分
			else if (actionCmd.equals("createRemark")) {
				                
	            // Creates a remark on an activity the logged-in reader signed up for, then
	            // forwards back to the activity view.
	            int specialId = 0;//评论分专题的ID

	            String rdid = "";
	            //查找当前读者
	            ReaderBean theReaderBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	            if (theReaderBean == null) {
	                WebHandler.findForward(request, response, "index.do");
	                return null;
	            } else {
	                rdid = theReaderBean.getRdid();

                    // id is read as the activity id and used both for the sign-up lookup and for
                    // reloading the activity below.
                    specialId = ParamUtil.getParameterInt(request,"id");
	                String remark = ParamUtil.getParameter(request, "remark");


                    remark = StringUtil.filterForbiddenString(remark);


	                ActionRemarkBean theBean = new ActionRemarkBean();
	                theBean.setActionId(specialId);

	                theBean.setCreateTime(DateUtil.getCurrentCNTimestamp());
	                theBean.setRdid(rdid);
	                theBean.setRemark(remark);
	                theBean.setState(0);

	                // The remark is stored against the reader's sign-up record with state 0;
	                // without a sign-up the DAO throws and only the refusal message is set.
	                try {
	                    ReaderActionBean theAction = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
	                    DAOFactory.getActionRemarkDAO().create(rdid, theAction.getId(), remark, "", now, now, 0);
	                    message = "评论发表成功，等待管理员审核通过。";
	                } catch (ObjectNotFoundException ex) {
	                    message = "该活动您没有报名登记，不能参与评论！";
	                }

	                //默认跳回原活动页
	                target = "viewIntegralSpecial";
	                // Unlike viewSP, this return to the activity view sets only the activity, the
	                // message and, for type 2, the time segments; it does not set the slot, remark
	                // or count attributes.
	                request.setAttribute("Message", message);
	                IntegralActSpecialBean theBean2 = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
	                request.setAttribute("IntegralActSpecialBean", theBean2);

	                int actType = theBean2.getActType();
	                
	                // Type-2 activities also get their time segments, with TimeSegmentId -1 so
	                // none is selected.
	                if(actType==2)
	                {
	                    //返回时段
	                    Collection theBeans = DAOFactory.getTimeSegmentDAO().getBeansBySpecialId(specialId);
	                    request.setAttribute("TimeSegments", theBeans);
	                    request.setAttribute("TimeSegmentId", -1);
	                }
	                if(theBean2.getState()==3)
	                {
	                    //暂停或暂不发布
	                }
	            }
	        }

        } catch (Exception ex) {
            // Report the error using the appropriate name and ID.
            System.err.println("Setting target to error");
            // Any exception from any branch ends here: the error forward is chosen, a global
            // Struts error is saved, and the exception text is exposed as Message.
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_ERROR,
                      new ActionError("errors.unknow.error",ex.getMessage()));
            request.setAttribute("Message","数据异常："+ex.toString());
            // Save our error messages and return to the input form
            if(!errors.isEmpty()){
                saveErrors(request, errors);
            }

        }
        // Reached by every branch that did not return null; an unknown actionCmd leaves target as
        // "success".
        return (mapping.findForward(target));
    }

    //SQL字符串常量中的单引号转义
    private static String quoteSqlLiteral(String value) {
        // A null value becomes an empty string, so the caller's filter compares against ''.
        if (value == null) {
            return "";
        }
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example
        // ab'c becomes ab''c.
        return value.replace("'", "''");
    }
}
