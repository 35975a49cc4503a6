/*
 * Looks up per-library configuration values and gets credentials for the WeChat-related services.
 * Most methods fetch an ActionConfigBean for a library code, either through DAOFactory or through
 * the ConfigCache singleton, and read one field. They swallow every exception, so callers always
 * get a default (0, "", true or null) instead of an error. The name-based getters map a string key
 * onto a getter through long if chains. When no library code is given, they take the first entry
 * of NetOfficeConfig's ';'-separated list, or else the first library in the cached
 * ActionLibcodeConfigBean collection. The token helpers use those getters to read endpoint URLs,
 * then call JsonUtil or HttpsUtil and hand back the remote result as a plain string.
 */
package com.telrivo.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionLibcodeConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no state of its own; every method is static and reads from DAOFactory, ConfigCache or
 * NetOfficeConfig, so calls can be made in any order.
 */
public class ConfigUtil
{
	/**查询临时读者初始积分
	*/
	public static int getTmpReaderInitScore(String libcode)
	{
		// Returned unchanged when the lookup fails, including when no PIntegralBean exists for the
		// code: the dereference below then throws and the catch leaves this at 0.
		int tmpReadInitScore=0;
		try
		{
			// Reads through DAOFactory's integral DAO on every call rather than through
			// ConfigCache, which the name-based getters further down use.
			PIntegralBean pIntegralBean=DAOFactory.getPIntegralDAO().getByLibcode(libcode);
			tmpReadInitScore=pIntegralBean.getOriginalScores();
		}
		catch(Exception ex)
		{}
		return tmpReadInitScore;
	}
	
	/**查询配置参数是否补办读者证
	*/
	public static int getIsSupplementCard(String libcode)
	{
		// 0 is also the result when the bean is missing or the lookup throws, so a caller cannot
		// tell an unset flag from a failed lookup.
		int isSupplementCard=0;
		try
		{
			// The same DAOFactory.getPLibcode() lookup is repeated, one fetch per call, by each of
			// the single-field methods down to getActionConfigBean.
			ActionConfigBean actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
			isSupplementCard=actionConfigBean.getIsSupplementCard();
		}
		catch(Exception ex)
		{}
		return isSupplementCard;
	}
	
	/**查询配置参数isGroupAction
	*/
	public static int getIsGroupAction(String libcode)
	{
		// Same fallback to 0 as getIsSupplementCard. The one-argument getConfigNumberByName also
		// answers "isGroupAction", but from ConfigCache rather than from this DAO call.
		int isGroupAction=0;
		try
		{
			ActionConfigBean actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
			isGroupAction=actionConfigBean.getIsGroupAction();
		}
		catch(Exception ex)
		{}
		return isGroupAction;
	}
	
	/**查询配置参数是否登录状态
	*/
	public static int getIsLoginState(String libcode)
	{
		// The raw int flag is passed through with no range check, so what non-zero values mean is
		// left to the caller.
		int isLoginState=0;
		try
		{
			ActionConfigBean actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
			isLoginState=actionConfigBean.getIsLoginState();
		}
		catch(Exception ex)
		{}
		return isLoginState;
	}
	
	/**检查ip访问权限，未配置特殊ip时允许访问
	*/
	public static boolean checkIpPermitHandler(String libcode,String ip)
	{
		// Starts as permitted, and only the not-found branch below turns it false. An empty list,
		// a missing bean or any exception therefore all leave access allowed.
		boolean isPermit=true;
		try
		{
			ActionConfigBean actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
			String specialIpPermit=actionConfigBean.getSpecialIpPermit();
			// A null list is treated like an empty one, which means no restriction.
			if(specialIpPermit==null)
			{
				specialIpPermit="";
			}
			specialIpPermit=specialIpPermit.trim();
			// A list that is blank after trimming means no IP restriction is configured, so the
			// method returns true before any splitting.
			if(specialIpPermit.length()==0)
			{
				return isPermit;
			}
			// Entries are ';'-separated, and each one from StringUtil.getStringArray is compared
			// to ip with exact equals. With a two-entry list, only those two strings are let
			// through; there is no prefix, range or mask matching, and a null ip never matches.
			String[] ipPermitArray=StringUtil.getStringArray(specialIpPermit,";");
			String ipPermit="";
			boolean isFind=false;
			for(int i=0;i<ipPermitArray.length;i++)
			{
				// The loop stops at the first match, so a duplicate entry in the list makes no
				// difference.
				ipPermit=ipPermitArray[i];
				if(ipPermit.equals(ip))
				{
					isFind=true;
					break;
				}
			}
			// Reached only with a non-empty list, and not finding ip is the only path that returns
			// false.
			if(!isFind)
			{
				isPermit=false;
			}
		}
		catch(Exception ex)
		{}
		return isPermit;
	}
	
	//查找特殊ip权限
	public static String getSpecialIpPermit(String libcode)
	{
		// Unlike checkIpPermitHandler, this hands back the raw trimmed list for the caller to
		// split. It is "" for a null or blank value, a missing bean or any failure.
		String specialIpPermit="";
		try
		{
			ActionConfigBean actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
			specialIpPermit=actionConfigBean.getSpecialIpPermit();
			if(specialIpPermit==null)
			{
				specialIpPermit="";
			}
			specialIpPermit=specialIpPermit.trim();
		}
		catch(Exception ex)
		{}
		return specialIpPermit;
	}
	
	//查找当前配置参数表
	public static ActionConfigBean getActionConfigBean(String libcode)
	{
		// Stays null on any failure, so callers must check before dereferencing the result.
		ActionConfigBean actionConfigBean=null;
		try
		{
			actionConfigBean=DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
		}
		catch(Exception ex)
		{}
		return actionConfigBean;
	}
	
	//按名称取得整数配置参数
	public static int getConfigNumberByName(String name)
	{
		// Despite its name, this holds whichever integer setting is requested. It stays 0 when the
		// name is unknown, no library can be found or anything throws.
		int tmpReadInitScore=0;
		// getLibraryCodes must not return null here, because the trim runs before the try and is
		// not covered by the catch below.
		String libraryCodes=NetOfficeConfig.getLibraryCodes();
		libraryCodes=libraryCodes.trim();
		try
		{
			String[] libcodeArray=StringUtil.getStringArray(libraryCodes,";");
			String libcode="";
			// Only the first listed code is ever used. An empty configured string leaves libcode
			// "" and sends control to the collection fallback in the else branch.
			if(libraryCodes.length()!=0&&libcodeArray.length>0)
			{
				libcode=libcodeArray[0];
				if(libcode==null)
				{
					libcode="";
				}
				libcode=libcode.trim();
			}
			if(libcode.length()!=0)
			{
				// Values come from ConfigCache here, not from DAOFactory, so they reflect whatever
				// the cache holds at call time.
				ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
				// Keys are matched case-sensitively with equals, and a null name throws and yields
				// 0. This key set differs from the two-argument overload: it takes isGroupAction
				// and isRefererPermit, but not isIdentity, isSmsNotify and the other keys only
				// that overload serves.
				if(name.equals("isValidateCode"))
				{
					tmpReadInitScore=actionConfigBean.getIsValidateCode();
				}
				else if(name.equals("homePageRows"))
				{
					tmpReadInitScore=actionConfigBean.getHomePageRows();
				}
				else if(name.equals("isScoreDefault"))
				{
					tmpReadInitScore=actionConfigBean.getIsScoreDefault();
				}
				else if(name.equals("isGetPassword"))
				{
					tmpReadInitScore=actionConfigBean.getIsGetPassword();
				}
				else if(name.equals("getPasswordType"))
				{
					tmpReadInitScore=actionConfigBean.getGetPasswordType();
				}
				else if(name.equals("isRegisterRdunit"))
				{
					tmpReadInitScore=actionConfigBean.getIsRegisterRdunit();
				}
				else if(name.equals("isWeixinCategory"))
				{
					tmpReadInitScore=actionConfigBean.getIsWeixinCategory();
				}
				else if(name.equals("isEnterForInterTime"))
				{
					tmpReadInitScore=actionConfigBean.getIsEnterForInterTime();
				}
				else if(name.equals("isNotifyAttendance"))
				{
					tmpReadInitScore=actionConfigBean.getIsNotifyAttendance();
				}
				else if(name.equals("isLoginValidateCode"))
				{
					tmpReadInitScore=actionConfigBean.getIsLoginValidateCode();
				}
				else if(name.equals("loginFailLimitMin"))
				{
					tmpReadInitScore=actionConfigBean.getLoginFailLimitMin();
				}
				else if(name.equals("isWeixinUpload"))
				{
					tmpReadInitScore=actionConfigBean.getIsWeixinUpload();
				}
				else if(name.equals("isRecommedRead"))
				{
					tmpReadInitScore=actionConfigBean.getIsRecommedRead();
				}
				else if(name.equals("isGroupAction"))
				{
					tmpReadInitScore=actionConfigBean.getIsGroupAction();
				}
				else if(name.equals("isJumpAction"))
				{
					tmpReadInitScore=actionConfigBean.getIsJumpAction();
				}
				else if(name.equals("isRefererPermit"))
				{
					tmpReadInitScore=actionConfigBean.getIsRefererPermit();
				}
				else if(name.equals("isVolunteerRecord"))
				{
					tmpReadInitScore=actionConfigBean.getIsVolunteerRecord();
				}
				else if(name.equals("isVolunteerInterest"))
				{
					tmpReadInitScore=actionConfigBean.getIsVolunteerInterest();
				}
				else if(name.equals("isVolunteerGroup"))
				{
					tmpReadInitScore=actionConfigBean.getIsVolunteerGroup();
				}
				else if(name.equals("isVolunteerEnterFor"))
				{
					tmpReadInitScore=actionConfigBean.getIsVolunteerEnterFor();
				}
				else if(name.equals("isVolunteerUnit"))
				{
					tmpReadInitScore=actionConfigBean.getIsVolunteerUnit();
				}
				else if(name.equals("isSignRegister"))
				{
					tmpReadInitScore=actionConfigBean.getIsSignRegister();
				}
				else if(name.equals("isEnterForDeclare"))
				{
					tmpReadInitScore=actionConfigBean.getIsEnterForDeclare();
				}
				else if(name.equals("isWeixinNotifySign"))
				{
					tmpReadInitScore=actionConfigBean.getIsWeixinNotifySign();
				}
				else if(name.equals("isPwdBirthday"))
				{
					tmpReadInitScore=actionConfigBean.getIsPwdBirthday();
				}
				else if(name.equals("isValidateMobile"))
				{
					tmpReadInitScore=actionConfigBean.getIsValidateMobile();
				}
				else if(name.equals("isPwdId6"))
				{
					tmpReadInitScore=actionConfigBean.getIsPwdId6();
				}
				else if(name.equals("isPwdNoChange"))
				{
					tmpReadInitScore=actionConfigBean.getIsPwdNoChange();
				}
			}
			else
			{
				// Fallback used when NetOfficeConfig names no library. Only the first element from
				// the collection's iterator is read, so with several cached libraries the choice
				// follows that collection's iteration order.
				Collection libcodeConfigBeans=ConfigCache.getInstance().getActionLibcodeConfigBeans();
				Iterator libcodeConfigIter=libcodeConfigBeans.iterator();
				if(libcodeConfigIter.hasNext())
				{
					// An empty collection skips this block entirely, leaving the result at 0.
					ActionLibcodeConfigBean libcodeConfigBean=(ActionLibcodeConfigBean)libcodeConfigIter.next();
					libcode=libcodeConfigBean.getLibcode();
					ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
					// This key table duplicates the one above key for key, so adding a setting
					// means editing both chains.
					if(name.equals("isValidateCode"))
					{
						tmpReadInitScore=actionConfigBean.getIsValidateCode();
					}
					else if(name.equals("homePageRows"))
					{
						tmpReadInitScore=actionConfigBean.getHomePageRows();
					}
					else if(name.equals("isScoreDefault"))
					{
						tmpReadInitScore=actionConfigBean.getIsScoreDefault();
					}
					else if(name.equals("isGetPassword"))
					{
						tmpReadInitScore=actionConfigBean.getIsGetPassword();
					}
					else if(name.equals("getPasswordType"))
					{
						tmpReadInitScore=actionConfigBean.getGetPasswordType();
					}
					else if(name.equals("isRegisterRdunit"))
					{
						tmpReadInitScore=actionConfigBean.getIsRegisterRdunit();
					}
					else if(name.equals("isWeixinCategory"))
					{
						tmpReadInitScore=actionConfigBean.getIsWeixinCategory();
					}
					else if(name.equals("isEnterForInterTime"))
					{
						tmpReadInitScore=actionConfigBean.getIsEnterForInterTime();
					}
					else if(name.equals("isNotifyAttendance"))
					{
						tmpReadInitScore=actionConfigBean.getIsNotifyAttendance();
					}
					else if(name.equals("isLoginValidateCode"))
					{
						tmpReadInitScore=actionConfigBean.getIsLoginValidateCode();
					}
					else if(name.equals("loginFailLimitMin"))
					{
						tmpReadInitScore=actionConfigBean.getLoginFailLimitMin();
					}
					else if(name.equals("isWeixinUpload"))
					{
						tmpReadInitScore=actionConfigBean.getIsWeixinUpload();
					}
					else if(name.equals("isRecommedRead"))
					{
						tmpReadInitScore=actionConfigBean.getIsRecommedRead();
					}
					else if(name.equals("isGroupAction"))
					{
						tmpReadInitScore=actionConfigBean.getIsGroupAction();
					}
					else if(name.equals("isJumpAction"))
					{
						tmpReadInitScore=actionConfigBean.getIsJumpAction();
					}
					else if(name.equals("isRefererPermit"))
					{
						tmpReadInitScore=actionConfigBean.getIsRefererPermit();
					}
					else if(name.equals("isVolunteerRecord"))
					{
						tmpReadInitScore=actionConfigBean.getIsVolunteerRecord();
					}
					else if(name.equals("isVolunteerInterest"))
					{
						tmpReadInitScore=actionConfigBean.getIsVolunteerInterest();
					}
					else if(name.equals("isVolunteerGroup"))
					{
						tmpReadInitScore=actionConfigBean.getIsVolunteerGroup();
					}
					else if(name.equals("isVolunteerEnterFor"))
					{
						tmpReadInitScore=actionConfigBean.getIsVolunteerEnterFor();
					}
					else if(name.equals("isVolunteerUnit"))
					{
						tmpReadInitScore=actionConfigBean.getIsVolunteerUnit();
					}
					else if(name.equals("isSignRegister"))
					{
						tmpReadInitScore=actionConfigBean.getIsSignRegister();
					}
					else if(name.equals("isEnterForDeclare"))
					{
						tmpReadInitScore=actionConfigBean.getIsEnterForDeclare();
					}
					else if(name.equals("isWeixinNotifySign"))
					{
						tmpReadInitScore=actionConfigBean.getIsWeixinNotifySign();
					}
					else if(name.equals("isPwdBirthday"))
					{
						tmpReadInitScore=actionConfigBean.getIsPwdBirthday();
					}
					else if(name.equals("isValidateMobile"))
					{
						tmpReadInitScore=actionConfigBean.getIsValidateMobile();
					}
					else if(name.equals("isPwdId6"))
					{
						tmpReadInitScore=actionConfigBean.getIsPwdId6();
					}
					else if(name.equals("isPwdNoChange"))
					{
						tmpReadInitScore=actionConfigBean.getIsPwdNoChange();
					}
				}
			}
		}
		catch(Exception ex)
		{}
		// The int is returned exactly as the bean's getter produced it, with no clamping or
		// default substitution beyond the initial 0.
		return tmpReadInitScore;
	}
	
	/**
	 * Returns a string setting for the default library, chosen the same way as in
	 * getConfigNumberByName(name). The result is never null and always trimmed; it is "" when the
	 * name is unknown, no library is found or the lookup throws.
	 */
	public static String getConfigValueByName(String name)
	{
		String configValue="";
		// As in the integer variant, getLibraryCodes must not yield null, since this trim sits
		// outside the try.
		String libraryCodes=NetOfficeConfig.getLibraryCodes();
		libraryCodes=libraryCodes.trim();
		try
		{
			String[] libcodeArray=StringUtil.getStringArray(libraryCodes,";");
			String libcode="";
			// Unlike the integer variant, only the array length is checked. Either way, an empty
			// or blank first entry leaves libcode "" and the collection fallback takes over.
			if(libcodeArray.length>0)
			{
				libcode=libcodeArray[0];
				if(libcode==null)
				{
					libcode="";
				}
				libcode=libcode.trim();
			}
			if(libcode.length()!=0)
			{
				ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
				// These are independent ifs rather than else-if, so every comparison runs, but the
				// keys are distinct and at most one assigns. This set serves recommedReadUrl,
				// libraryName, weixinName and refererPermitUrl. shopApiUrl, shopApiUnitcode,
				// actionLoginLimitIp and domainName are not served here and yield "".
				if(name.equals("opacBookUrl"))
				{
					configValue=actionConfigBean.getOpacBookUrl();
				}
				if(name.equals("homeSortName"))
				{
					configValue=actionConfigBean.getHomeSortName();
				}
				if(name.equals("dateSignStartTime"))
				{
					configValue=actionConfigBean.getDateSignStartTime();
				}
				if(name.equals("dateSignEndTime"))
				{
					configValue=actionConfigBean.getDateSignEndTime();
				}
				if(name.equals("presentSortName"))
				{
					configValue=actionConfigBean.getPresentSortName();
				}
				if(name.equals("weixinRegisterUrl"))
				{
					configValue=actionConfigBean.getWeixinRegisterUrl();
				}
				if(name.equals("webRegisterUrl"))
				{
					configValue=actionConfigBean.getWebRegisterUrl();
				}
				if(name.equals("weixinAppid"))
				{
					configValue=actionConfigBean.getWeixinAppid();
				}
				if(name.equals("weixinTicketUrl"))
				{
					configValue=actionConfigBean.getWeixinTicketUrl();
				}
				if(name.equals("weixinUploadUrl"))
				{
					configValue=actionConfigBean.getWeixinUploadUrl();
				}
				if(name.equals("weixinGetTokenUrl"))
				{
					configValue=actionConfigBean.getWeixinGetTokenUrl();
				}
				if(name.equals("weixinEncode"))
				{
					configValue=actionConfigBean.getWeixinEncode();
				}
				if(name.equals("recommedReadUrl"))
				{
					configValue=actionConfigBean.getRecommedReadUrl();
				}
				if(name.equals("libraryName"))
				{
					configValue=actionConfigBean.getLibraryName();
				}
				if(name.equals("weixinName"))
				{
					configValue=actionConfigBean.getWeixinName();
				}
				if(name.equals("refererPermitUrl"))
				{
					configValue=actionConfigBean.getRefererPermitUrl();
				}
				if(name.equals("dataFilterReaderUrl"))
				{
					configValue=actionConfigBean.getDataFilterReaderUrl();
				}
				if(name.equals("dataRecommendUrl"))
				{
					configValue=actionConfigBean.getDataRecommendUrl();
				}
				if(name.equals("dataActRecommendUrl"))
				{
					configValue=actionConfigBean.getDataActRecommendUrl();
				}
				if(name.equals("dataGlc"))
				{
					configValue=actionConfigBean.getDataGlc();
				}
				if(name.equals("dataLibraryCode"))
				{
					configValue=actionConfigBean.getDataLibraryCode();
				}
				if(name.equals("weixinLoginUrl"))
				{
					configValue=actionConfigBean.getWeixinLoginUrl();
				}
				if(name.equals("weixinLoginToken"))
				{
					configValue=actionConfigBean.getWeixinLoginToken();
				}
				if(name.equals("weixinSendMessageUrl"))
				{
					configValue=actionConfigBean.getWeixinSendMessageUrl();
				}
				if(name.equals("weixinSendTpId"))
				{
					configValue=actionConfigBean.getWeixinSendTpId();
				}
				if(name.equals("showCoversUrl"))
				{
					configValue=actionConfigBean.getShowCoversUrl();
				}
				if(name.equals("recommendSpecialUrl"))
				{
					configValue=actionConfigBean.getRecommendSpecialUrl();
				}
				if(name.equals("volunteerRules"))
				{
					configValue=actionConfigBean.getVolunteerRules();
				}
				if(name.equals("enterForDeclare"))
				{
					configValue=actionConfigBean.getEnterForDeclare();
				}
				if(name.equals("weixinCancelTpId"))
				{
					configValue=actionConfigBean.getWeixinCancelTpId();
				}
				if(name.equals("notifyMsg"))
				{
					configValue=actionConfigBean.getNotifyMsg();
				}
			}
			else{
				// Used only when no code came from NetOfficeConfig: the first library in the
				// cached collection stands in as the default.
				Collection libcodeConfigBeans=ConfigCache.getInstance().getActionLibcodeConfigBeans();
				Iterator libcodeConfigIter=libcodeConfigBeans.iterator();
				if(libcodeConfigIter.hasNext())
				{
					ActionLibcodeConfigBean libcodeConfigBean=(ActionLibcodeConfigBean)libcodeConfigIter.next();
					libcode=libcodeConfigBean.getLibcode();
					ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
					// Mirrors the key table of the branch above, so a new key must be added to
					// both.
					if(name.equals("opacBookUrl"))
					{
						configValue=actionConfigBean.getOpacBookUrl();
					}
					if(name.equals("homeSortName"))
					{
						configValue=actionConfigBean.getHomeSortName();
					}
					if(name.equals("dateSignStartTime"))
					{
						configValue=actionConfigBean.getDateSignStartTime();
					}
					if(name.equals("dateSignEndTime"))
					{
						configValue=actionConfigBean.getDateSignEndTime();
					}
					if(name.equals("presentSortName"))
					{
						configValue=actionConfigBean.getPresentSortName();
					}
					if(name.equals("weixinRegisterUrl"))
					{
						configValue=actionConfigBean.getWeixinRegisterUrl();
					}
					if(name.equals("webRegisterUrl"))
					{
						configValue=actionConfigBean.getWebRegisterUrl();
					}
					if(name.equals("weixinAppid"))
					{
						configValue=actionConfigBean.getWeixinAppid();
					}
					if(name.equals("weixinTicketUrl"))
					{
						configValue=actionConfigBean.getWeixinTicketUrl();
					}
					if(name.equals("weixinUploadUrl"))
					{
						configValue=actionConfigBean.getWeixinUploadUrl();
					}
					if(name.equals("weixinGetTokenUrl"))
					{
						configValue=actionConfigBean.getWeixinGetTokenUrl();
					}
					if(name.equals("weixinEncode"))
					{
						configValue=actionConfigBean.getWeixinEncode();
					}
					if(name.equals("recommedReadUrl"))
					{
						configValue=actionConfigBean.getRecommedReadUrl();
					}
					if(name.equals("libraryName"))
					{
						configValue=actionConfigBean.getLibraryName();
					}
					if(name.equals("weixinName"))
					{
						configValue=actionConfigBean.getWeixinName();
					}
					if(name.equals("refererPermitUrl"))
					{
						configValue=actionConfigBean.getRefererPermitUrl();
					}
					if(name.equals("dataFilterReaderUrl"))
					{
						configValue=actionConfigBean.getDataFilterReaderUrl();
					}
					if(name.equals("dataRecommendUrl"))
					{
						configValue=actionConfigBean.getDataRecommendUrl();
					}
					if(name.equals("dataActRecommendUrl"))
					{
						configValue=actionConfigBean.getDataActRecommendUrl();
					}
					if(name.equals("dataGlc"))
					{
						configValue=actionConfigBean.getDataGlc();
					}
					if(name.equals("dataLibraryCode"))
					{
						configValue=actionConfigBean.getDataLibraryCode();
					}
					if(name.equals("weixinLoginUrl"))
					{
						configValue=actionConfigBean.getWeixinLoginUrl();
					}
					if(name.equals("weixinLoginToken"))
					{
						configValue=actionConfigBean.getWeixinLoginToken();
					}
					if(name.equals("weixinSendMessageUrl"))
					{
						configValue=actionConfigBean.getWeixinSendMessageUrl();
					}
					if(name.equals("weixinSendTpId"))
					{
						configValue=actionConfigBean.getWeixinSendTpId();
					}
					if(name.equals("showCoversUrl"))
					{
						configValue=actionConfigBean.getShowCoversUrl();
					}
					if(name.equals("recommendSpecialUrl"))
					{
						configValue=actionConfigBean.getRecommendSpecialUrl();
					}
					if(name.equals("volunteerRules"))
					{
						configValue=actionConfigBean.getVolunteerRules();
					}
					if(name.equals("enterForDeclare"))
					{
						configValue=actionConfigBean.getEnterForDeclare();
					}
					if(name.equals("weixinCancelTpId"))
					{
						configValue=actionConfigBean.getWeixinCancelTpId();
					}
					if(name.equals("notifyMsg"))
					{
						configValue=actionConfigBean.getNotifyMsg();
					}
				}
			}
		}
		catch(Exception ex)
		{}
		// Getters may return null; this check runs after the catch, so even a failed lookup hands
		// back "" rather than null.
		if(configValue==null)
		{
			configValue="";
		}
		configValue=configValue.trim();
		return configValue;
	}
	
	/**
	 * Like getConfigValueByName(name), except that the caller's libcode wins whenever it is
	 * non-empty, and only an empty one is replaced by the configured first entry. A null libcode
	 * throws on length() inside the try and yields "".
	 */
	public static String getConfigValue(String libcode,String name)
	{
		String configValue="";
		String libraryCodes=NetOfficeConfig.getLibraryCodes();
		libraryCodes=libraryCodes.trim();
		try
		{
			String[] libcodeArray=StringUtil.getStringArray(libraryCodes,";");
			// For example, a caller's "" with configured codes "L1;L2" resolves to "L1", while a
			// caller's "L2" is used as given. Only the substituted code is trimmed, not the
			// caller's.
			if(libcodeArray.length>0&&libcode.length()==0)
			{
				libcode=libcodeArray[0];
				if(libcode==null)
				{
					libcode="";
				}
				libcode=libcode.trim();
			}
			if(libcode.length()!=0)
			{
				ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
				// This key set adds shopApiUrl, shopApiUnitcode and actionLoginLimitIp, but leaves
				// out recommedReadUrl, libraryName, weixinName, refererPermitUrl and domainName,
				// which return "" here.
				if(name.equals("opacBookUrl"))
				{
					configValue=actionConfigBean.getOpacBookUrl();
				}
				if(name.equals("homeSortName"))
				{
					configValue=actionConfigBean.getHomeSortName();
				}
				if(name.equals("dateSignStartTime"))
				{
					configValue=actionConfigBean.getDateSignStartTime();
				}
				if(name.equals("dateSignEndTime"))
				{
					configValue=actionConfigBean.getDateSignEndTime();
				}
				if(name.equals("presentSortName"))
				{
					configValue=actionConfigBean.getPresentSortName();
				}
				if(name.equals("weixinRegisterUrl"))
				{
					configValue=actionConfigBean.getWeixinRegisterUrl();
				}
				if(name.equals("webRegisterUrl"))
				{
					configValue=actionConfigBean.getWebRegisterUrl();
				}
				if(name.equals("weixinAppid"))
				{
					configValue=actionConfigBean.getWeixinAppid();
				}
				if(name.equals("weixinTicketUrl"))
				{
					configValue=actionConfigBean.getWeixinTicketUrl();
				}
				if(name.equals("weixinUploadUrl"))
				{
					configValue=actionConfigBean.getWeixinUploadUrl();
				}
				if(name.equals("weixinGetTokenUrl"))
				{
					configValue=actionConfigBean.getWeixinGetTokenUrl();
				}
				if(name.equals("weixinEncode"))
				{
					configValue=actionConfigBean.getWeixinEncode();
				}
				if(name.equals("dataFilterReaderUrl"))
				{
					configValue=actionConfigBean.getDataFilterReaderUrl();
				}
				if(name.equals("dataRecommendUrl"))
				{
					configValue=actionConfigBean.getDataRecommendUrl();
				}
				if(name.equals("dataActRecommendUrl"))
				{
					configValue=actionConfigBean.getDataActRecommendUrl();
				}
				if(name.equals("dataGlc"))
				{
					configValue=actionConfigBean.getDataGlc();
				}
				if(name.equals("dataLibraryCode"))
				{
					configValue=actionConfigBean.getDataLibraryCode();
				}
				if(name.equals("weixinLoginUrl"))
				{
					configValue=actionConfigBean.getWeixinLoginUrl();
				}
				if(name.equals("weixinLoginToken"))
				{
					configValue=actionConfigBean.getWeixinLoginToken();
				}
				if(name.equals("weixinSendMessageUrl"))
				{
					configValue=actionConfigBean.getWeixinSendMessageUrl();
				}
				if(name.equals("weixinSendTpId"))
				{
					configValue=actionConfigBean.getWeixinSendTpId();
				}
				if(name.equals("showCoversUrl"))
				{
					configValue=actionConfigBean.getShowCoversUrl();
				}
				if(name.equals("recommendSpecialUrl"))
				{
					configValue=actionConfigBean.getRecommendSpecialUrl();
				}
				if(name.equals("volunteerRules"))
				{
					configValue=actionConfigBean.getVolunteerRules();
				}
				if(name.equals("shopApiUrl"))
				{
					configValue=actionConfigBean.getShopApiUrl();
				}
				if(name.equals("shopApiUnitcode"))
				{
					configValue=actionConfigBean.getShopApiUnitcode();
				}
				if(name.equals("enterForDeclare"))
				{
					configValue=actionConfigBean.getEnterForDeclare();
				}
				if(name.equals("weixinCancelTpId"))
				{
					configValue=actionConfigBean.getWeixinCancelTpId();
				}
				if(name.equals("actionLoginLimitIp"))
				{
					configValue=actionConfigBean.getActionLoginLimitIp();
				}
				if(name.equals("notifyMsg"))
				{
					configValue=actionConfigBean.getNotifyMsg();
				}
			}
			else{
				// Reached only when both the caller's code and the configured list are empty; the
				// first cached library is then used.
				Collection libcodeConfigBeans=ConfigCache.getInstance().getActionLibcodeConfigBeans();
				Iterator libcodeConfigIter=libcodeConfigBeans.iterator();
				if(libcodeConfigIter.hasNext())
				{
					ActionLibcodeConfigBean libcodeConfigBean=(ActionLibcodeConfigBean)libcodeConfigIter.next();
					libcode=libcodeConfigBean.getLibcode();
					ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
					// Duplicates the key table above, including the shop and login-limit keys, and
					// must stay in step with it.
					if(name.equals("opacBookUrl"))
					{
						configValue=actionConfigBean.getOpacBookUrl();
					}
					if(name.equals("homeSortName"))
					{
						configValue=actionConfigBean.getHomeSortName();
					}
					if(name.equals("dateSignStartTime"))
					{
						configValue=actionConfigBean.getDateSignStartTime();
					}
					if(name.equals("dateSignEndTime"))
					{
						configValue=actionConfigBean.getDateSignEndTime();
					}
					if(name.equals("presentSortName"))
					{
						configValue=actionConfigBean.getPresentSortName();
					}
					if(name.equals("weixinRegisterUrl"))
					{
						configValue=actionConfigBean.getWeixinRegisterUrl();
					}
					if(name.equals("webRegisterUrl"))
					{
						configValue=actionConfigBean.getWebRegisterUrl();
					}
					if(name.equals("weixinAppid"))
					{
						configValue=actionConfigBean.getWeixinAppid();
					}
					if(name.equals("weixinTicketUrl"))
					{
						configValue=actionConfigBean.getWeixinTicketUrl();
					}
					if(name.equals("weixinUploadUrl"))
					{
						configValue=actionConfigBean.getWeixinUploadUrl();
					}
					if(name.equals("weixinGetTokenUrl"))
					{
						configValue=actionConfigBean.getWeixinGetTokenUrl();
					}
					if(name.equals("weixinEncode"))
					{
						configValue=actionConfigBean.getWeixinEncode();
					}
					if(name.equals("dataFilterReaderUrl"))
					{
						configValue=actionConfigBean.getDataFilterReaderUrl();
					}
					if(name.equals("dataRecommendUrl"))
					{
						configValue=actionConfigBean.getDataRecommendUrl();
					}
					if(name.equals("dataActRecommendUrl"))
					{
						configValue=actionConfigBean.getDataActRecommendUrl();
					}
					if(name.equals("dataGlc"))
					{
						configValue=actionConfigBean.getDataGlc();
					}
					if(name.equals("dataLibraryCode"))
					{
						configValue=actionConfigBean.getDataLibraryCode();
					}
					if(name.equals("weixinLoginUrl"))
					{
						configValue=actionConfigBean.getWeixinLoginUrl();
					}
					if(name.equals("weixinLoginToken"))
					{
						configValue=actionConfigBean.getWeixinLoginToken();
					}
					if(name.equals("weixinSendMessageUrl"))
					{
						configValue=actionConfigBean.getWeixinSendMessageUrl();
					}
					if(name.equals("weixinSendTpId"))
					{
						configValue=actionConfigBean.getWeixinSendTpId();
					}
					if(name.equals("showCoversUrl"))
					{
						configValue=actionConfigBean.getShowCoversUrl();
					}
					if(name.equals("recommendSpecialUrl"))
					{
						configValue=actionConfigBean.getRecommendSpecialUrl();
					}
					if(name.equals("volunteerRules"))
					{
						configValue=actionConfigBean.getVolunteerRules();
					}
					if(name.equals("shopApiUrl"))
					{
						configValue=actionConfigBean.getShopApiUrl();
					}
					if(name.equals("shopApiUnitcode"))
					{
						configValue=actionConfigBean.getShopApiUnitcode();
					}
					if(name.equals("enterForDeclare"))
					{
						configValue=actionConfigBean.getEnterForDeclare();
					}
					if(name.equals("weixinCancelTpId"))
					{
						configValue=actionConfigBean.getWeixinCancelTpId();
					}
					if(name.equals("actionLoginLimitIp"))
					{
						configValue=actionConfigBean.getActionLoginLimitIp();
					}
					if(name.equals("notifyMsg"))
					{
						configValue=actionConfigBean.getNotifyMsg();
					}
				}
			}
		}
		catch(Exception ex)
		{}
		// Normalises null to "" and trims after the catch, so the contract holds even when a
		// getter threw.
		if(configValue==null)
		{
			configValue="";
		}
		configValue=configValue.trim();
		return configValue;
	}
	
	/**
	 * No fallback: libcode goes straight to ConfigCache. If the cache yields no bean, the first
	 * matching getter throws and the result is "". The token helpers below rely on this overload.
	 */
	public static String getConfigValueByName(String libcode,String name)
	{
		String configValue="";
		try
		{
			ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
			// This is the only string lookup that serves domainName; it also serves
			// actionLoginLimitIp, recommedReadUrl, libraryName and weixinName. refererPermitUrl,
			// shopApiUrl and shopApiUnitcode are not handled and return "".
			if(name.equals("opacBookUrl"))
			{
				configValue=actionConfigBean.getOpacBookUrl();
			}
			if(name.equals("homeSortName"))
			{
				configValue=actionConfigBean.getHomeSortName();
			}
			if(name.equals("dateSignStartTime"))
			{
				configValue=actionConfigBean.getDateSignStartTime();
			}
			if(name.equals("dateSignEndTime"))
			{
				configValue=actionConfigBean.getDateSignEndTime();
			}
			if(name.equals("presentSortName"))
			{
				configValue=actionConfigBean.getPresentSortName();
			}
			if(name.equals("weixinRegisterUrl"))
			{
				configValue=actionConfigBean.getWeixinRegisterUrl();
			}
			if(name.equals("webRegisterUrl"))
			{
				configValue=actionConfigBean.getWebRegisterUrl();
			}
			if(name.equals("weixinAppid"))
			{
				configValue=actionConfigBean.getWeixinAppid();
			}
			if(name.equals("weixinTicketUrl"))
			{
				configValue=actionConfigBean.getWeixinTicketUrl();
			}
			if(name.equals("weixinUploadUrl"))
			{
				configValue=actionConfigBean.getWeixinUploadUrl();
			}
			if(name.equals("weixinGetTokenUrl"))
			{
				configValue=actionConfigBean.getWeixinGetTokenUrl();
			}
			if(name.equals("weixinEncode"))
			{
				configValue=actionConfigBean.getWeixinEncode();
			}
			if(name.equals("recommedReadUrl"))
			{
				configValue=actionConfigBean.getRecommedReadUrl();
			}
			if(name.equals("libraryName"))
			{
				configValue=actionConfigBean.getLibraryName();
			}
			if(name.equals("weixinName"))
			{
				configValue=actionConfigBean.getWeixinName();
			}
			if(name.equals("domainName"))
			{
				configValue=actionConfigBean.getDomainName();
			}
			if(name.equals("dataFilterReaderUrl"))
			{
				configValue=actionConfigBean.getDataFilterReaderUrl();
			}
			if(name.equals("dataRecommendUrl"))
			{
				configValue=actionConfigBean.getDataRecommendUrl();
			}
			if(name.equals("dataActRecommendUrl"))
			{
				configValue=actionConfigBean.getDataActRecommendUrl();
			}
			if(name.equals("dataGlc"))
			{
				configValue=actionConfigBean.getDataGlc();
			}
			if(name.equals("dataLibraryCode"))
			{
				configValue=actionConfigBean.getDataLibraryCode();
			}
			if(name.equals("weixinLoginUrl"))
			{
				configValue=actionConfigBean.getWeixinLoginUrl();
			}
			if(name.equals("weixinLoginToken"))
			{
				configValue=actionConfigBean.getWeixinLoginToken();
			}
			if(name.equals("weixinSendMessageUrl"))
			{
				configValue=actionConfigBean.getWeixinSendMessageUrl();
			}
			if(name.equals("weixinSendTpId"))
			{
				configValue=actionConfigBean.getWeixinSendTpId();
			}
			if(name.equals("showCoversUrl"))
			{
				configValue=actionConfigBean.getShowCoversUrl();
			}
			if(name.equals("recommendSpecialUrl"))
			{
				configValue=actionConfigBean.getRecommendSpecialUrl();
			}
			if(name.equals("volunteerRules"))
			{
				configValue=actionConfigBean.getVolunteerRules();
			}
			if(name.equals("enterForDeclare"))
			{
				configValue=actionConfigBean.getEnterForDeclare();
			}
			if(name.equals("weixinCancelTpId"))
			{
				configValue=actionConfigBean.getWeixinCancelTpId();
			}
			if(name.equals("actionLoginLimitIp"))
			{
				configValue=actionConfigBean.getActionLoginLimitIp();
			}
			if(name.equals("notifyMsg"))
			{
				configValue=actionConfigBean.getNotifyMsg();
			}
		}
		catch(Exception ex)
		{}
		// Same normalisation as the other string getters: never null, always trimmed.
		if(configValue==null)
		{
			configValue="";
		}
		configValue=configValue.trim();
		return configValue;
	}
	
	/**
	 * Integer counterpart of the overload above: the given library only, with no fallback and 0
	 * for unknown names or any failure.
	 */
	public static int getConfigNumberByName(String libcode,String name)
	{
		int configValue=0;
		try
		{
			ActionConfigBean actionConfigBean=ConfigCache.getInstance().getActionConfigBean(libcode);
			// This is the only integer lookup for isIdentity, isSignNotScore, isShowSite,
			// isReadState, isCheckSite, isHiddenSignQr, isShowCancelBm, isSmsNotify,
			// isSmsPreNotify and isSignActTime. isGroupAction and isRefererPermit are not handled
			// here and return 0.
			if(name.equals("isValidateCode"))
			{
				configValue=actionConfigBean.getIsValidateCode();
			}
			else if(name.equals("homePageRows"))
			{
				configValue=actionConfigBean.getHomePageRows();
			}
			else if(name.equals("isScoreDefault"))
			{
				configValue=actionConfigBean.getIsScoreDefault();
			}
			else if(name.equals("isGetPassword"))
			{
				configValue=actionConfigBean.getIsGetPassword();
			}
			else if(name.equals("getPasswordType"))
			{
				configValue=actionConfigBean.getGetPasswordType();
			}
			else if(name.equals("isRegisterRdunit"))
			{
				configValue=actionConfigBean.getIsRegisterRdunit();
			}
			else if(name.equals("isWeixinCategory"))
			{
				configValue=actionConfigBean.getIsWeixinCategory();
			}
			else if(name.equals("isEnterForInterTime"))
			{
				configValue=actionConfigBean.getIsEnterForInterTime();
			}
			else if(name.equals("isNotifyAttendance"))
			{
				configValue=actionConfigBean.getIsNotifyAttendance();
			}
			else if(name.equals("isLoginValidateCode"))
			{
				configValue=actionConfigBean.getIsLoginValidateCode();
			}
			else if(name.equals("loginFailLimitMin"))
			{
				configValue=actionConfigBean.getLoginFailLimitMin();
			}
			else if(name.equals("isWeixinUpload"))
			{
				configValue=actionConfigBean.getIsWeixinUpload();
			}
			else if(name.equals("isRecommedRead"))
			{
				configValue=actionConfigBean.getIsRecommedRead();
			}
			else if(name.equals("isIdentity"))
			{
				configValue=actionConfigBean.getIsIdentity();
			}
			else if(name.equals("isSignNotScore"))
			{
				configValue=actionConfigBean.getIsSignNotScore();
			}
			else if(name.equals("isShowSite"))
			{
				configValue=actionConfigBean.getIsShowSite();
			}
			else if(name.equals("isJumpAction"))
			{
				configValue=actionConfigBean.getIsJumpAction();
			}
			else if(name.equals("isVolunteerRecord"))
			{
				configValue=actionConfigBean.getIsVolunteerRecord();
			}
			else if(name.equals("isVolunteerInterest"))
			{
				configValue=actionConfigBean.getIsVolunteerInterest();
			}
			else if(name.equals("isVolunteerGroup"))
			{
				configValue=actionConfigBean.getIsVolunteerGroup();
			}
			else if(name.equals("isVolunteerEnterFor"))
			{
				configValue=actionConfigBean.getIsVolunteerEnterFor();
			}
			else if(name.equals("isVolunteerUnit"))
			{
				configValue=actionConfigBean.getIsVolunteerUnit();
			}
			else if(name.equals("isSignRegister"))
			{
				configValue=actionConfigBean.getIsSignRegister();
			}
			else if(name.equals("isReadState"))
			{
				configValue=actionConfigBean.getIsReadState();
			}
			else if(name.equals("isEnterForDeclare"))
			{
				configValue=actionConfigBean.getIsEnterForDeclare();
			}
			else if(name.equals("isWeixinNotifySign"))
			{
				configValue=actionConfigBean.getIsWeixinNotifySign();
			}
			else if(name.equals("isPwdBirthday"))
			{
				configValue=actionConfigBean.getIsPwdBirthday();
			}
			else if(name.equals("isCheckSite"))
			{
				configValue=actionConfigBean.getIsCheckSite();
			}
			else if(name.equals("isHiddenSignQr"))
			{
				configValue=actionConfigBean.getIsHiddenSignQr();
			}
			else if(name.equals("isShowCancelBm"))
			{
				configValue=actionConfigBean.getIsShowCancelBm();
			}
			else if(name.equals("isSmsNotify"))
			{
				configValue=actionConfigBean.getIsSmsNotify();
			}
			else if(name.equals("isSmsPreNotify"))
			{
				configValue=actionConfigBean.getIsSmsPreNotify();
			}
			else if(name.equals("isSignActTime"))
			{
				configValue=actionConfigBean.getIsSignActTime();
			}
			else if(name.equals("isValidateMobile"))
			{
				configValue=actionConfigBean.getIsValidateMobile();
			}
			else if(name.equals("isPwdId6"))
			{
				configValue=actionConfigBean.getIsPwdId6();
			}
			else if(name.equals("isPwdNoChange"))
			{
				configValue=actionConfigBean.getIsPwdNoChange();
			}
		}
		catch(Exception ex)
		{}
		// The first matching branch wins because this chain uses else-if; the value is returned
		// raw.
		return configValue;
	}
	
	/**
	 * 取得APIticket
	 * apiTicketURL: 配置的取得apiticket的URL地址
	 * @return String (apiTicket)
	 */
	public static String getWeixinApiTicket()
	{
		// Stays "" when no ticket URL is configured, when anything throws or when JsonUtil returns
		// null.
		String apiTicket="";
		try
		{
			// The cached library collection is fetched up front, although only the
			// empty-configuration branch reads it.
			Collection libcodeConfigBeans=ConfigCache.getInstance().getActionLibcodeConfigBeans();
			String curLibraryCodes=NetOfficeConfig.getLibraryCodes();
			// Null is treated as "no libraries named". Unlike the getters above, this value is not
			// trimmed, so a whitespace-only string goes to the split branch instead of the
			// collection.
			if(curLibraryCodes==null)
			{
				curLibraryCodes="";
			}
			String[] curLibraryArray=null;
			String curLibcode="";
			if(curLibraryCodes.length()==0)
			{
				//所有的图书馆
				Iterator configIter=libcodeConfigBeans.iterator();
				// With no configured codes, the first library in the cached collection is used; an
				// empty collection leaves curLibcode "".
				if(configIter.hasNext())
				{
					ActionLibcodeConfigBean actionConfigBean=(ActionLibcodeConfigBean)configIter.next();
					curLibcode=actionConfigBean.getLibcode();
				}
			}
			else{
				//指定某些图书馆
				curLibraryArray=StringUtil.getStringArray(curLibraryCodes,";");
				int libraryNumber=curLibraryArray.length;
				if(curLibraryArray.length!=0)
				{
					// The first configured code is passed on as split, without trimming.
					curLibcode=curLibraryArray[0];
				}
			}
			//取得API的地址
			String weixinTicketUrl=getConfigValueByName(curLibcode,"weixinTicketUrl");
			if(weixinTicketUrl==null)
			{
				weixinTicketUrl="";
			}
			weixinTicketUrl=weixinTicketUrl.trim();
			// The request runs only when a URL is configured, so an empty setting means no network
			// call.
			if(weixinTicketUrl.length()!=0)
			{
				// JsonUtil.getApiTicket performs the request and pulls the ticket from its
				// response.
				apiTicket=JsonUtil.getApiTicket(weixinTicketUrl);
			}
		}
		catch(Exception ex)
		{
			// Failures are only printed to standard output; the caller just receives "".
			System.out.println("ConfigUtil.getWeixinApiTicket exception:"+ex);
		}
		if(apiTicket==null)
		{
			apiTicket="";
		}
		return apiTicket;
	}
	/**
	 * 取得接口调用凭据accessToken
	 * accessTokenURL: 配置的取得accessToken的URL地址
	 * @return accessToken
	 */
	public static String getWeixinAccessToken()
	{
		// Library selection below follows the same steps as getWeixinApiTicket, so both helpers
		// query the same library's settings.
		String accessToken="";
		try
		{
			Collection libcodeConfigBeans=ConfigCache.getInstance().getActionLibcodeConfigBeans();
			String curLibraryCodes=NetOfficeConfig.getLibraryCodes();
			if(curLibraryCodes==null)
			{
				curLibraryCodes="";
			}
			String[] curLibraryArray=null;
			String curLibcode="";
			// An empty configuration falls back to the first cached library, as in
			// getWeixinApiTicket.
			if(curLibraryCodes.length()==0)
			{
				//所有的图书馆
				Iterator configIter=libcodeConfigBeans.iterator();
				if(configIter.hasNext())
				{
					ActionLibcodeConfigBean actionConfigBean=(ActionLibcodeConfigBean)configIter.next();
					curLibcode=actionConfigBean.getLibcode();
				}
			}
			else{
				//指定某些图书馆
				curLibraryArray=StringUtil.getStringArray(curLibraryCodes,";");
				int libraryNumber=curLibraryArray.length;
				if(curLibraryArray.length!=0)
				{
					curLibcode=curLibraryArray[0];
				}
			}
			//取得API的地址
			String weixinGetTokenUrl=getConfigValueByName(curLibcode,"weixinGetTokenUrl");
			// weixinEncode comes from the same library as the URL and feeds the ticket digest
			// below; if it is unset it is "", and only the fixed time string is hashed.
			String weixinEncode=getConfigValueByName(curLibcode,"weixinEncode");
			if(weixinGetTokenUrl==null)
			{
				weixinGetTokenUrl="";
			}
			weixinGetTokenUrl=weixinGetTokenUrl.trim();
			// No request is made without a token URL, and "" is returned.
			if(weixinGetTokenUrl.length()!=0)
			{
				String time="555";
				// The ticket is MD5.MD5Encode of weixinEncode followed by the fixed time string.
				// For example, a weixinEncode of "k" hashes "k555". The same fixed string is then
				// sent as the time parameter.
				String ticket=MD5.MD5Encode(weixinEncode+time);
				// Parameters are joined with '&', so the configured URL must already carry a '?'
				// query part. A URL ending in "?appid=x" becomes
				// "...?appid=x&ticket=<digest>&time=555".
				weixinGetTokenUrl=weixinGetTokenUrl+"&ticket="+ticket+"&time="+time;
				accessToken=JsonUtil.getAccessToken(weixinGetTokenUrl);
			}
		}
		catch(Exception ex)
		{
			// Only logged to standard output; the caller sees "".
			System.out.println("ConfigUtil.getWeixinAccessToken exception:"+ex);
		}
		if(accessToken==null)
		{
			accessToken="";
		}
		return accessToken;
	}
	
	/**
	 * Exchanges the configured API username and secret key for a bearer token by GET, then POSTs
	 * the openid with that token to look up a reader. It returns the first matching rdid, or "" at
	 * any failed step.
	 */
	public static String getWeixinAuthorizationRdid(String openid){
		// The three values checked below must be non-empty for the request to happen; wxApiToken
		// is read but never checked.
		String wxApiUrl=NetOfficeConfig.getWxApiUrl();
		String wxApiUsername=NetOfficeConfig.getWxApiUsername();
		String wxApiSecretKey=NetOfficeConfig.getWxApiSecretKey();
		String wxApiToken=NetOfficeConfig.getWxApiToken();
		// Unix time in seconds, used both inside the sign and as the time query parameter, so the
		// two always agree.
		long time=System.currentTimeMillis()/1000;
		if(wxApiUrl.length()==0||wxApiUsername.length()==0||wxApiSecretKey.length()==0) {
			return "";
		}
		// Paths are joined by plain concatenation, so a base URL ending in '/' gives a doubled
		// slash.
		String requestMethod=wxApiUrl+"/api/wechatAuthorization/public";
		// The sign is the MD5 of username, time and a fixed suffix joined by '&'. For example,
		// user "u" at time 100 hashes "u&100&" followed by the suffix.
		String sign=MD5.MD5Encode(wxApiUsername+"&"+time+"&SIGN_SALT_PLACEHOLDER");
		StringBuilder sb=new StringBuilder();
		// The query starts with '?', so requestMethod must carry no query of its own. Values are
		// appended without URL encoding, so they must already be URL-safe.
		sb.append("?time=").append(time).append("&username=")
				.append(wxApiUsername).append("&secretKey=")
		    	.append(wxApiSecretKey).append("&sign=").append(sign);
		String json="";
		try {
			System.out.println("getWeixinAuthorizationRdid:"+requestMethod);
			// A failed GET leaves json as "" and is only logged; the parse and null check below
			// then decide the outcome.
			json=HttpsUtil.doGet(requestMethod+sb,"UTF-8");
			System.out.println("getWeixinAuthorizationRdid json received");
		}catch (Exception e){
			System.out.println("getWeixinAuthorizationRdid Exception:"+e);
		}
		// A body that parses to nothing returns "" before any field access.
		JSONObject jsonObject=JSONObject.parseObject(json);
		if(jsonObject==null) {
			return "";
		}
		// Boolean.parseBoolean is true only for the text "true", ignoring case. The toString calls
		// here run outside any try, so a response without status or data throws to the caller.
		Boolean status=Boolean.parseBoolean(jsonObject.get("status").toString());
		if(!status) {
			return "";
		}
		JSONObject data=JSON.parseObject(jsonObject.get("data").toString());
		// The Authorization value is token_type and access_token joined by one space, for example
		// "Bearer abc".
		String authorization=data.get("token_type").toString()+" "+data.get("access_token").toString();
		StringBuilder sbUrl=new StringBuilder(wxApiUrl);
		// The second call carries wxApiToken as a query parameter and the bearer token from step
		// one in the header.
		sbUrl.append("/api/authorize/public/openidGetReader")
			.append("?token=").append(wxApiToken);
		// Only the path is logged, not the token query.
		System.out.println("getWeixinAuthorizationRdid sbUrl:"+wxApiUrl+"/api/authorize/public/openidGetReader");
		// Both the request and the expected response are declared as JSON, matching the fastjson
		// body built next.
		Map<String,String> headMap=new HashMap<String,String>();
		headMap.put("Accept","application/json");
        headMap.put("Content-Type","application/json");
        headMap.put("Authorization",authorization);
        Map<String,Object> dataMap = new HashMap<String,Object>();
        // The body is the single-field object {"openid": openid}, serialised by JSON.toJSONString.
        dataMap.put("openid", openid);
        String rdidJson="";
        try {
        	// Every step from here on sits in the try, so a bad status, a missing field or a
        	// network error all end in "".
        	rdidJson=HttpsUtil.doPost(sbUrl.toString(),JSON.toJSONString(dataMap),"UTF-8",headMap);
            System.out.println("getWeixinAuthorizationRdid rdidJson:"+rdidJson);
        	JSONObject reusultJson=JSON.parseObject(rdidJson);
        	Boolean rdidStatus=Boolean.parseBoolean(reusultJson.get("status").toString());
        	if(!rdidStatus) {
    			return "";
    		}
    		// data must be a JSON array. Only the first reader's rdid is returned, later entries
    		// are ignored and an empty array returns "".
    		JSONArray dataList=reusultJson.getJSONArray("data");
    		if(dataList.isEmpty()) {
    			return "";
    		}
    		return dataList.getJSONObject(0).getString("rdid");
        }catch (Exception e){
        	System.out.println("getWeixinAuthorizationRdid rdidJson Exception:"+e);
		}
		// Reached only when the second request or its parsing threw.
		return "";
	}
}
