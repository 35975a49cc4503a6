/*
 * Resolves ids and codes into display values for pages and messages. Library, category,
 * department, site, reader, activity and session lookups go through DAOFactory. Each lookup
 * catches its own exceptions and returns an empty string, null, 0 or a default instead. Activity
 * state is derived from the stored state plus the current time, and session times are built from a
 * stored date and HH:mm strings. Category filters are expanded to include all descendants. Nothing
 * is cached; every call queries again.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionSiteNameBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 公共辅助类：按id取名称（分馆、读者、分类、部门、场地、活动、场次），活动状态，分类id串等
 */
public class CommonUtil {
	private CommonUtil() {
	}

	/**
	 * The fragments are checked in order and the first one found ends the search; adding an entry
	 * widens what counts as mobile.
	 */
	private static final String[] MOBILE_AGENTS = {"android", "iphone", "ipod", "windows phone", "mobile",
			"micromessenger", "symbian", "blackberry", "ucweb", "opera mini"};

	// 按分馆代码取分馆名称
	public static String getLibcodeName(String libcode) {
		String name = "";
		try {
			// A failed lookup and a null name both come back as an empty string, the pattern the
			// other name getters here follow.
			name = DAOFactory.getPLibcode().getName(libcode);
		} catch (Exception ex) {
		}
		return (name == null) ? "" : name;
	}

	// 系统限定的活动分类（netoffice.xml的library_category_ids）及其全部下级分类的id串，未限定时为空
	public static String getAllChildCategoryIdsStr() {
		return getChildCategoryIdsStr(NetOfficeConfig.getLibraryCategoryIds());
	}

	// 上传接口配置的分类及其全部下级分类的id串
	public static String getZslibUploadChildCategoryIdsStr(String categoryIds) {
		return getChildCategoryIdsStr(categoryIds);
	}

	// 给定分类（逗号或分号分隔）加上全部下级分类的id，逗号分隔，用于SQL的category_id IN (...)
	private static String getChildCategoryIdsStr(String categoryIds) {
		// LinkedHashSet keeps the given ids first, in input order, and drops duplicates, so an id
		// already reached is never expanded twice.
		Set<String> ids = new LinkedHashSet<String>();
		if (categoryIds == null) {
			return "";
		}
		// Semicolons are treated as commas; entries that are not integers, such as blanks, are
		// dropped, and numbers are normalised, so " 07" becomes "7".
		String[] parts = categoryIds.replace(';', ',').split(",");
		for (int i = 0; i < parts.length; i++) {
			try {
				ids.add(String.valueOf(Integer.parseInt(parts[i].trim())));
			} catch (NumberFormatException e) {
			}
		}
		Collection level = new ArrayList(ids);
		// If a query fails partway through, the ids found so far are still returned.
		try {
			// Breadth-first walk: each pass asks for the children of the whole previous level in
			// one query, and only ids not seen before form the next level, so cycles in the data
			// still end the loop; input "3" with child 5 and grandchild 9 yields "3,5,9".
			while (!level.isEmpty()) {
				Collection children = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(StringUtils.join(level.iterator(), ","));
				level = new ArrayList();
				for (Iterator iter = children.iterator(); iter.hasNext();) {
					String id = String.valueOf(iter.next()).trim();
					if (ids.add(id)) {
						level.add(id);
					}
				}
			}
		} catch (Exception ex) {
		}
		// Empty or wholly invalid input gives an empty string.
		return StringUtils.join(ids.iterator(), ",");
	}

	// 活动分类名称
	public static String getCategoryName(int categoryId) {
		String name = "";
		try {
			name = DAOFactory.getIntegralActCategoryDAO().getById(categoryId).getName();
		} catch (Exception ex) {
		}
		return (name == null) ? "" : name;
	}

	public static String getActionCategoryName(int categoryId) {
		return getCategoryName(categoryId);
	}

	public static String getSpecialCategoryName(int categoryId) {
		return getCategoryName(categoryId);
	}

	// 分类全路径名称：分馆/上级分类/分类
	public static String getCategoryPathName(int categoryId) {
		// There is no exception handling here: whatever getPathById returns or throws goes
		// straight to the caller.
		return DAOFactory.getIntegralActCategoryDAO().getPathById(categoryId, "/");
	}

	// 部门名称
	public static String getDepartmentName(int departId) {
		String name = "";
		try {
			name = DAOFactory.getDepartmentDAO().getById(departId).getName();
		} catch (Exception ex) {
		}
		return (name == null) ? "" : name;
	}

	// 活动场地（dst馆）：按场地名称取场地，找不到时返回空的场地
	public static ActionSiteNameBean getActionSiteName(String actionSite) {
		return getSiteNameBean("dst", actionSite);
	}

	// 活动场地（GS馆）
	public static ActionSiteNameBean getGSTActionSiteName(String actionSite) {
		return getSiteNameBean("GS", actionSite);
	}

	private static ActionSiteNameBean getSiteNameBean(String libcode, String actionSite) {
		// Names are compared after trimming. An exact match returns at once. Otherwise the first
		// site whose name appears inside the given text is kept, so "Hall A, 2nd floor" finds a
		// site named "Hall A". Empty text skips the loop and returns the empty bean.
		String site = (actionSite == null) ? "" : actionSite.trim();
		ActionSiteNameBean found = new ActionSiteNameBean();
		try {
			Collection beans = DAOFactory.getParameterDAO().getActionSiteNameBeans(libcode);
			for (Iterator iter = beans.iterator(); iter.hasNext() && site.length() != 0;) {
				ActionSiteNameBean bean = (ActionSiteNameBean) iter.next();
				String name = (bean.getName() == null) ? "" : bean.getName().trim();
				if (name.equals(site)) {
					return bean;
				}
				// The partial match is taken only while found still has no name, so later partial
				// matches leave it unchanged.
				if (found.getName() == null && name.length() != 0 && site.indexOf(name) != -1) {
					found = bean;
				}
			}
		} catch (Exception ex) {
		}
		return found;
	}

	// 有积分活动的分馆列表
	public static Collection getIntegralPLibcodeBeans() {
		try {
			return DAOFactory.getPLibcode().getIntegralBeans();
		} catch (Exception ex) {
			return new ArrayList();
		}
	}

	// 读者证类型名称
	public static String getRdtypeName(String rdtype) {
		String name = "";
		try {
			name = DAOFactory.getReaderDAO().getRcTypeName(rdtype);
		} catch (Exception ex) {
		}
		return (name == null) ? "" : name;
	}

	// 持证读者，找不到时取注册读者；都没有时为null
	private static ReaderBean getReaderBean(String rdid) {
		// Card holders are tried first; only ObjectNotFoundException falls back to the
		// registered-reader lookup, and any other error gives null at once.
		try {
			return DAOFactory.getReaderDAO().getBean(rdid);
		} catch (ObjectNotFoundException e) {
			try {
				return DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
			} catch (Exception e1) {
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getReaderName(String rdid) {
		String name = "";
		try {
			name = DAOFactory.getReaderDAO().getReaderName(rdid);
		} catch (Exception ex) {
		}
		return (name == null) ? "" : name;
	}

	// 读者当前积分
	public static int getReaderScore(String rdid) {
		ReaderBean readerBean = getReaderBean(rdid);
		// A missing reader reads as score 0.
		return (readerBean == null) ? 0 : readerBean.getRdscore();
	}

	// 读者手机号码（登录名）
	public static String getReaderMobile(String rdid) {
		ReaderBean readerBean = getReaderBean(rdid);
		// The login id serves as the mobile number and is trimmed; a missing reader or value gives
		// "".
		String mobile = (readerBean == null) ? null : readerBean.getRdloginid();
		return (mobile == null) ? "" : mobile.trim();
	}

	// 读者身份证号
	public static String getReaderIdCard(String rdid) {
		ReaderBean readerBean = getReaderBean(rdid);
		String idCard = (readerBean == null) ? null : readerBean.getRdcertify();
		return (idCard == null) ? "" : idCard.trim();
	}

	/**
	 * Shared by the activity getters below; any lookup failure becomes null, and each getter picks
	 * its own fallback.
	 */
	private static IntegralActSpecialBean getSpecialBean(int specialId) {
		try {
			return DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
		} catch (Exception ex) {
			return null;
		}
	}

	// 活动名称
	public static String getSpecialName(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		return (bean == null || bean.getName() == null) ? "" : bean.getName();
	}

	// 按报名记录id取活动名称
	public static String getSpecialNameByAction(int readerActionId) {
		try {
			return getSpecialName(DAOFactory.getReaderActionDAO().getBean(readerActionId).getSpecialId());
		} catch (Exception ex) {
			return "";
		}
	}

	// 活动时间，如"2024-05-01 09:00 ~ 11:00"
	public static String getSpecialActionTime(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		return (bean == null) ? "" : DateUtil.changeLinkTime(bean.getActStartTime(), bean.getActEndTime());
	}

	public static String getSpecialTimeStr(int specialId) {
		return getSpecialActionTime(specialId);
	}

	public static Timestamp getSpecialStartTime(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		return (bean == null) ? null : bean.getActStartTime();
	}

	public static Timestamp getSpecialEnterForEndTime(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		return (bean == null) ? null : bean.getEnterForEndTime();
	}

	// 取消报名时限（小时），100为不允许取消
	public static int getCancelHoursBySpecial(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		// An unknown activity reports 100, the value that does not allow cancelling.
		return (bean == null) ? 100 : bean.getCancelHours();
	}

	// 请假时限，100为不允许请假
	public static int getLeaveDaysBySpecial(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		// An unknown activity likewise reports 100, so leave is not allowed.
		return (bean == null) ? 100 : bean.getLeaveDays();
	}

	/**
	 * 活动状态：0暂停，3评分（取自活动的state）；其余按当前时间：1报名中，2签到中，5进行中，4已结束
	 */
	public static int getSpecialState(int specialId) {
		IntegralActSpecialBean bean = getSpecialBean(specialId);
		if (bean == null) {
			// An activity that cannot be loaded reports 0, the paused state.
			return 0;
		}
		int state = bean.getState();
		// Paused and scoring states are returned as stored and ignore the clock.
		if (state == 0 || state == 3) {
			return state;
		}
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		Timestamp signStart = bean.getSignStartTime();
		Timestamp signEnd = bean.getSignEndTime();
		// The checks run in order: ended beats sign-in, and sign-in beats in progress. With
		// sign-in 08:30–09:15, start 09:00 and end 11:00, the result is 2 at 09:10 even though the
		// activity has begun, 5 at 10:00, and 4 from 11:00.
		if (bean.getActEndTime() != null && !now.before(bean.getActEndTime())) {
			return 4;
		}
		// Sign-in applies only when getIsNotSign is 0 and both bounds exist; the window includes
		// its start and excludes its end.
		if (bean.getIsNotSign() == 0 && signStart != null && signEnd != null && !now.before(signStart) && now.before(signEnd)) {
			return 2;
		}
		if (bean.getActStartTime() != null && !now.before(bean.getActStartTime())) {
			return 5;
		}
		// Before the start, or with no start time set, the activity counts as open for
		// registration.
		return 1;
	}

	/**
	 * Unknown states give an empty name.
	 */
	public static String getSpecialStateName(int state) {
		switch (state) {
		case 0:
			return "暂停";
		case 1:
			return "报名中";
		case 2:
			return "签到中";
		case 3:
			return "评分";
		case 4:
			return "已结束";
		case 5:
			return "进行中";
		default:
			return "";
		}
	}

	// 考勤状态名称
	public static String getAttendanceStateName(int attendanceState) {
		switch (attendanceState) {
		case 0:
			return "未到";
		case 1:
			return "签到";
		case 2:
			return "迟到";
		case 3:
			return "请假";
		case 4:
			return "早退";
		case 5:
			return "未签到";
		default:
			return "";
		}
	}

	private static DateArrangeBean getDateArrangeBean(int dateId) {
		try {
			return DAOFactory.getDateArrangeDAO().getBean(dateId);
		} catch (Exception ex) {
			return null;
		}
	}

	// 场次日期加"HH:mm"时间；时间为空时取当天0点，日期或时间不合格式时为null
	private static Timestamp getArrangeTimestamp(DateArrangeBean bean, String time) {
		// "14:00" becomes "<date> 14:00:00", and a null or blank time gives midnight of the
		// session date.
		time = (time == null) ? "" : time.trim();
		time = (time.length() == 0) ? "00:00:00" : time + ":00";
		try {
			return DateUtil.changeTimestamp(DateUtil.formatDate(bean.getActionDate()) + " " + time);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	// 场次所属部门名称
	public static String getArrangeDepartName(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? "" : getDepartmentName(bean.getDepartId());
	}

	public static Timestamp getArrangeActionDate(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? null : bean.getActionDate();
	}

	// 场次日期yyyy-MM-dd
	public static String getArrangeActionDateStr(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? "" : DateUtil.formatDate(bean.getActionDate());
	}

	public static String getArrangeTimeStartTime(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null || bean.getStartTime() == null) ? "" : bean.getStartTime();
	}

	public static String getArrangeTimeEndTime(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null || bean.getEndTime() == null) ? "" : bean.getEndTime();
	}

	// 场次时段，如"09:00 ~ 11:00"
	public static String getArrangeTimeSegmentStr(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? "" : bean.getStartTime() + " ~ " + bean.getEndTime();
	}

	// 场次日期和时段，如"2024-05-01 09:00 ~ 11:00"
	public static String getArrangeDateTimeStr(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? "" : DateUtil.formatDate(bean.getActionDate()) + " " + bean.getStartTime() + " ~ " + bean.getEndTime();
	}

	public static Timestamp getArrangeActionActStartTime(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? null : getArrangeTimestamp(bean, bean.getStartTime());
	}

	public static Timestamp getArrangeActionActEndTime(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? null : getArrangeTimestamp(bean, bean.getEndTime());
	}

	public static Timestamp getArrangeActionSignStartTime(int dateId) {
		DateArrangeBean bean = getDateArrangeBean(dateId);
		return (bean == null) ? null : getArrangeTimestamp(bean, bean.getSignStartTime());
	}

	// 报名提示中的黑名单规则说明；规则未开启时为空
	public static String getBlackListInformation(String libcode) {
		String info = "";
		try {
			ActionBlacklistRuleBean rule = DAOFactory.getActionCreditDAO().getActionBlacklistRuleBean(libcode);
			// Only state 1 means the rules are active; any other value gives no text.
			if (rule.getState() != 1) {
				return "";
			}
			// Each limit above 0 adds a clause joined with 或, so late 3 and absent 2 give
			// "迟到达3次或未到达2次"; when all limits are 0 the text stays empty.
			info = appendTimes(info, "迟到", rule.getYearLaterNum());
			info = appendTimes(info, "请假", rule.getYearLeaveNum());
			info = appendTimes(info, "未到", rule.getYearNonArrivalNum());
			info = appendTimes(info, "早退", rule.getYearLeaveEarlyNum());
			if (info.length() != 0) {
				// The score deduction clause is added only when the deduction is positive.
				info = "本年度" + info + "的读者将被列入黑名单，" + rule.getYearLimitDay() + "天内不允许报名登记"
						+ (rule.getYearDeductScore() > 0 ? "，并扣除积分" + rule.getYearDeductScore() + "分" : "") + "。";
			}
		} catch (Exception ex) {
		}
		return info;
	}

	private static String appendTimes(String info, String name, int num) {
		if (num <= 0) {
			return info;
		}
		return info + (info.length() == 0 ? "" : "或") + name + "达" + num + "次";
	}

	// 把异常的toString()转成给用户看的提示：去掉前面的异常类名
	public static String changeExceptionMessage(String message) {
		if (message == null) {
			return "";
		}
		int index = message.indexOf(": ");
		// The part before the first ": " is dropped only if it looks like a class name made of
		// word characters, dots and $. "java.lang.IllegalStateException: 名额已满" gives "名额已满", while
		// "提示: 错误" stays as it is.
		if (index > 0 && message.substring(0, index).matches("[\\w.$]+")) {
			return message.substring(index + 2).trim();
		}
		return message;
	}

	public static String getClientIP(HttpServletRequest request) {
		return NetworkUtil.getClientIP(request);
	}

	// 是否手机浏览器，userAgent为小写
	public static boolean checkＭobile(String userAgent) {
		if (userAgent == null) {
			return false;
		}
		for (int i = 0; i < MOBILE_AGENTS.length; i++) {
			// A listed fragment anywhere in the string counts; a null agent is never mobile.
			if (userAgent.indexOf(MOBILE_AGENTS[i]) != -1) {
				return true;
			}
		}
		return false;
	}

	// 年龄段名称；DateUtil.getAgeCategory已给出"80后"这样的名称
	public static String getAgeName(String ageCategory) {
		return (ageCategory == null) ? "" : ageCategory.trim();
	}

	// 分馆的视频点播服务器地址（活动回顾视频的前缀）
	public static String getVodServerUrl(String libcode) {
		// The per-library values here and below are read through ConfigUtil by entry name.
		return ConfigUtil.getConfigValueByName(libcode, "vodServerUrl");
	}

	// 是否简易注册（使用默认密码）
	public static int getIsRegisterSimple(String libcode) {
		return ConfigUtil.getConfigNumberByName(libcode, "isRegisterSimple");
	}

	// 简易注册的默认密码
	public static String getSimplePassword(String libcode) {
		return ConfigUtil.getConfigValueByName(libcode, "simplePassword");
	}
}
