/*
 * Plain mutable property holder for one library's activity settings: each private field has a
 * getter that returns it unchanged and a setter that stores its argument without checks. String
 * fields start null and int fields start 0 until a setter runs, so a partly filled bean reads an
 * unset switch as 0. The class has no equals, hashCode or toString of its own and no validation,
 * so its values are exactly what the code that filled it supplied.
 */
package com.telrivo.db;

/**
 * The activity settings of one library, which PLibcodeDAO.getActionConfigBeanByLibcode reads and
 * ConfigCache keeps. Switches named is... are ints (1 on, 0 off); addresses and texts are Strings.
 */
public class ActionConfigBean {
	/**
	 * Key of the library these settings belong to; null until setLibcode runs, and nothing ties it
	 * to the other fields.
	 */
	private String libcode;
	/**
	 * Kept as a single String however many entries it holds; any splitting is up to the reader.
	 */
	private String actionLoginLimitIp;
	/**
	 * dataActRecommendUrl and the other ...Url fields are plain Strings; nothing here checks that
	 * they are well-formed.
	 */
	private String dataActRecommendUrl;
	private String dataFilterReaderUrl;
	private String dataGlc;
	private String dataLibraryCode;
	private String dataRecommendUrl;
	/**
	 * The sign start and end times are Strings, not dates, so comparing or parsing them is left to
	 * callers.
	 */
	private String dateSignEndTime;
	private String dateSignStartTime;
	private String domainName;
	/**
	 * The email fields are independent Strings; the bean does not check that server, user and
	 * password are set together.
	 */
	private String emailPassword;
	private String emailStmpServer;
	private String emailUser;
	/**
	 * enterForDeclare is the text field paired by name with the int isEnterForDeclare; the bean
	 * does not link the two.
	 */
	private String enterForDeclare;
	/**
	 * An int without the is prefix; its getter comes out as getGetPasswordType because JavaBeans
	 * naming adds get to the field name.
	 */
	private int getPasswordType;
	/**
	 * Any int is accepted, negatives included; 0 until set.
	 */
	private int homePageRows;
	/**
	 * homeSortName and presentSortName are separate Strings with no shared default.
	 */
	private String homeSortName;
	/**
	 * The is... ints from here on all follow one pattern: int fields, default 0, stored as given,
	 * so a value such as 2 is kept as it is.
	 */
	private int isActionEditor;
	private int isActionTimeOrder;
	private int isCheckSite;
	private int isEnterForDeclare;
	private int isEnterForInterTime;
	private int isGetPassword;
	private int isGroupAction;
	private int isHiddenSignQr;
	private int isIdentity;
	private int isJumpAction;
	private int isLoginState;
	/**
	 * isLoginValidateCode and isValidateCode are separate switches; setting one leaves the other
	 * untouched.
	 */
	private int isLoginValidateCode;
	private int isNotifyAttendance;
	private int isOneIdentity;
	private int isPwdBirthday;
	private int isPwdId6;
	private int isPwdNoChange;
	private int isReadState;
	/**
	 * Named isRecommedRead as it stands; the getter and setter carry the same spelling, so
	 * renaming means changing all three.
	 */
	private int isRecommedRead;
	/**
	 * isRefererPermit sits apart from refererPermitUrl; the bean stores both whether or not they
	 * agree.
	 */
	private int isRefererPermit;
	private int isRegisterAuditing;
	private int isRegisterIdentity;
	private int isRegisterRdunit;
	private int isScoreDefault;
	private int isShowCancelBm;
	private int isShowSite;
	private int isSignActTime;
	private int isSignNotScore;
	private int isSignRegister;
	private int isSmsNotify;
	private int isSmsPreNotify;
	private int isSupplementCard;
	private int isValidateCode;
	private int isValidateMobile;
	private int isVolunteerEnterFor;
	private int isVolunteerGroup;
	private int isVolunteerInterest;
	private int isVolunteerRecord;
	private int isVolunteerUnit;
	private int isWeixinCategory;
	private int isWeixinNotifySign;
	private int isWeixinUpload;
	/**
	 * libraryName lives beside libcode; the bean does not fill one from the other.
	 */
	private String libraryName;
	/**
	 * Like homePageRows, any int including 0 or a negative is stored as given.
	 */
	private int loginFailLimitMin;
	private String notifyMsg;
	/**
	 * opacBookUrl, like the other address fields, is null until set, so building a link from it
	 * needs a null test.
	 */
	private String opacBookUrl;
	private String presentSortName;
	private String recommedReadUrl;
	private String recommendSpecialUrl;
	private String refererPermitUrl;
	/**
	 * registerSuccessInfo and notifyMsg hold free text, stored unchanged, including any markup a
	 * caller puts in.
	 */
	private String registerSuccessInfo;
	private String shopApiUnitcode;
	private String shopApiUrl;
	private String showCoversUrl;
	/**
	 * The SMS server, user and password are three separate fields, set and read one by one.
	 */
	private String smsPassword;
	private String smsServerUrl;
	private String smsUser;
	/**
	 * specialIpPermit is a String like actionLoginLimitIp; any list format inside it is decided by
	 * its readers.
	 */
	private String specialIpPermit;
	/**
	 * volunteerRules is free text; its length is bounded only by what the caller supplies.
	 */
	private String volunteerRules;
	private String webRegisterUrl;
	/**
	 * The weixin fields that follow are Strings set one at a time; no setter fills or clears any
	 * other.
	 */
	private String weixinAppid;
	private String weixinCancelTpId;
	private String weixinEncode;
	private String weixinGetTokenUrl;
	/**
	 * weixinLoginToken is stored and returned verbatim.
	 */
	private String weixinLoginToken;
	private String weixinLoginUrl;
	private String weixinName;
	private String weixinRegisterUrl;
	private String weixinSendMessageUrl;
	private String weixinSendTpId;
	private String weixinTicketUrl;
	/**
	 * Last field; the order of fields here carries no meaning for the accessors below.
	 */
	private String weixinUploadUrl;

	/**
	 * Getters from here on return the field as it is, null included for Strings, so callers must
	 * expect null where nothing was set.
	 */
	public String getLibcode() {
		return libcode;
	}

	/**
	 * Setters overwrite the field with no null, empty or trim handling; the bean is mutable, so
	 * every holder of this instance sees the change.
	 */
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getActionLoginLimitIp() {
		return actionLoginLimitIp;
	}

	/**
	 * A null argument puts the value back to its initial state.
	 */
	public void setActionLoginLimitIp(String actionLoginLimitIp) {
		this.actionLoginLimitIp = actionLoginLimitIp;
	}

	public String getDataActRecommendUrl() {
		return dataActRecommendUrl;
	}

	public void setDataActRecommendUrl(String dataActRecommendUrl) {
		this.dataActRecommendUrl = dataActRecommendUrl;
	}

	public String getDataFilterReaderUrl() {
		return dataFilterReaderUrl;
	}

	public void setDataFilterReaderUrl(String dataFilterReaderUrl) {
		this.dataFilterReaderUrl = dataFilterReaderUrl;
	}

	public String getDataGlc() {
		return dataGlc;
	}

	public void setDataGlc(String dataGlc) {
		this.dataGlc = dataGlc;
	}

	public String getDataLibraryCode() {
		return dataLibraryCode;
	}

	public void setDataLibraryCode(String dataLibraryCode) {
		this.dataLibraryCode = dataLibraryCode;
	}

	public String getDataRecommendUrl() {
		return dataRecommendUrl;
	}

	public void setDataRecommendUrl(String dataRecommendUrl) {
		this.dataRecommendUrl = dataRecommendUrl;
	}

	/**
	 * Returned exactly as stored: a value set as " 08:00" comes back with its leading space.
	 */
	public String getDateSignEndTime() {
		return dateSignEndTime;
	}

	public void setDateSignEndTime(String dateSignEndTime) {
		this.dateSignEndTime = dateSignEndTime;
	}

	public String getDateSignStartTime() {
		return dateSignStartTime;
	}

	public void setDateSignStartTime(String dateSignStartTime) {
		this.dateSignStartTime = dateSignStartTime;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getEmailPassword() {
		return emailPassword;
	}

	public void setEmailPassword(String emailPassword) {
		this.emailPassword = emailPassword;
	}

	public String getEmailStmpServer() {
		return emailStmpServer;
	}

	public void setEmailStmpServer(String emailStmpServer) {
		this.emailStmpServer = emailStmpServer;
	}

	public String getEmailUser() {
		return emailUser;
	}

	public void setEmailUser(String emailUser) {
		this.emailUser = emailUser;
	}

	public String getEnterForDeclare() {
		return enterForDeclare;
	}

	public void setEnterForDeclare(String enterForDeclare) {
		this.enterForDeclare = enterForDeclare;
	}

	/**
	 * The getter name doubles the get prefix, so reflection-based tools see a property called
	 * getPasswordType.
	 */
	public int getGetPasswordType() {
		return getPasswordType;
	}

	/**
	 * The matching setter is named setGetPasswordType for the same reason.
	 */
	public void setGetPasswordType(int getPasswordType) {
		this.getPasswordType = getPasswordType;
	}

	public int getHomePageRows() {
		return homePageRows;
	}

	/**
	 * Accepts 0 and negative counts as given: setHomePageRows(-1) makes getHomePageRows return -1.
	 */
	public void setHomePageRows(int homePageRows) {
		this.homePageRows = homePageRows;
	}

	public String getHomeSortName() {
		return homeSortName;
	}

	public void setHomeSortName(String homeSortName) {
		this.homeSortName = homeSortName;
	}

	/**
	 * Returns the raw int; a caller testing == 1 treats 2 as off, while one testing != 0 treats it
	 * as on.
	 */
	public int getIsActionEditor() {
		return isActionEditor;
	}

	/**
	 * No range check, so values other than 0 and 1 are stored as given.
	 */
	public void setIsActionEditor(int isActionEditor) {
		this.isActionEditor = isActionEditor;
	}

	public int getIsActionTimeOrder() {
		return isActionTimeOrder;
	}

	public void setIsActionTimeOrder(int isActionTimeOrder) {
		this.isActionTimeOrder = isActionTimeOrder;
	}

	public int getIsCheckSite() {
		return isCheckSite;
	}

	public void setIsCheckSite(int isCheckSite) {
		this.isCheckSite = isCheckSite;
	}

	/**
	 * An int switch paired by name with the enterForDeclare text; each accessor touches only its
	 * own field.
	 */
	public int getIsEnterForDeclare() {
		return isEnterForDeclare;
	}

	public void setIsEnterForDeclare(int isEnterForDeclare) {
		this.isEnterForDeclare = isEnterForDeclare;
	}

	public int getIsEnterForInterTime() {
		return isEnterForInterTime;
	}

	public void setIsEnterForInterTime(int isEnterForInterTime) {
		this.isEnterForInterTime = isEnterForInterTime;
	}

	public int getIsGetPassword() {
		return isGetPassword;
	}

	public void setIsGetPassword(int isGetPassword) {
		this.isGetPassword = isGetPassword;
	}

	public int getIsGroupAction() {
		return isGroupAction;
	}

	public void setIsGroupAction(int isGroupAction) {
		this.isGroupAction = isGroupAction;
	}

	public int getIsHiddenSignQr() {
		return isHiddenSignQr;
	}

	public void setIsHiddenSignQr(int isHiddenSignQr) {
		this.isHiddenSignQr = isHiddenSignQr;
	}

	public int getIsIdentity() {
		return isIdentity;
	}

	public void setIsIdentity(int isIdentity) {
		this.isIdentity = isIdentity;
	}

	public int getIsJumpAction() {
		return isJumpAction;
	}

	public void setIsJumpAction(int isJumpAction) {
		this.isJumpAction = isJumpAction;
	}

	public int getIsLoginState() {
		return isLoginState;
	}

	public void setIsLoginState(int isLoginState) {
		this.isLoginState = isLoginState;
	}

	public int getIsLoginValidateCode() {
		return isLoginValidateCode;
	}

	/**
	 * Setting isLoginValidateCode has no effect on isValidateCode.
	 */
	public void setIsLoginValidateCode(int isLoginValidateCode) {
		this.isLoginValidateCode = isLoginValidateCode;
	}

	public int getIsNotifyAttendance() {
		return isNotifyAttendance;
	}

	public void setIsNotifyAttendance(int isNotifyAttendance) {
		this.isNotifyAttendance = isNotifyAttendance;
	}

	public int getIsOneIdentity() {
		return isOneIdentity;
	}

	public void setIsOneIdentity(int isOneIdentity) {
		this.isOneIdentity = isOneIdentity;
	}

	public int getIsPwdBirthday() {
		return isPwdBirthday;
	}

	public void setIsPwdBirthday(int isPwdBirthday) {
		this.isPwdBirthday = isPwdBirthday;
	}

	public int getIsPwdId6() {
		return isPwdId6;
	}

	public void setIsPwdId6(int isPwdId6) {
		this.isPwdId6 = isPwdId6;
	}

	public int getIsPwdNoChange() {
		return isPwdNoChange;
	}

	public void setIsPwdNoChange(int isPwdNoChange) {
		this.isPwdNoChange = isPwdNoChange;
	}

	public int getIsReadState() {
		return isReadState;
	}

	public void setIsReadState(int isReadState) {
		this.isReadState = isReadState;
	}

	/**
	 * Spelled isRecommedRead as in the field; a property lookup by the corrected spelling would
	 * not find it.
	 */
	public int getIsRecommedRead() {
		return isRecommedRead;
	}

	public void setIsRecommedRead(int isRecommedRead) {
		this.isRecommedRead = isRecommedRead;
	}

	/**
	 * Read separately from getRefererPermitUrl; a caller that needs both must call both.
	 */
	public int getIsRefererPermit() {
		return isRefererPermit;
	}

	public void setIsRefererPermit(int isRefererPermit) {
		this.isRefererPermit = isRefererPermit;
	}

	public int getIsRegisterAuditing() {
		return isRegisterAuditing;
	}

	public void setIsRegisterAuditing(int isRegisterAuditing) {
		this.isRegisterAuditing = isRegisterAuditing;
	}

	public int getIsRegisterIdentity() {
		return isRegisterIdentity;
	}

	public void setIsRegisterIdentity(int isRegisterIdentity) {
		this.isRegisterIdentity = isRegisterIdentity;
	}

	public int getIsRegisterRdunit() {
		return isRegisterRdunit;
	}

	public void setIsRegisterRdunit(int isRegisterRdunit) {
		this.isRegisterRdunit = isRegisterRdunit;
	}

	public int getIsScoreDefault() {
		return isScoreDefault;
	}

	public void setIsScoreDefault(int isScoreDefault) {
		this.isScoreDefault = isScoreDefault;
	}

	public int getIsShowCancelBm() {
		return isShowCancelBm;
	}

	public void setIsShowCancelBm(int isShowCancelBm) {
		this.isShowCancelBm = isShowCancelBm;
	}

	public int getIsShowSite() {
		return isShowSite;
	}

	public void setIsShowSite(int isShowSite) {
		this.isShowSite = isShowSite;
	}

	public int getIsSignActTime() {
		return isSignActTime;
	}

	public void setIsSignActTime(int isSignActTime) {
		this.isSignActTime = isSignActTime;
	}

	public int getIsSignNotScore() {
		return isSignNotScore;
	}

	public void setIsSignNotScore(int isSignNotScore) {
		this.isSignNotScore = isSignNotScore;
	}

	public int getIsSignRegister() {
		return isSignRegister;
	}

	public void setIsSignRegister(int isSignRegister) {
		this.isSignRegister = isSignRegister;
	}

	public int getIsSmsNotify() {
		return isSmsNotify;
	}

	public void setIsSmsNotify(int isSmsNotify) {
		this.isSmsNotify = isSmsNotify;
	}

	public int getIsSmsPreNotify() {
		return isSmsPreNotify;
	}

	public void setIsSmsPreNotify(int isSmsPreNotify) {
		this.isSmsPreNotify = isSmsPreNotify;
	}

	public int getIsSupplementCard() {
		return isSupplementCard;
	}

	public void setIsSupplementCard(int isSupplementCard) {
		this.isSupplementCard = isSupplementCard;
	}

	/**
	 * Returns 0 when never set, the same as an explicit 0.
	 */
	public int getIsValidateCode() {
		return isValidateCode;
	}

	public void setIsValidateCode(int isValidateCode) {
		this.isValidateCode = isValidateCode;
	}

	public int getIsValidateMobile() {
		return isValidateMobile;
	}

	public void setIsValidateMobile(int isValidateMobile) {
		this.isValidateMobile = isValidateMobile;
	}

	public int getIsVolunteerEnterFor() {
		return isVolunteerEnterFor;
	}

	public void setIsVolunteerEnterFor(int isVolunteerEnterFor) {
		this.isVolunteerEnterFor = isVolunteerEnterFor;
	}

	public int getIsVolunteerGroup() {
		return isVolunteerGroup;
	}

	public void setIsVolunteerGroup(int isVolunteerGroup) {
		this.isVolunteerGroup = isVolunteerGroup;
	}

	public int getIsVolunteerInterest() {
		return isVolunteerInterest;
	}

	public void setIsVolunteerInterest(int isVolunteerInterest) {
		this.isVolunteerInterest = isVolunteerInterest;
	}

	public int getIsVolunteerRecord() {
		return isVolunteerRecord;
	}

	public void setIsVolunteerRecord(int isVolunteerRecord) {
		this.isVolunteerRecord = isVolunteerRecord;
	}

	public int getIsVolunteerUnit() {
		return isVolunteerUnit;
	}

	public void setIsVolunteerUnit(int isVolunteerUnit) {
		this.isVolunteerUnit = isVolunteerUnit;
	}

	public int getIsWeixinCategory() {
		return isWeixinCategory;
	}

	public void setIsWeixinCategory(int isWeixinCategory) {
		this.isWeixinCategory = isWeixinCategory;
	}

	public int getIsWeixinNotifySign() {
		return isWeixinNotifySign;
	}

	public void setIsWeixinNotifySign(int isWeixinNotifySign) {
		this.isWeixinNotifySign = isWeixinNotifySign;
	}

	public int getIsWeixinUpload() {
		return isWeixinUpload;
	}

	public void setIsWeixinUpload(int isWeixinUpload) {
		this.isWeixinUpload = isWeixinUpload;
	}

	/**
	 * Independent of libcode and dataLibraryCode; the bean keeps all three separately.
	 */
	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public int getLoginFailLimitMin() {
		return loginFailLimitMin;
	}

	/**
	 * Stored as given; 0, the initial value, cannot be told apart from an explicit set of 0.
	 */
	public void setLoginFailLimitMin(int loginFailLimitMin) {
		this.loginFailLimitMin = loginFailLimitMin;
	}

	public String getNotifyMsg() {
		return notifyMsg;
	}

	public void setNotifyMsg(String notifyMsg) {
		this.notifyMsg = notifyMsg;
	}

	/**
	 * May return null; no default address is supplied.
	 */
	public String getOpacBookUrl() {
		return opacBookUrl;
	}

	public void setOpacBookUrl(String opacBookUrl) {
		this.opacBookUrl = opacBookUrl;
	}

	public String getPresentSortName() {
		return presentSortName;
	}

	public void setPresentSortName(String presentSortName) {
		this.presentSortName = presentSortName;
	}

	public String getRecommedReadUrl() {
		return recommedReadUrl;
	}

	public void setRecommedReadUrl(String recommedReadUrl) {
		this.recommedReadUrl = recommedReadUrl;
	}

	public String getRecommendSpecialUrl() {
		return recommendSpecialUrl;
	}

	public void setRecommendSpecialUrl(String recommendSpecialUrl) {
		this.recommendSpecialUrl = recommendSpecialUrl;
	}

	/**
	 * Returned without any check against the isRefererPermit switch.
	 */
	public String getRefererPermitUrl() {
		return refererPermitUrl;
	}

	public void setRefererPermitUrl(String refererPermitUrl) {
		this.refererPermitUrl = refererPermitUrl;
	}

	public String getRegisterSuccessInfo() {
		return registerSuccessInfo;
	}

	public void setRegisterSuccessInfo(String registerSuccessInfo) {
		this.registerSuccessInfo = registerSuccessInfo;
	}

	public String getShopApiUnitcode() {
		return shopApiUnitcode;
	}

	public void setShopApiUnitcode(String shopApiUnitcode) {
		this.shopApiUnitcode = shopApiUnitcode;
	}

	public String getShopApiUrl() {
		return shopApiUrl;
	}

	public void setShopApiUrl(String shopApiUrl) {
		this.shopApiUrl = shopApiUrl;
	}

	public String getShowCoversUrl() {
		return showCoversUrl;
	}

	public void setShowCoversUrl(String showCoversUrl) {
		this.showCoversUrl = showCoversUrl;
	}

	/**
	 * Returned as stored, with no decoding.
	 */
	public String getSmsPassword() {
		return smsPassword;
	}

	public void setSmsPassword(String smsPassword) {
		this.smsPassword = smsPassword;
	}

	public String getSmsServerUrl() {
		return smsServerUrl;
	}

	public void setSmsServerUrl(String smsServerUrl) {
		this.smsServerUrl = smsServerUrl;
	}

	public String getSmsUser() {
		return smsUser;
	}

	public void setSmsUser(String smsUser) {
		this.smsUser = smsUser;
	}

	/**
	 * Returns the stored String whole; splitting it into entries is up to the caller.
	 */
	public String getSpecialIpPermit() {
		return specialIpPermit;
	}

	public void setSpecialIpPermit(String specialIpPermit) {
		this.specialIpPermit = specialIpPermit;
	}

	public String getVolunteerRules() {
		return volunteerRules;
	}

	public void setVolunteerRules(String volunteerRules) {
		this.volunteerRules = volunteerRules;
	}

	public String getWebRegisterUrl() {
		return webRegisterUrl;
	}

	public void setWebRegisterUrl(String webRegisterUrl) {
		this.webRegisterUrl = webRegisterUrl;
	}

	/**
	 * The weixin accessors below follow the same plain get and set pattern as the rest.
	 */
	public String getWeixinAppid() {
		return weixinAppid;
	}

	public void setWeixinAppid(String weixinAppid) {
		this.weixinAppid = weixinAppid;
	}

	public String getWeixinCancelTpId() {
		return weixinCancelTpId;
	}

	public void setWeixinCancelTpId(String weixinCancelTpId) {
		this.weixinCancelTpId = weixinCancelTpId;
	}

	public String getWeixinEncode() {
		return weixinEncode;
	}

	public void setWeixinEncode(String weixinEncode) {
		this.weixinEncode = weixinEncode;
	}

	public String getWeixinGetTokenUrl() {
		return weixinGetTokenUrl;
	}

	public void setWeixinGetTokenUrl(String weixinGetTokenUrl) {
		this.weixinGetTokenUrl = weixinGetTokenUrl;
	}

	public String getWeixinLoginToken() {
		return weixinLoginToken;
	}

	/**
	 * Replaces the stored token outright; the previous value is not kept.
	 */
	public void setWeixinLoginToken(String weixinLoginToken) {
		this.weixinLoginToken = weixinLoginToken;
	}

	public String getWeixinLoginUrl() {
		return weixinLoginUrl;
	}

	public void setWeixinLoginUrl(String weixinLoginUrl) {
		this.weixinLoginUrl = weixinLoginUrl;
	}

	public String getWeixinName() {
		return weixinName;
	}

	public void setWeixinName(String weixinName) {
		this.weixinName = weixinName;
	}

	public String getWeixinRegisterUrl() {
		return weixinRegisterUrl;
	}

	public void setWeixinRegisterUrl(String weixinRegisterUrl) {
		this.weixinRegisterUrl = weixinRegisterUrl;
	}

	public String getWeixinSendMessageUrl() {
		return weixinSendMessageUrl;
	}

	public void setWeixinSendMessageUrl(String weixinSendMessageUrl) {
		this.weixinSendMessageUrl = weixinSendMessageUrl;
	}

	public String getWeixinSendTpId() {
		return weixinSendTpId;
	}

	public void setWeixinSendTpId(String weixinSendTpId) {
		this.weixinSendTpId = weixinSendTpId;
	}

	/**
	 * Plain getter; the bean makes no network use of any address it holds.
	 */
	public String getWeixinTicketUrl() {
		return weixinTicketUrl;
	}

	public void setWeixinTicketUrl(String weixinTicketUrl) {
		this.weixinTicketUrl = weixinTicketUrl;
	}

	public String getWeixinUploadUrl() {
		return weixinUploadUrl;
	}

	/**
	 * Last setter; like the others it replaces the value outright, so setting null drops the
	 * stored address.
	 */
	public void setWeixinUploadUrl(String weixinUploadUrl) {
		this.weixinUploadUrl = weixinUploadUrl;
	}
}
