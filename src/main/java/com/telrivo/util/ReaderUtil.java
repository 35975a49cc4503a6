/*
 * Reader helpers in three groups. For lookup and login, getAnyReaderBean tries the reader table
 * and then the temporary-reader table, and validateTmpReader checks a temporary reader, stores it
 * in the session and replies in XML or JSON. For recovery, three methods match a reader by ID
 * number or card number plus name and pass a message to sendReaderSms. For sync, the sync methods
 * query an external endpoint, parse the reply into a lowercase field map and let saveReader update
 * or insert the local reader.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.opac.webservice.AuthTestWebserviceProxy;
import com.telrivo.smsutil.SmsUtil;

import java.io.StringReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * 读者公用方法：读者验证、查找，找回证号和密码，以及从对接的其他系统（other_system_library）同步读者到本地读者表。
 * 其他系统返回的读者信息（XML的根元素或reader元素、JSON或其data对象）按读者表的字段名取值：
 * rdid、rdpasswd、rdname、rdsex、rdcertify、rdborndate、rdtype、rdlibtype、rdlib、rdloginid、rdphone、rdunit、rdemail、
 * rdcfstate、rdglobal、rdstartdate、rdenddate；出错时返回message。
 */
public class ReaderUtil
{
	/**
	 * One shared SecureRandom supplies the digits of reset passwords.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private ReaderUtil(){}

	/**读者身份证号：先查读者表，再查临时读者表，找不到返回空串
	*/
	public static String getIdentityCardByRdid(String rdid)
	{
		ReaderBean readerBean = getAnyReaderBean(rdid);
		// A null certify becomes empty before trimming, so the result is never null.
		return (readerBean == null) ? "" : StringUtil.getEmptyStringIfNull(readerBean.getRdcertify()).trim();
	}

	private static ReaderBean getAnyReaderBean(String rdid)
	{
		// Any exception from the main lookup, not just not-found, falls through to the temporary
		// table. A failure there too gives null, which every caller checks.
		try
		{
			return DAOFactory.getReaderDAO().getBean(rdid);
		}
		catch (Exception ex)
		{
			try
			{
				return DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
			}
			catch (Exception ex1)
			{
				return null;
			}
		}
	}

	/**验证注册（临时）读者的帐号和密码，成功时写入会话SessionReaderBean
	*/
	public static String validateTmpReader(String rdid, String rdpasswd, boolean isValidate, String contentType, HttpSession session)
	{
		String validateMessage = "读者验证成功！";
		// An empty rdid is reported before an empty password, and either forces isValidate false
		// so no lookup happens. A caller passing isValidate false also skips the lookup, and the
		// reply then carries false.
		if (rdid.length() == 0)
		{
			isValidate = false;
			validateMessage = "读者证号不能为空！";
		}
		else if (rdpasswd.length() == 0)
		{
			isValidate = false;
			validateMessage = "读者密码不能为空！";
		}
		if (isValidate)
		{
			try
			{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String password = StringUtil.getEmptyStringIfNull(readerBean.getRdpasswd());
				// The check passes if the input is either the MD5 of the stored password or the
				// stored value itself, so clients may send the hash or the plain text.
				if (!rdpasswd.equals(MD5.MD5Encode(password)) && !rdpasswd.equals(password))
				{
					isValidate = false;
					validateMessage = "帐号和密码不匹配！";
				}
				else if (readerBean.getActionState() == 0)
				{
					isValidate = false;
					validateMessage = "帐号状态未审核，不允许登录！";
				}
				else
				{
					readerBean.setUserFlag(0);
					session.setAttribute("SessionReaderBean", readerBean);
					session.setAttribute("loginValidateTimes", String.valueOf(0));
				}
			}
			catch (ObjectNotFoundException ex)
			{
				isValidate = false;
				validateMessage = "找不到帐号：" + rdid + "的读者记录！";
			}
			catch (Exception ex)
			{
				isValidate = false;
				validateMessage = "异常：" + CommonUtil.changeExceptionMessage(ex.toString());
			}
		}
		// Any contentType other than "json" yields XML. The message is escaped with changeXMLChar
		// because it can contain the submitted rdid or exception text.
		if ("json".equals(contentType))
		{
			JSONObject json = new JSONObject();
			json.put("validate", isValidate);
			json.put("message", validateMessage);
			return json.toString();
		}
		return "<?xml version=\"1.0\" ?>\n<validate>\n<result>" + isValidate + "</result>\n<message>" + StringUtil.changeXMLChar(validateMessage) + "</message>\n</validate>\n";
	}

	/**找回证号：按身份证号和姓名查找读者，把证号发送到读者手机
	*/
	public static String getRdid(String identity, String rdname, String createIp)
	{
		ReaderBean readerBean = null;
		try
		{
			// Any exception from the reader table falls back to the temporary table. A failure
			// there leaves readerBean null and ends in the mismatch message.
			readerBean = DAOFactory.getReaderDAO().getBeanByRdcertify(identity);
		}
		catch (Exception ex)
		{
			try
			{
				readerBean = DAOFactory.getReaderDAO().getTmpReaderBeanByRdcertify(identity);
			}
			catch (Exception ex1)
			{}
		}
		// The name must equal the stored name exactly, with no trimming or case folding.
		if (readerBean == null || !rdname.equals(readerBean.getRdname()))
		{
			return "身份证号和姓名不匹配，找不到读者记录！";
		}
		return sendReaderSms(readerBean, "您的读者证号为：" + readerBean.getRdid() + "。", "证号");
	}

	/**找回密码：证号和姓名相符时，把密码发送到读者手机
	*/
	public static String getReturnPassword(String rdid, String rdname, String createIp)
	{
		ReaderBean readerBean = getAnyReaderBean(rdid);
		if (readerBean == null || !rdname.equals(readerBean.getRdname()))
		{
			return "证号和姓名不匹配，找不到读者记录！";
		}
		return sendReaderSms(readerBean, "您的读者证密码为：" + StringUtil.getEmptyStringIfNull(readerBean.getRdpasswd()) + "。", "密码");
	}

	/**重置密码：证号和姓名相符时，生成6位数字新密码，保存后发送到读者手机
	*/
	public static String getResetPassword(String rdid, String rdname, String createIp)
	{
		ReaderBean readerBean = getAnyReaderBean(rdid);
		if (readerBean == null || !rdname.equals(readerBean.getRdname()))
		{
			return "证号和姓名不匹配，找不到读者记录！";
		}
		// 100000 + nextInt(900000) spans 100000 to 999999, so the password always has six digits
		// with no leading zero.
		String newPassword = String.valueOf(100000 + RANDOM.nextInt(900000));
		try
		{
			// The count decides which table to write: a row in the reader table gets changeRdPw,
			// otherwise the temporary-reader DAO is updated. Single quotes in rdid are doubled so
			// the value stays one SQL literal; for example, O'K becomes 'O''K'.
			if (DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit("rdid = '" + rdid.replace("'", "''") + "'") != 0)
			{
				DAOFactory.getReaderDAO().changeRdPw(rdid, newPassword);
			}
			else
			{
				DAOFactory.getTmpReaderDAO().updatePassword(rdid, newPassword);
			}
		}
		catch (Exception ex)
		{
			return "重置密码失败：" + ex;
		}
		// The new password is saved before the SMS is tried, so a send failure still leaves it in
		// effect.
		return sendReaderSms(readerBean, "您的读者证密码已重置为：" + newPassword + "。", "新密码");
	}

	// 按读者所属馆的短信设置发送短信并记录
	private static String sendReaderSms(ReaderBean readerBean, String content, String name)
	{
		// The SMS goes to rdloginid, which must pass isMobileNumber; rdphone is not used.
		String mobile = StringUtil.getEmptyStringIfNull(readerBean.getRdloginid()).trim();
		if (!StringUtil.isMobileNumber(mobile))
		{
			return "读者没有登记手机号码，无法发送" + name + "！";
		}
		String libcode = StringUtil.getEmptyStringIfNull(readerBean.getRdlib());
		// state stays 0 unless the gateway returns 1, and the send is logged with that state. Any
		// exception is swallowed, so the reply depends only on whether the gateway returned 1
		// before the failure.
		int state = 0;
		try
		{
			ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
			if (SmsUtil.sendJMSms(StringUtil.getEmptyStringIfNull(actionConfigBean.getSmsServerUrl()).trim(), StringUtil.getEmptyStringIfNull(actionConfigBean.getSmsUser()).trim(),
					StringUtil.getEmptyStringIfNull(actionConfigBean.getSmsPassword()).trim(), mobile, content, "", "") == 1)
			{
				state = 1;
			}
			DAOFactory.getActionEticketDAO().createActionSendSms(libcode, readerBean.getRdid(), mobile, content, state, "SYSTEM", DateUtil.getCurrentCNTimestamp());
		}
		catch (Exception ex)
		{}
		if (state == 0)
		{
			return "短信发送失败，请稍候再试！";
		}
		// Masks the middle four digits; for example, 13800001234 becomes 138****1234.
		return name + "已经发送到手机：" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "，请查收。";
	}

	/**南沙馆（nslib）：用明文密码验证并同步读者
	*/
	public static String syncNslibReader(String rdid, String password)
	{
		// The remote side receives the MD5 of the password, while saveReader stores the plain
		// password locally.
		return syncOtherSystemReader(NetOfficeConfig.getOtherSystemSyncUrl(), "rdid=" + encode(rdid) + "&password=" + encode(MD5.MD5Encode(password)), rdid, password);
	}

	/**南沙馆（nslib）：密码已MD5加密，本地保存其他系统返回的密码
	*/
	public static String syncNslibReaderMD5(String rdid, String password)
	{
		// password is already a hash and is sent as is. Passing null makes saveReader keep the
		// reply's rdpasswd or the existing one.
		return syncOtherSystemReader(NetOfficeConfig.getOtherSystemSyncUrl(), "rdid=" + encode(rdid) + "&password=" + encode(password), rdid, null);
	}

	/**南沙馆（nslib）新登录页：密码已MD5加密
	*/
	public static String syncNslibReaderMD5_NEW(String rdid, String password)
	{
		return syncNslibReaderMD5(rdid, password);
	}

	/**南沙馆（nslib）：按证号同步读者（不验证密码）
	*/
	public static String syncNslibByRdid(String rdid)
	{
		// No password parameter is sent, and the local password comes from the reply or the old
		// record.
		return syncOtherSystemReader(NetOfficeConfig.getOtherSystemSyncUrl(), "rdid=" + encode(rdid), rdid, null);
	}

	/**gwlib：验证并同步读者
	*/
	public static String syncGwLibReader(String rdid, String password)
	{
		return syncOtherSystemReader(NetOfficeConfig.getOtherSystemSyncUrl(), "rdid=" + encode(rdid) + "&password=" + encode(MD5.MD5Encode(password)), rdid, password);
	}

	/**cqstlib：验证并同步读者
	*/
	public static String syncCqstLibReader(String rdid, String password)
	{
		return syncOtherSystemReader(NetOfficeConfig.getOtherSystemSyncUrl(), "rdid=" + encode(rdid) + "&password=" + encode(MD5.MD5Encode(password)), rdid, password);
	}

	/**单点登录服务器：验证并同步读者
	*/
	public static String syncSsoReader(String rdid, String password)
	{
		// Adds appcode, key and libcode from configuration ahead of the reader's credentials.
		String params = "appcode=" + encode(NetOfficeConfig.getSsoAppcode()) + "&key=" + encode(NetOfficeConfig.getSsoKey())
				+ "&libcode=" + encode(NetOfficeConfig.getSsoLibcode()) + "&rdid=" + encode(rdid) + "&password=" + encode(MD5.MD5Encode(password));
		return syncOtherSystemReader(NetOfficeConfig.getSsoServerUrl(), params, rdid, password);
	}

	/**积分系统（interlibScore，同类平台）：按 /web/syncApi 接口验证并同步读者
	*/
	public static String syncInterlibServerReader(String rdid, String password, String libcodes, String syncUrl)
	{
		// /web/syncApi is appended to syncUrl, and the password is sent as rdpasswd rather than as
		// password.
		return syncOtherSystemReader(syncUrl + "/web/syncApi", getSyncApiParams(libcodes, rdid) + "&rdpasswd=" + encode(MD5.MD5Encode(password)), rdid, password);
	}

	/**积分系统（interlibScore）：按证号同步读者（不验证密码）
	*/
	public static String syncInterlibServerReaderNoPassword(String syncUrl, String libcode, String rdid)
	{
		return syncOtherSystemReader(syncUrl + "/web/syncApi", getSyncApiParams(libcode, rdid), rdid, null);
	}

	private static String getSyncApiParams(String libcode, String rdid)
	{
		// The SMS user and password from configuration serve as the credentials for the getReader
		// command.
		return "cmd=getReader&user=" + encode(NetOfficeConfig.getSmsUser()) + "&password=" + encode(NetOfficeConfig.getSmsPassword())
				+ "&libcode=" + encode(libcode) + "&rdid=" + encode(rdid);
	}

	/**OPAC权限系统（opac）：通过OPAC认证Web服务登录并取读者信息后同步
	*/
	public static String syncInterlibReader(String opacUrl, String rdid, String password)
	{
		if (opacUrl == null || opacUrl.trim().length() == 0)
		{
			return "没有配置OPAC接口地址！";
		}
		try
		{
			AuthTestWebserviceProxy proxy = new AuthTestWebserviceProxy(opacUrl.trim());
			// A null or empty login map counts as wrong credentials. Otherwise login fields and
			// reader info are merged, with reader info overwriting same-named keys.
			Map loginMap = proxy.login(rdid, password);
			if (loginMap == null || loginMap.isEmpty())
			{
				return "读者证号或密码有误！";
			}
			Map readerMap = new HashMap();
			putAll(readerMap, loginMap);
			putAll(readerMap, proxy.getReaderInfo(rdid));
			// The given rdid and password, not values from OPAC, key the local record and become
			// its password.
			return saveReader(readerMap, rdid, password);
		}
		catch (Exception ex)
		{
			return "同步读者异常：" + ex;
		}
	}

	private static void putAll(Map readerMap, Map map)
	{
		// Keys are lowercased and values stored as strings, and null keys or values are skipped.
		// Later calls overwrite earlier ones, which is how nested data fields win over top-level
		// ones.
		if (map == null)
		{
			return;
		}
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			if (entry.getKey() != null && entry.getValue() != null)
			{
				readerMap.put(entry.getKey().toString().toLowerCase(), entry.getValue().toString());
			}
		}
	}

	/**中台（zt_open_api）：取token后登录并同步读者
	*/
	public static String syncZhongTaiReader(String rdid, String password)
	{
		try
		{
			JSONObject loginJson = new JSONObject();
			loginJson.put("username", rdid);
			loginJson.put("password", MD5.MD5Encode(password));
			// A fresh token is requested on every sync. getZtToken throws if its reply lacks
			// data.token, and the catch turns that into an error message.
			JSONObject data = getZtData("/user/login", getZtToken(), loginJson);
			if (data == null)
			{
				return "读者证号或密码有误！";
			}
			ReaderBean readerBean = getZtReaderBean(data);
			// Only these fields are mapped; the branch and the start and end dates come from
			// saveReader's defaults.
			Map readerMap = new HashMap();
			readerMap.put("rdname", readerBean.getRdname());
			readerMap.put("rdloginid", readerBean.getRdloginid());
			readerMap.put("rdcertify", readerBean.getRdcertify());
			readerMap.put("rdsex", String.valueOf(readerBean.getRdsex()));
			if (readerBean.getBirthday() != null)
			{
				readerMap.put("rdborndate", DateUtil.formatTime(readerBean.getBirthday()));
			}
			readerMap.put("rdunit", readerBean.getRdunit());
			return saveReader(readerMap, rdid, password);
		}
		catch (Exception ex)
		{
			return "同步读者异常：" + ex;
		}
	}

	/**单点登录用户（clientToken、sessionId）在中台的读者信息，证号为手机号；取不到返回null
	*/
	public static ReaderBean getZTSSOReaderBean(String clientToken, String sessionId)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("sessionId", sessionId);
			JSONObject data = getZtData("/user/getUserInfo", clientToken, json);
			// Any failure is printed to standard output and becomes null, the same as a non-200
			// reply.
			return (data == null) ? null : getZtReaderBean(data);
		}
		catch (Exception ex)
		{
			System.out.println("getZTSSOReaderBean exception:" + ex);
			return null;
		}
	}

	private static String getZtToken()
	{
		String url = NetOfficeConfig.getZtOpenApiUrl() + "/getToken?appId=" + encode(NetOfficeConfig.getZtOpenApiAppid()) + "&secret=" + encode(NetOfficeConfig.getZtOpenApiSecret());
		return JSONObject.fromObject(HttpClientUtil.doGet(url)).getJSONObject("data").getString("token");
	}

	// 中台接口：code为200时返回data，否则返回null
	private static JSONObject getZtData(String path, String token, JSONObject json)
	{
		JSONObject result = JSONObject.fromObject(ZThttpClient.connectToWeb(NetOfficeConfig.getZtOpenApiUrl() + path, "POST", token, json.toString()));
		// code is read as text, so both numeric 200 and "200" pass. A success without a data
		// object is also treated as failure.
		if (!"200".equals(result.optString("code")) || !(result.opt("data") instanceof JSONObject))
		{
			return null;
		}
		return result.getJSONObject("data");
	}

	// 中台用户字段（与 ZTTmpReaderUtil 同步读者时的字段一致）转为读者
	private static ReaderBean getZtReaderBean(JSONObject data)
	{
		ReaderBean readerBean = new ReaderBean();
		readerBean.setRdid(data.optString("mobilePhone"));
		readerBean.setRdloginid(data.optString("mobilePhone"));
		readerBean.setRdname(data.optString("realName"));
		readerBean.setRdcertify(data.optString("idCard"));
		readerBean.setRdsex(data.optInt("gender"));
		readerBean.setRdunit(data.optString("workUnit"));
		String birthdate = data.optString("birthdate");
		// Only the first ten characters, the date part, are used with midnight appended; a shorter
		// or missing birthdate leaves the birthday unset.
		if (birthdate.length() >= 10)
		{
			readerBean.setBirthday(DateUtil.changeTimestamp(birthdate.substring(0, 10) + " 00:00:00"));
		}
		return readerBean;
	}

	private static String encode(String value)
	{
		try
		{
			// Null becomes an empty value, and an encoding failure also yields empty rather than
			// stopping the request.
			return URLEncoder.encode(StringUtil.getEmptyStringIfNull(value), "UTF-8");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	// 请求其他系统的读者接口（GET url?params），读者信息保存到本地读者表；password为本地保存的明文密码，为null时取其他系统返回的密码
	private static String syncOtherSystemReader(String syncUrl, String params, String rdid, String password)
	{
		syncUrl = StringUtil.getEmptyStringIfNull(syncUrl).trim();
		if (syncUrl.length() == 0)
		{
			return "没有配置其他系统接口地址！";
		}
		try
		{
			// A URL without '?' gets '?' before params, while one that already has a query gets
			// '&' so its parameters are kept.
			String reply = HttpClientUtil.getHttpContent(syncUrl + (syncUrl.indexOf('?') < 0 ? "?" : "&") + params);
			Map readerMap = parseReply(StringUtil.getEmptyStringIfNull(reply).trim());
			String replyRdid = StringUtil.getEmptyStringIfNull((String)readerMap.get("rdid")).trim();
			// The reply counts as a reader only with a non-empty rdid and, if a state field is
			// present, state exactly "1". Otherwise its message, or a generic not-found text, is
			// returned.
			if (replyRdid.length() == 0 || (readerMap.containsKey("state") && !"1".equals(readerMap.get("state"))))
			{
				String message = (String)readerMap.get("message");
				return (message == null || message.length() == 0) ? "其他系统找不到读者：" + rdid : message;
			}
			return saveReader(readerMap, rdid, password);
		}
		catch (Exception ex)
		{
			return "同步读者异常：" + ex;
		}
	}

	// 回复的字段表（字段名小写）：XML取根元素（或其下reader元素）的子元素，JSON取对象（或其data对象）的值
	private static Map parseReply(String reply) throws Exception
	{
		Map readerMap = new HashMap();
		// A reply starting with neither '<' nor '{' gives an empty map, which the caller reports
		// as not found.
		if (reply.startsWith("<"))
		{
			SAXBuilder sb = new SAXBuilder();
			// External entities and external DTD loading are turned off, so parsing uses only the
			// reply text.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element root = sb.build(new InputSource(new StringReader(reply))).getRootElement();
			addElements(readerMap, root);
			// Children of a reader element are added after the root's, replacing root children
			// with the same name.
			if (root.getChild("reader") != null)
			{
				addElements(readerMap, root.getChild("reader"));
			}
		}
		else if (reply.startsWith("{"))
		{
			JSONObject json = JSONObject.fromObject(reply);
			putAll(readerMap, json);
			if (json.opt("data") instanceof JSONObject)
			{
				putAll(readerMap, json.getJSONObject("data"));
			}
		}
		return readerMap;
	}

	private static void addElements(Map readerMap, Element element)
	{
		List children = element.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Element child = (Element)children.get(i);
			readerMap.put(child.getName().toLowerCase(), child.getTextTrim());
		}
	}

	private static String getValue(Map readerMap, String name)
	{
		Object value = readerMap.get(name);
		return (value == null) ? "" : value.toString().trim();
	}

	private static int getIntValue(Map readerMap, String name, int defaultValue)
	{
		try
		{
			// An empty or non-numeric value yields defaultValue.
			return Integer.parseInt(getValue(readerMap, name));
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	private static Timestamp getTimeValue(Map readerMap, String name)
	{
		String value = getValue(readerMap, name);
		// A ten-character yyyy-MM-dd value gets " 00:00:00" appended; an empty or unparsable value
		// gives null.
		if (value.length() == 10)
		{
			value += " 00:00:00";
		}
		try
		{
			return (value.length() == 0) ? null : DateUtil.changeTimestamp(value);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	// 保存其他系统的读者：已有则更新，否则新增。密码为null时沿用回复中的或原有的密码
	private static String saveReader(Map readerMap, String rdid, String password) throws Exception
	{
		ReaderBean oldBean = null;
		try
		{
			// Only ObjectNotFoundException means a new reader; any other lookup error propagates
			// to the caller's catch.
			oldBean = DAOFactory.getReaderDAO().getBean(rdid);
		}
		catch (ObjectNotFoundException ex)
		{}
		if (password == null)
		{
			// When no password was given, the reply's rdpasswd is used first, then the existing
			// password, else empty.
			password = getValue(readerMap, "rdpasswd");
			if (password.length() == 0 && oldBean != null)
			{
				password = StringUtil.getEmptyStringIfNull(oldBean.getRdpasswd());
			}
		}
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String rdlib = getValue(readerMap, "rdlib");
		if (rdlib.length() == 0)
		{
			// rdlib falls back to the existing reader's branch, then to the configured library ID,
			// and is used only when creating.
			rdlib = (oldBean != null) ? StringUtil.getEmptyStringIfNull(oldBean.getRdlib()) : NetOfficeConfig.getLibraryId();
		}
		Timestamp startDate = getTimeValue(readerMap, "rdstartdate");
		Timestamp endDate = getTimeValue(readerMap, "rdenddate");
		if (oldBean != null)
		{
			// Updating keeps sex, cfstate, start and end dates from the old record when the reply
			// lacks them, and always keeps rdintime. Other text fields missing from the reply are
			// written as empty strings.
			DAOFactory.getReaderDAO().updateOtherSystemReader(rdid, getValue(readerMap, "rdname"), password, getIntValue(readerMap, "rdsex", oldBean.getRdsex()),
					getValue(readerMap, "rdcertify"), getTimeValue(readerMap, "rdborndate"), getValue(readerMap, "rdaddress"), getValue(readerMap, "rdloginid"),
					getValue(readerMap, "rdphone"), getValue(readerMap, "rdemail"), getValue(readerMap, "rdunit"), getIntValue(readerMap, "rdcfstate", oldBean.getRdcfstate()),
					getValue(readerMap, "rdtype"), startDate != null ? startDate : oldBean.getRdstartdate(), endDate != null ? endDate : oldBean.getRdenddate(), oldBean.getRdintime());
			return "同步更新读者成功：" + rdid;
		}
		// A new reader defaults to sex 0, score 0, cfstate 1, start date now and no end date, with
		// now as its intime.
		DAOFactory.getReaderDAO().createReader(rdid, getValue(readerMap, "rdname"), password, getIntValue(readerMap, "rdsex", 0), getValue(readerMap, "rdcertify"),
				getTimeValue(readerMap, "rdborndate"), rdlib, getValue(readerMap, "rdaddress"), getValue(readerMap, "rdloginid"), getValue(readerMap, "rdphone"),
				getValue(readerMap, "rdemail"), getValue(readerMap, "rdunit"), getIntValue(readerMap, "rdscore", 0), getIntValue(readerMap, "rdcfstate", 1),
				getValue(readerMap, "rdtype"), startDate != null ? startDate : now, endDate, now);
		return "同步新增读者成功：" + rdid;
	}
}
