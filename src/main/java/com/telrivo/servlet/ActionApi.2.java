package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import java.net.URLDecoder;
import java.sql.Timestamp;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ActionApi extends HttpServlet {

	/**
	 * Builds an IntegralActSpecialBean from the values sent in an HTTP request.
	 */
	private IntegralActSpecialBean getBeanByForm(HttpServletRequest request)
			throws BadInputException, Exception {
		IntegralActSpecialBean info = new IntegralActSpecialBean();
		info.setPersonTimeLimitNum(1);

		String specialDesc = request.getParameter("specialDesc");
		String attachDesc = request.getParameter("attachDesc");
		String screenDesc = request.getParameter("screenDesc");
		String smsActTime = request.getParameter("smsActTime");
		if (specialDesc == null)
			specialDesc = "";
		if (attachDesc == null)
			attachDesc = "";
		if (screenDesc == null)
			screenDesc = "";
		if (smsActTime == null)
			smsActTime = "";
		if (specialDesc.length() != 0) {
			specialDesc = URLDecoder.decode(specialDesc, "UTF-8");
		}

		NetOfficeConfig.getIsFilterWidth();

		String name = ParamUtil.getParameter(request, "name");
		if (name.length() != 0) {
			name = URLDecoder.decode(name, "UTF-8");
		}
		String actionSite = ParamUtil.getParameter(request, "actionSite");
		if (actionSite.length() != 0) {
			actionSite = URLDecoder.decode(actionSite, "UTF-8");
		}

		info.setLibcode(ParamUtil.getParameter(request, "libcode"));
		info.setCategoryId(ParamUtil.getParameterInt(request, "categoryId", 0));
		info.setCreateUser(ParamUtil.getParameter(request, "createUser"));

		info.setName(name);
		info.setEnterForLimitNum(ParamUtil.getParameterInt(request,
				"enterForLimitNum", 0));
		info.setEnterForNum(ParamUtil.getParameterInt(request,
				"enterForNum", 0));
		info.setRegisterNum(ParamUtil.getParameterInt(request,
				"registerNum", 0));
		info.setGradeScores(ParamUtil.getParameterInt(request,
				"gradeScores", 0));
		info.setOnTimeScore(ParamUtil.getParameterInt(request,
				"onTimeScore", 0));
		info.setLaterScore(0);
		info.setLeaveScore(0);
		info.setNonArrivalScore(0);
		info.setLeaveEarlyScore(0);
		info.setState(ParamUtil.getParameterInt(request, "state", 0));
		info.setSpecialDesc(specialDesc);
		info.setActType(ParamUtil.getParameterInt(request, "actType", 0));
		info.setActScores(ParamUtil.getParameterInt(request,
				"actScores", 0));

		String enterForStartTimeStr = ParamUtil.getParameter(request,
				"enterForStartTime");
		String enterForEndTimeStr = ParamUtil.getParameter(request,
				"enterForEndTime");

		if (enterForStartTimeStr.length() == 0) {
			enterForStartTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			enterForStartTimeStr += ":00";

		if (enterForEndTimeStr.length() == 0) {
			enterForEndTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			enterForEndTimeStr += ":00";

		Timestamp enterForStartTime = DateUtil
				.changeTimestamp(enterForStartTimeStr);

		Timestamp enterForEndTime = DateUtil
				.changeTimestamp(enterForEndTimeStr);

		String signStartTimeStr = ParamUtil.getParameter(request,
				"signStartTime");
		String signEndTimeStr = ParamUtil.getParameter(request,
				"signEndTime");

		if (signStartTimeStr.length() == 0) {
			signStartTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			signStartTimeStr += ":00";

		if (signEndTimeStr.length() == 0) {
			signEndTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			signEndTimeStr += ":00";

		String actStartTimeStr = ParamUtil
				.getParameter(request, "actStartTime");
		String actEndTimeStr = ParamUtil.getParameter(request,
				"actEndTime");

		info.setIsNotSign(ParamUtil.getParameterInt(request,
				"isNotSign", 0));

		// 活动类型为2或无需签到时，签到时间取活动的开始结束时间
		if (info.getActType() == 2 || info.getIsNotSign() == 1) {
			signStartTimeStr = actStartTimeStr;
			signEndTimeStr = actEndTimeStr;
		}

		Timestamp signStartTime = DateUtil.changeTimestamp(signStartTimeStr
				+ ":00");
		Timestamp signEndTime = DateUtil.changeTimestamp(signEndTimeStr
				+ ":00");

		Timestamp actStartTime = DateUtil.changeTimestamp(actStartTimeStr
				+ ":00");
		Timestamp actEndTime = DateUtil.changeTimestamp(actEndTimeStr
				+ ":00");

		info.setActStartTime(actStartTime);

		info.setActEndTime(actEndTime);
		info.setEnterForStartTime(enterForStartTime);
		info.setEnterForEndTime(enterForEndTime);

		String createTime = ParamUtil.getParameter(request,
				"createTime");
		if (createTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			createTime = DateUtil.formatTime(now);
		}
		info.setCreateTime(DateUtil.changeTimestamp(createTime));
		info.setPersonTimeLimitNum(ParamUtil.getParameterInt(request,
				"personTimeLimitNum", 0));
		info.setDepartId(ParamUtil.getParameterInt(request,
				"departId", 0));
		info.setIsNeedAuditing(ParamUtil.getParameterInt(request,
				"isNeedAuditing", 0));

		info.setSignStartTime(signStartTime);
		info.setSignEndTime(signEndTime);
		info.setIsSendEticket(ParamUtil.getParameterInt(request,
				"isSendEticket", 0));
		info.setAttachDesc(attachDesc);
		info.setIsShowAttachDesc(ParamUtil.getParameterInt(request,
				"isShowAttachDesc", 0));
		info.setIsOpenRemark(ParamUtil.getParameterInt(request,
				"isOpenRemark", 0));
		info.setRemarkScore(ParamUtil.getParameterInt(request,
				"remarkScore", 0));
		info.setStartAge(ParamUtil.getParameterInt(request, "startAge",
				0));
		info.setEndAge(ParamUtil.getParameterInt(request, "endAge", 0));
		info.setActScore2(ParamUtil.getParameterInt(request,
				"actScore2", 0));
		info.setHourScore(ParamUtil.getParameterInt(request,
				"hourScore", 0));
		info.setPlaybillPic(ParamUtil.getParameter(request, "playbillPic"));
		info.setActionSite(actionSite);

		info.setViewCount(0);

		info.setCancelHours(ParamUtil.getParameterInt(request,
				"cancelHours", 0));
		info.setLeaveDays(ParamUtil.getParameterInt(request, "leaveDays",
				1));
		info.setIsSubmitAge(ParamUtil.getParameterInt(request,
				"isSubmitAge", 0));
		info.setPublishType(ParamUtil.getParameterInt(request,
				"publishType", 0));
		info.setIsGrade(ParamUtil.getParameterInt(request, "isGrade",
				0));
		
		info.setIsNeedCredit(ParamUtil.getParameterInt(request,
				"isNeedCredit", 0));
		info.setIsGiveGift(ParamUtil.getParameterInt(request,
				"isGiveGift", 0));
		info.setIsDrawGift(ParamUtil.getParameterInt(request,
				"isDrawGift", 0));
		info.setIsDrawNeedWx(ParamUtil.getParameterInt(request,
				"isDrawNeedWx", 0));

		String drawGiftStartTime = ParamUtil.getParameter(request,
				"drawGiftStartTime");
		String drawGiftEndTime = ParamUtil.getParameter(request,
				"drawGiftEndTime");

		if (drawGiftStartTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftStartTime = DateUtil.formatTime(now);
		}

		if (drawGiftEndTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftEndTime = DateUtil.formatTime(now);
		}

		info.setDrawGiftStartTime(DateUtil.changeTimestamp(drawGiftStartTime));
		info.setDrawGiftEndTime(DateUtil.changeTimestamp(drawGiftEndTime));

		info.setPrizePic(ParamUtil.getParameter(request, "prizePic"));

		info.setSpecialTypeId(ParamUtil.getParameterInt(request,
				"specialTypeId", 0));
		info.setServiceAreaId(ParamUtil.getParameterInt(request,
				"serviceAreaId", 0));
		info.setSpecialBrandId(ParamUtil.getParameterInt(request,
				"specialBrandId", 0));

		info.setPlaybillPicTag(ParamUtil.getParameter(request,
				"playbillPicTag"));
		info.setParents(ParamUtil.getParameter(request, "parents"));
		info.setIsShowParents(ParamUtil.getParameterInt(request,
				"isShowParents", 0));

		info.setDefinedField1(ParamUtil.getParameter(request,
				"definedField1"));
		info.setDefinedField2(ParamUtil.getParameter(request,
				"definedField2"));

		info.setIsUploadAttach(ParamUtil.getParameterInt(request,
				"isUploadAttach", 0));

		info.setIsUploadBookReview(ParamUtil.getParameterInt(request,
				"isUploadBookReview", 0));
		info.setBookrecno(ParamUtil.getParameter(request, "bookrecno"));

		info.setAttachMaxNum(ParamUtil.getParameterInt(request,
				"attachMaxNum", 0));
		info.setAttachMaxSize(ParamUtil.getParameterInt(request,
				"attachMaxSize", 0));
		info.setIsAttendanceDelay(ParamUtil.getParameterInt(request,
				"isAttendanceDelay", 0));

		info.setIsLimitEnter(ParamUtil.getParameterInt(request,
				"isLimitEnter", 0));
		info.setIsPublishEnter(ParamUtil.getParameterInt(request,
				"isPublishEnter", 0));
		info.setIsVolunteer(ParamUtil.getParameterInt(request,
				"isVolunteer", 0));
		info.setIsSmsNotify(ParamUtil.getParameterInt(request, "isSmsNotify", 0));
		info.setIsEnterForAll(ParamUtil.getParameterInt(request, "isEnterForAll", 0)); // 是否允许全部报名
		
		String compressPic = info.getPlaybillPic();
		compressPic = compressPic == null ? "" : compressPic;
		info.setCompressPic(compressPic);

		info.setPlaybillMaxPic(ParamUtil.getParameter(request,
				"playbillMaxPic"));

		info.setCurMinScore(ParamUtil.getParameterInt(request,
				"curMinScore", 0));
		info.setScoreType(ParamUtil.getParameterInt(request, "scoreType",
				1));

		if (info.getScoreType() == 0 && info.getActScores() > 0) {
			info.setActScores(-info.getActScores());
		}

		String drawPrizeDesc = request.getParameter("drawPrizeDesc");
		if (drawPrizeDesc == null)
			drawPrizeDesc = "";
		info.setDrawPrizeDesc(drawPrizeDesc);

		info.setNotifyDesc(ParamUtil.getParameter(request, "notifyDesc"));
		info.setIsNoEnterForSign(ParamUtil.getParameterInt(request,
				"isNoEnterForSign", 0));

		info.setIsShowTop(ParamUtil.getParameterInt(request, "isShowTop",
				0));
		info.setDateEnterForTimes(ParamUtil.getParameterInt(request,
				"dateEnterForTimes", 0));
		info.setIsNotBadAttendance(ParamUtil.getParameterInt(request,
				"isNotBadAttendance", 0));
		info.setCarryNum(ParamUtil.getParameterInt(request, "carryNum",
				0));
		info.setIsEmailNotify(ParamUtil.getParameterInt(request,
				"isEmailNotify", 0));
		info.setHonouredGuest(ParamUtil.getParameter(request,
				"honouredGuest"));
		info.setIsGuestEnterFor(ParamUtil.getParameterInt(request,
				"isGuestEnterFor", 0));

		info.setIsLimitReader(ParamUtil.getParameterInt(request,
				"isLimitReader", 0)); // 是否按读者限制
		info.setIsNeedIdentity(ParamUtil.getParameterInt(request,
				"isNeedIdentity", 0)); // 是否需要身份验证
		info.setLimitRdtype(ParamUtil.getParameter(request, "limitRdtype")); // 读者类型
		info.setLimitRdlib(ParamUtil.getParameter(request, "limitRdlib"));
		info.setIsLimitRdsex(ParamUtil.getParameterInt(request,
				"isLimitRdsex", 2));
		info.setIsScoreAdd(ParamUtil.getParameterInt(request, "isScoreAdd",
				0));

		info.setIsGroupAction(ParamUtil.getParameterInt(request,
				"isGroupAction", 0));

		info.setIsScreen(ParamUtil.getParameterInt(request, "isScreen",
				0));
		info.setIsSmsSubmit(ParamUtil.getParameterInt(request,
				"isSmsSubmit", 0));
		info.setAgeType(ParamUtil.getParameterInt(request, "ageType", 0));

		info.setScreenDesc(screenDesc);
		info.setSmsActTime(smsActTime);

		info.setIsVolunteerUser(ParamUtil.getParameterInt(request,
				"isVolunteerUser", 0));

		return info;
	}

}
