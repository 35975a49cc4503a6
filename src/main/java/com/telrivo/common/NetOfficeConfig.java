/*
 * Loads the application's settings from netoffice.xml in the servlet classes directory when the
 * class is first used, and serves them through static getters; no instance is ever made. The
 * static initializer reads keys under the netofficeconfig prefix, clamps numeric limits into
 * range, passes the per-hour limits to FloodControl and points a FreeMarker configuration at the
 * template directory. Early in that sequence, setNetOfficeHome creates the working folders and
 * checks the database connection. A failure clears the shared run switch and stores a reason,
 * which isShouldRun and getReason expose; fields not yet read keep their initializers.
 */
package com.telrivo.common;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import net.javaseeker.core.configuration.DOM4JConfiguration;
import net.javaseeker.core.info.DatabaseInfo;
import net.javaseeker.core.security.FloodControl;
import net.javaseeker.core.util.FileUtil;
import net.javaseeker.core.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A collection of global constants for netOffice
 */

public final class NetOfficeConfig {
	/**
	 * Declared above the static block, so it is already initialized when the block,
	 * setNetOfficeHome or the parse helpers log through it.
	 */
	private static Log log = LogFactory.getLog(NetOfficeConfig.class);
	/**
	 * 配置
	 */
	private static final String OPTION_FILE_NAME = "netoffice.xml";
	/**
	 * 一些相应的文件模板
	 */
	private static final String NEWS_TEMPLATE_NAME = "news.template";
	/**
	 * All state and methods here are static, so callers use the class name directly and the empty
	 * body is never reached from outside.
	 */
	private NetOfficeConfig() {// private constructor to prevent the creation of instances.
	}

	/**
	 * 搜索分词 类
	 */
	private static String luceneAnalyzerClassName = "org.apache.lucene.analysis.standard.StandardAnalyzer";
	/**
	 * 总开关, 如果在启动过程中出错，就不会运行了
	 */
	private static boolean m_shouldRun = true;
	/**
	 * Explains the current value of m_shouldRun. It is replaced with an error text when reading
	 * the file, preparing the home folder or reaching the database fails, and also whenever
	 * setShouldRun is called.
	 */
	private static String m_reason = "Normal System";
	private static boolean m_guestUserInDatabase = false;
	/**
	 * 某些目录的列表
	 */
	private static String tempDir = "";
	/**
	 * Read directly from the netoffice_search key. Unlike the folders below, it is not derived
	 * from the home folder and is not created on disk here.
	 */
	private static String searchIndexDir = "";
	/**
	 * Set by setNetOfficeHome to the attachment subfolder of the home folder. If that method
	 * throws before reaching this assignment, the field keeps its initializer.
	 */
	private static String attachmentDir = "";
	/**
	 * Set by setNetOfficeHome to the backup subfolder of the home folder, after the temp and
	 * attachment folders have been created.
	 */
	private static String backupDir = "";
	/**
	 * The FreeMarker template loader at the end of the static block is built from this value. For
	 * that reason setNetOfficeHome must run before the loader is created.
	 */
	private static String templateDir = "";
	/**
	 * 模板配置
	 */
	private static Configuration freeMarkerConfiguration;
	/** 主目录目录，拥有配置文件文件和登录信息文件和日志文件的数据 */
	private static String NETOFFICE_HOME = "netOfficeHome";
	/**
	 * 网站管理员邮箱信息
	 */
	private static String WEBMASTER_EMAIL = "youremail@yourdomain.com";
	/**
	 * 网站Logo地址
	 */
	private static String LOGO_URL = "http://www.yourdomain.com";
	/**
	 * Locale names from the supported_locales key, split on semicolons. Each entry has its parsed
	 * Locale at the same index in SUPPORTED_LOCALES.
	 */
	private static String[] SUPPORTED_LOCALE_NAMES = {};
	/**
	 * Starts as an empty array and is replaced by an array sized to SUPPORTED_LOCALE_NAMES. If
	 * loading stops before that point, both arrays stay empty.
	 */
	private static Locale[] SUPPORTED_LOCALES = {};
	/**
	 * 单点登录地址
	 */
	private static String ZJLIB_CAS_URL = "";
	/**
	 * 短信接口地址
	 */
	private static String SMS_INTERLIB_URL = "";
	/**
	 * 短信服务器接口地址
	 */
	private static String SMS_SERVER_URL = "";
	/**
	 * 读者数据分析请求接口
	 */
	private static String READER_ANALYTIC_URL = "";
	/**
	 * 短信服务器IP
	 */
	private static String SMS_SERVER_IP = "";
	/**
	 * 短信服务器类型
	 */
	private static String SMS_SERVER_TYPE = "";
	/**
	 * 注册客户端IP
	 */
	private static String REGISTER_CLIENT_IP = "";
	/**
	 * 短信平台用户名
	 */
	private static String SMS_USER = "";
	/**
	 * 短信平台密码
	 */
	private static String SMS_PASSWORD = "";
	/**
	 * 内部图书馆ip
	 */
	private static String WEB_INTERLIB_IP = "";
	/**
	 * 内部图书馆端口号
	 */
	private static String WEB_INTERLIB_PORT = "";
	/**
	 * opac名称
	 */
	private static String OPAC_NAME = "";
	/**
	 * opac电话
	 */
	private static String OPAC_PHONE = "";
	/**
	 * XML文件导出路径
	 */
	private static String EXP_XML_PATH = "";
	/**
	 * 是否启用XML导出
	 */
	private static boolean ENABLE_EXP_XML = false;
	/**
	 * 积分解冻定时任务(JobPlanTask)每天执行的时刻，HH:mm:ss
	 */
	private static String JOB_PLAN_TASK_TIME = "10:40:00";
	/**
	 * XML导出定时任务(SmsNotifyTask)每天执行的时刻，HH:mm:ss
	 */
	private static String SMS_NOTIFY_TASK_TIME = "22:57:00";
	/**
	 * 图书馆标识
	 */
	private static String LIBRARY_ID = "";
	/**
	 * 特殊的分馆（具有最大的权限）
	 */
	private static String SPECIAL_LIBRARY = "";
	/**
	 * 开放馆藏
	 */
	private static boolean ENABLE_OPEN_PRESENT = false;
	/**
	 * 登录允许的IP
	 */
	private static String LOGIN_PERMIT_IP = "";
	/**
	 * 接口允许的IP
	 */
	private static String API_PERMIT_IP = "";
	/**
	 * 接口密码
	 */
	private static String API_PASSWORD = "";
	/**
	 * 是否启用证件信息注册
	 */
	private static boolean ENABLE_REGISTER_IDENTITY = false;
	/**
	 * 是否启用短信扫码认证
	 */
	private static boolean ENABLE_ENTER_FOR_SMS = false;
	/**
	 * 是否启用一证通
	 */
	private static boolean ENABLE_ONE_IDENTITY = false;
	/**
	 * 是否启用注册审核
	 */
	private static boolean ENABLE_REGISTER_AUDITING = false;
	/**
	 * 是否启用验证码
	 */
	private static boolean ENABLE_VALIDATE_CODE = true;

	/**
	 * Integer switches, unlike the boolean ENABLE_* flags above. They are read with getInt using
	 * fallback 0 and are not range-checked, so any configured integer is kept.
	 */
	private static int IS_REGISTER_IDENTITY = 0;
	private static int IS_ONE_IDENTITY = 0;
	private static int IS_REGISTER_AUDITING = 0;
	/**
	 * 活动日期排序
	 */
	private static int IS_ACTION_TIME_ORDER = 0;
	/**
	 * 活动编辑开关
	 */
	private static int IS_ACTION_EDITOR = 0;
	/**
	 * 本地图书馆 recno
	 */
	private static String LIBRARY_CODES = "";
	/**
	 * 本地图书馆 recno 2
	 */
	private static String LIBRARY_CODES2 = "";
	/**
	 * 普通用户可选择的图书馆自定义参考id
	 */
	private static String LIBRARY_CATEGORY_IDS = "";
	/**
	 * 图书条码前缀
	 */
	private static String SERVICE_PREFIX = "";
	/***
	 * opac书籍查询url
	 */
	private static String OPAC_BOOK_URL = "";
	/**
	 * 附件上传路径
	 */
	private static String ATTACH_FILE_PATH = "";
	/**
	 * 网站首页新闻显示数据行数
	 */
	private static int WEB_PAGE_ROWS = 3;
	/**
	 * 网站首页数据排序方式
	 */
	private static String WEB_PUBLISH_SORT_NAME = "create_time";
	/**
	 * 是否使用了第三方系统——控制添加修改物品等操作是否需验证登录用户并记录最后编辑者
	 */
	private static int IS_OTHER_SYSTEM = 0;
	/**
	 * 第三方系统同步、验证地址及相关参数
	 */
	private static String OTHER_SYSTEM_SYNC_URL;
	/**
	 * Like OTHER_SYSTEM_SYNC_URL, these four fields have no initializer, so they stay null if
	 * loading stops before they are read. Their getters return them without replacing null.
	 */
	private static String OTHER_SYSTEM_SYNC_URL2;
	private static String OTHER_SYSTEM_VALIDATE_URL;
	private static String OTHER_SYSTEM_BASIC_PASSWORD;
	private static String OTHER_SYSTEM_LIBRARY;
	/**
	 * 是否使用了云平台系统（云平台穿透，会员中心）
	 */
	private static int IS_CLOUD_SYSTEM = 0;
	/**
	 * Has no initializer. getInterlibOpacUrl and getInterlibOpacUrl2 turn a null value into an
	 * empty string and store that back.
	 */
	private static String INTERLIB_OPAC_URL;
	private static String INTERLIB_OPAC_URL2;
	/**
	 * 是否使用了表现层和逻辑层分开部署
	 */
	private static int IS_SPLIT_SYSTEM = 0;
	/**
	 * Has no initializer. getSyncPicturePath replaces a null value with an empty string on its
	 * first call.
	 */
	private static String SYNC_PICTURE_PATH;
	/**
	 * Read from library_name. getLibraryName replaces null the same way as the other lazily
	 * normalized getters.
	 */
	private static String libraryName;
	/**
	 * Read from referer_permit_url and returned by getRefererPermitUrl, which turns null into an
	 * empty string.
	 */
	private static String refererPermitUrl;
	/**
	 * 单点登录配置
	 */
	private static String sso_web_url;
	/**
	 * Each sso_* value is read from the key of the same name, and each of these getters replaces
	 * null with an empty string.
	 */
	private static String sso_server_url;
	private static String sso_appcode;
	private static String sso_libcode;
	private static String sso_key;
	/**
	 * Stored exactly as read from the file. URL-decoding happens only when getDefaultMemberName is
	 * called, not at load time.
	 */
	private static String default_member_name;
	/**
	 * 去掉图片宽度过滤
	 */
	private static int is_filter_width = 0;
	/**
	 * 控制前台物品分类权限
	 */
	private static int is_user_limit_category = 0;

	/**
	 * 查看直播
	 */
	private static String look_back_api_url;
	/**
	 * Returned through getLook_back_view_url, which, like getLook_back_api_url, replaces a null
	 * value before returning it.
	 */
	private static String look_back_view_url;
	/**
	 * 兑换方案，1两种，2三种
	 */
	private static int exchangeNum;
	/**
	 * 是否使用高校版相应功能
	 */
	private static int is_college = 0;
	/**
	 * 是否启用单点登录
	 */
	private static int is_sso_login = 0;
	/**
	 * 是否加密
	 */
	private static int is_encrypt = 0;
	/**
	 * sso_sync_libcode
	 */
	private static String sso_sync_libcode;
	/**
	 * 单点退出界面
	 */
	private static String sso_logout_url;

	/**
	 * Read from sso_reader_logout_url and sso_reader_relogin_url and exposed as
	 * getSsoRederLogoutUrl and getSsoRederReloginUrl. Both getters replace null.
	 */
	private static String sso_reader_logout_url;
	private static String sso_reader_relogin_url;
	/**
	 * 智慧文化云白名单
	 */
	private static String wisdom_culture_cloud_white_list_ip;
	/**
	 * 是否关闭了验证码
	 */
	private static int is_cancel_validate_code = 0;
	/**
	 * 是否立即启用gz_action.xml文件上传
	 */
	private static int is_upload_gz_action = 0;
	/**
	 * 认证中心接口配置
	 */
	private static String tjstclib_authCenterUrl;

	/**
	 * The three tjstclib_* strings are read together. Each getter lazily swaps null for an empty
	 * string.
	 */
	private static String tjstclib_appId;
	private static String tjstclib_secretKey;

	/**
	 * Both other_system_client_* getters replace null. They are read in the static block just
	 * after the tjstclib_* group.
	 */
	private static String other_system_client_id;
	private static String other_system_client_secret;
	/**
	 * Has no initializer; getRdscoreSystemUrl normalizes null. rdscore_url further down is a
	 * separate key with its own getter.
	 */
	private static String rdscore_system_url;
	/**
	 * 自动开户
	 */
	private static String auto_rdscore_url;
	/**
	 * 识别客户端
	 */
	private static int is_sso_group_no_login;
	/**
	 * 自助借还
	 */
	private static String zt_open_api_url;
	/**
	 * The four zt_open_api_* values are read next to each other, and every one of their getters
	 * replaces null.
	 */
	private static String zt_open_api_appid;
	private static String zt_open_api_secret;
	private static String zt_open_api_orgid;

	/**
	 * Only gold_rolls_api, gold_rolls_unitcode and gold_rolls_global_code have getters that
	 * replace null.
	 */
	private static String gold_rolls_unitcode;
	private static String gold_rolls_global_code;
	private static String gold_rolls_api;
	/**
	 * getGoldRollsAppid, getGoldRollsSecret, getGoldRollsSellerOrgid and getGoldRollsLibOrgid
	 * return the field unchanged. That value is null if loading stopped before it was read.
	 */
	private static String gold_rolls_appid;
	private static String gold_rolls_secret;
	private static String gold_rolls_seller_orgid;
	private static String gold_rolls_lib_orgid;

	/**
	 * Both strings have getters that replace null. The two token switches below are integers read
	 * with fallback 0.
	 */
	private static String permit_hosts;
	private static String rdscore_url;
	private static int is_validate_token = 0;
	private static int is_csrf_token = 0;

	/**
	 * dglib接口配置
	 */
	private static String dglib_app_api_url;
	/**
	 * The dglib_* values are read with fallback-bearing getString calls, and their getters also
	 * replace null.
	 */
	private static String dglib_app_api_appid;
	private static String dglib_app_api_appkey;

	/**
	 * tcc_sso_server_url is read near the end of the block, and sso_login_header is read near the
	 * start with the other sso_* keys. Both getters replace null.
	 */
	private static String tcc_sso_server_url;
	private static String sso_login_header;

	/**
	 * The three wly_* strings are read together, and their getters replace null.
	 */
	private static String wly_api_url;
	private static String wly_api_appid;
	private static String wly_api_secret;

	/**
	 * The three tv_api_* strings are read together, and their getters replace null.
	 */
	private static String tv_api_url;
	private static String tv_api_appid;
	private static String tv_api_secret;

	/**
	 * Read right after the sso_* group. Both getters turn null into an empty string.
	 */
	private static String interlib_user;
	private static String interlib_password;

	/**
	 * Integer with fallback 0 and no range check, so a negative configured value is kept as is.
	 */
	private static int login_fail_limit_minute = 0;

	/**
	 * The integer switches in this group all use fallback 0. sm_key and company_sm_key are strings
	 * whose getters replace null.
	 */
	private static int is_sm_password = 0;
	private static String sm_key;
	private static int change_password_day = 0;
	private static int is_change_md5 = 0;
	private static int is_company_sm_password = 0;
	private static String company_sm_key;
	/**
	 * These three integers are read with fallback 0 and are exposed through getIsGiftExchange,
	 * getIsGzlibScore and getIsHiddenEnterForTime.
	 */
	private static int is_gift_exchange = 0;
	private static int is_gzlib_score = 0;
	private static int is_hidden_enter_for_time = 0;

	/**
	 * No initializers, so each starts null. The username and token are read much further down the
	 * block than the url, appid and secret, so a failure in between leaves only those two null.
	 * All five getters replace null.
	 */
	private static String wx_api_url;
	private static String wx_api_appid;
	private static String wx_api_token;
	private static String wx_api_secret_key;
	private static String wx_api_username;
	/**
	 * The only wx_* field with a built-in value. The static block passes that value back as the
	 * read's fallback, so it is kept when the key is missing.
	 */
	private static String wx_media_url = "http://file.api.weixin.qq.com/cgi-bin/media";
	/**
	 * Read with getBoolean and fallback false, near the end of the locale-independent settings.
	 */
	private static boolean enable_change_freeze_score = false;

	/**
	 * The onecard_* getters return these fields without a null check.
	 */
	private static String onecard_api_url;
	private static String onecard_app_code;
	private static String onecard_app_key;
	private static String onecard_api_key;
	private static String onecard_api_libcode;

	/**
	 * The openlib_* getters return the fields as stored, with no null replacement.
	 */
	private static String openlib_api_url;
	private static String openlib_api_appid;
	private static String openlib_api_secret;

	/**
	 * Read from database_name and returned as stored by getDatabaseName.
	 */
	private static String database_name = "";

	/**
	 * The zslib_* values and sso_ticket_api_url have no initializers, and their getters do not
	 * replace null.
	 */
	private static String zslib_api_url;
	private static String zslib_api_pic_path;
	private static String zslib_api_config;
	private static String zslib_api_lib_id;
	private static String zslib_api_secret;
	private static String zslib_api_category_ids;
	private static String sso_ticket_api_url;

	/**
	 * 默认的语言名称
	 */
	private static String DEFAULT_LOCALE_NAME = "en";
	/**
	 * Stays null until the static block parses DEFAULT_LOCALE_NAME. It remains null if loading
	 * fails before that step, and getDefaultLocale then returns null.
	 */
	private static Locale DEFAULT_LOCALE = null;
	/**
	 * 访客的默认显示名称
	 */
	private static String DEFAULT_GUEST_NAME = "Guest";
	/**
	 * 是否禁用免密登录
	 */
	private static boolean DISABLE_PASSWORDLESS_AUTH = true;
	/**
	 * 是否要求注册后激活账号
	 */
	private static boolean REQUIRE_ACTIVATION = false;
	/**
	 * 是否在cookie中保持用户名字
	 */
	private static boolean ENABLE_LOGIN_INFO_IN_COOKIE = true;
	/**
	 * 是否在session中
	 */
	private static boolean ENABLE_LOGIN_INFO_IN_SESSION = true;
	/**
	 * Both are read with fallback false, next to the cookie and session flags.
	 */
	private static boolean ENABLE_LOGIN_INFO_IN_REALM = false;
	private static boolean ENABLE_LOGIN_INFO_IN_CUSTOMIZATION = false;

	/**
	 * 启用登录，启用注册，启用发帖，启用头像，启用短信群发，启用表情，启用RSS种子
	 */
	private static boolean ENABLE_LOGIN = true;
	/**
	 * Each flag mirrors an enable_* key of the same name and uses its initializer as the read's
	 * fallback. ENABLE_GROUP_SMS is the exception: it is read early in the block beside the SMS
	 * settings, with fallback false.
	 */
	private static boolean ENABLE_NEW_MEMBER = true;
	private static boolean ENABLE_NEW_POST = true;
	private static boolean ENABLE_AVATAR = true;
	private static boolean ENABLE_GROUP_SMS = false;
	private static boolean ENABLE_EMOTICON = true;
	private static boolean ENABLE_RSS = true;
	/**
	 * 启用监控，附件上传大小
	 */
	private static boolean ENABLE_WATCH = true;
	/**
	 * Read with fallback true, just before the captcha and index-page flags.
	 */
	private static boolean ENABLE_ATTACHMENT = true;
	/**
	 * Holds the number returned by parseIntSizeValue: a plain number unchanged, a K suffix times
	 * 1024, an M suffix times 1048576. A negative result is raised to 0.
	 */
	private static int MAX_ATTACHMENT_SIZE = 1024;
	/**
	 * 新建论坛管理其他，验证码配置参数
	 */
	private static boolean ENABLE_AUTO_FORUM_OWNER = false;
	/**
	 * Read with fallback false. ENABLE_AUTO_FORUM_OWNER above is not read from the file at all in
	 * this block.
	 */
	private static boolean ENABLE_CAPTCHA = false;
	/**
	 * 新的首页配置开关
	 */
	private static boolean ENABLE_NEW_INDEX_PAGE = true;
	/**
	 * 最爱帖块
	 */
	private static int MAX_FAVORITE_THREAD = 128;
	/**
	 * 热贴
	 */
	private static int HOT_TOPIC_THRESHOLD = 10;
	/**
	 * 每小时每个用户可以发文，新的注册，登陆的数量
	 */
	private static int MAX_POSTS_PER_HOUR = 20;
	/**
	 * Together with MAX_POSTS_PER_HOUR, these limits are clamped to at least 0 and then handed to
	 * FloodControl under the NetOfficeGlobal flood IDs.
	 */
	private static int MAX_MEMBERS_PER_HOUR = 2;
	private static int MAX_LOGINS_PER_HOUR = 5;
	/**
	 * 最新备份配置
	 */
	static boolean ENABLE_BACKUP_ON_SERVER = true;
	/**
	 * A fixed prefix, not read from configuration, unlike the non-final ENABLE_BACKUP_ON_SERVER
	 * just above.
	 */
	public static final String BACKUP_FILE_PREFIX = "netOffice-";
	/**
	 * Entry names inside a backup zip: the main XML entry, followed by two folder prefixes that
	 * each end in a slash.
	 */
	public static final String BACKUP_FILE_MainXmlFileNameInZip = "IMPORT.xml";
	public static final String BACKUP_FILE_AvatarsDirNameInZip = "AVATARS/";
	public static final String BACKUP_FILE_AttachsDirNameInZip = "ATTACHMENTS/";
	/**
	 * 最大导入
	 */
	private static int MAX_IMPORT_SIZE = 4096000;
	public static final int IMPORTEXPORT_TYPE_MVN_XML = 0; // 支持MVN XML
	public static final int IMPORTEXPORT_TYPE_MVN_ZIP = 1; // 支持MVNforum ZIP
	public static final int IMPORTEXPORT_TYPE_JIVE_XML = 2; // 支持 JIVE XML

	// 消息显示级别
	public static final int MESSAGE_LEVEL_ALL_MESSAGES = 0;
	public static final int MESSAGE_LEVEL_IMPORTANT_MESSAGES = 1;
	public static final int MESSAGE_LEVEL_ONLY_ERRORS = 2;

	// 会话时长,1000 x 60 x 30 = 30分钟
	public static final int SESSION_DURATION = 1000 * 60 * 30;
	/**
	 * 最大可编辑时间
	 */
	private static int MAX_EDIT_DAYS = 7;
	/**
	 * 最大可添加文件的时间
	 */
	private static int MAX_ATTACH_DAYS = 1;
	/**
	 * 最大可删除时间
	 */
	private static int MAX_DELETE_DAYS = 1;
	/**
	 * 网页显示，RSS显示
	 */
	private static int ROWS_PER_PAGE = 10;
	/**
	 * Raised to at least 5 at load time, just like ROWS_PER_PAGE; neither value has an upper
	 * bound.
	 */
	private static int ROWS_PER_RSS = 15;
	/**
	 * 默认一些参数
	 */

	private static int DEFAULT_WATCH_OPTION = 0;
	/**
	 * The accepted range is 0 to 4. Any other configured value is reset to 0, the same as for
	 * DEFAULT_WATCH_OPTION.
	 */
	private static int DEFAULT_MODERATION_OPTION = 0;

	static {
		// ////////////////////////////////////////////////////////////////////////
		// PART 1: PROPERTY FILE
		// ////////////////////////////////////////////////////////////////////////
		String testPath = "";
		// Both fileMsg and testPath are appended to the error text in the catch below.
		String fileMsg = "hello";
		String strPathName;
		// Set only in the catch, where it becomes both the logged message and the stored reason.
		String msg = "";
		// Everything up to the FreeMarker setup runs in one try. The first exception skips all
		// later reads, and the catch records it instead of letting it escape class initialization.
		try {
			strPathName = FileUtil.getServletClassesPath();
			// The file name is joined to the classes path without inserting a separator, so the
			// result depends on the exact form of the path FileUtil returns.
			String configFilename = strPathName + OPTION_FILE_NAME;
			File propertiesFile = new File(configFilename);
			// Kept so the failure message can show which path was tried, even if the configuration
			// object could not be built.
			testPath = configFilename;
			// Each later call passes a dotted key under netofficeconfig plus a fallback value.
			DOM4JConfiguration conf = new DOM4JConfiguration(new File(configFilename));

			// Must be assigned before the next call, because setNetOfficeHome builds its subfolder
			// paths from this field rather than from its argument.
			NETOFFICE_HOME = conf.getString("netofficeconfig.netoffice_home", "");
			// Creates the temp, attachment, backup, log and template folders. templateDir has to
			// be set here, ahead of the FreeMarker loader at the end of the block.
			NetOfficeConfig.setNetOfficeHome(NETOFFICE_HOME);

			// Only stored; this folder is not created or checked here, unlike the folders handled
			// by setNetOfficeHome.
			searchIndexDir = conf.getString("netofficeconfig.netoffice_search", "");
			WEBMASTER_EMAIL = conf.getString("netofficeconfig.webmaster_email", "");
			// LOGO_URL passes its own initializer as the fallback, so it survives a missing key.
			// WEBMASTER_EMAIL just above does not.
			LOGO_URL = conf.getString("netofficeconfig.logo_url", LOGO_URL);

			ATTACH_FILE_PATH = conf.getString("netofficeconfig.attach_file_path", "");
			ZJLIB_CAS_URL = conf.getString("netofficeconfig.zjlib_cas_url", "");
			SMS_INTERLIB_URL = conf.getString("netofficeconfig.sms_interlib_url", "");

			INTERLIB_OPAC_URL = conf.getString("netofficeconfig.interlib_opac_url", "");
			INTERLIB_OPAC_URL2 = conf.getString("netofficeconfig.interlib_opac_url2", "");

			SMS_SERVER_URL = conf.getString("netofficeconfig.sms_server_url", "");
			READER_ANALYTIC_URL = conf.getString("netofficeconfig.reader_analytics_url", "");
			SMS_SERVER_IP = conf.getString("netofficeconfig.sms_server_ip", "");
			SMS_SERVER_TYPE = conf.getString("netofficeconfig.sms_server_type", "");
			// The group SMS flag is read here with the other SMS settings rather than with the
			// remaining ENABLE_* flags further down.
			ENABLE_GROUP_SMS = conf.getBoolean("netofficeconfig.enable_group_sms", false);
			LIBRARY_ID = conf.getString("netofficeconfig.library_id", "");
			libraryName = conf.getString("netofficeconfig.library_name", "");
			refererPermitUrl = conf.getString("netofficeconfig.referer_permit_url", "");

			sso_server_url = conf.getString("netofficeconfig.sso_server_url", "");
			sso_web_url = conf.getString("netofficeconfig.sso_web_url", "");
			sso_appcode = conf.getString("netofficeconfig.sso_appcode", "");
			sso_libcode = conf.getString("netofficeconfig.sso_libcode", "");
			sso_sync_libcode = conf.getString("netofficeconfig.sso_sync_libcode", "");
			sso_key = conf.getString("netofficeconfig.sso_key", "");
			sso_login_header = conf.getString("netofficeconfig.sso_login_header", "");

			interlib_user = conf.getString("netofficeconfig.interlib_user", "");
			interlib_password = conf.getString("netofficeconfig.interlib_password", "");

			rdscore_system_url = conf.getString("netofficeconfig.rdscore_system_url", "");
			auto_rdscore_url = conf.getString("netofficeconfig.auto_rdscore_url", "");
			default_member_name = conf.getString("netofficeconfig.default_member_name", "");

			SPECIAL_LIBRARY = conf.getString("netofficeconfig.special_library", "");
			LIBRARY_CODES = conf.getString("netofficeconfig.library_codes", "");
			LIBRARY_CODES2 = conf.getString("netofficeconfig.library_codes2", "");
			LIBRARY_CATEGORY_IDS = conf.getString("netofficeconfig.library_category_ids", "");
			SERVICE_PREFIX = conf.getString("netofficeconfig.service_prefix", "");
			// The field's initializer is kept only if loading stops before this line. A missing
			// key takes the fallback passed here instead.
			WEB_PUBLISH_SORT_NAME = conf.getString("netofficeconfig.web_publish_sort_name", "");
			ENABLE_REGISTER_IDENTITY = conf.getBoolean("netofficeconfig.enable_register_identity", false);
			ENABLE_REGISTER_AUDITING = conf.getBoolean("netofficeconfig.enable_register_auditing", false);
			ENABLE_VALIDATE_CODE = conf.getBoolean("netofficeconfig.enable_validate_code", true);
			ENABLE_ONE_IDENTITY = conf.getBoolean("netofficeconfig.enable_one_identity", false);
			IS_REGISTER_IDENTITY = conf.getInt("netofficeconfig.is_register_identity", 0);
			IS_REGISTER_AUDITING = conf.getInt("netofficeconfig.is_register_auditing", 0);
			IS_ONE_IDENTITY = conf.getInt("netofficeconfig.is_one_identity", 0);
			// The fallback 1 differs from the field's initializer 0. A file without this key
			// yields 1, while a load that failed earlier leaves 0.
			IS_ACTION_TIME_ORDER = conf.getInt("netofficeconfig.is_action_time_order", 1);
			IS_ACTION_EDITOR = conf.getInt("netofficeconfig.is_action_editor", 0);
			// The fallback 3 matches the initializer, so a missing key and a failed load give the
			// same row count.
			WEB_PAGE_ROWS = conf.getInt("netofficeconfig.web_page_rows", 3);
			IS_OTHER_SYSTEM = conf.getInt("netofficeconfig.is_other_system", 0);
			IS_CLOUD_SYSTEM = conf.getInt("netofficeconfig.is_cloud_system", 0);
			IS_SPLIT_SYSTEM = conf.getInt("netofficeconfig.is_split_system", 0);
			is_filter_width = conf.getInt("netofficeconfig.is_filter_width", 0);
			is_college = conf.getInt("netofficeconfig.is_college", 0);
			is_sso_login = conf.getInt("netofficeconfig.is_sso_login", 0);
			is_sso_group_no_login = conf.getInt("netofficeconfig.is_sso_group_no_login", 0);
			is_encrypt = conf.getInt("netofficeconfig.is_encrypt", 0);

			is_validate_token = conf.getInt("netofficeconfig.is_validate_token", 0);
			is_csrf_token = conf.getInt("netofficeconfig.is_csrf_token", 0);
			is_cancel_validate_code = conf.getInt("netofficeconfig.is_cancel_validate_code", 0);
			is_upload_gz_action = conf.getInt("netofficeconfig.is_upload_gz_action", 0);
			is_user_limit_category = conf.getInt("netofficeconfig.is_user_limit_category", 0);
			is_sm_password = conf.getInt("netofficeconfig.is_sm_password", 0);
			is_company_sm_password = conf.getInt("netofficeconfig.is_company_sm_password", 0);

			is_change_md5 = conf.getInt("netofficeconfig.is_change_md5", 0);
			is_gift_exchange = conf.getInt("netofficeconfig.is_gift_exchange", 0);
			is_gzlib_score = conf.getInt("netofficeconfig.is_gzlib_score", 0);
			is_hidden_enter_for_time = conf.getInt("netofficeconfig.is_hidden_enter_for_time", 0);

			login_fail_limit_minute = conf.getInt("netofficeconfig.login_fail_limit_minute", 0);
			change_password_day = conf.getInt("netofficeconfig.change_password_day", 0);
			sm_key = conf.getString("netofficeconfig.sm_key", "");
			company_sm_key = conf.getString("netofficeconfig.company_sm_key", "");

			look_back_api_url = conf.getString("netofficeconfig.look_back_api_url", "");
			look_back_view_url = conf.getString("netofficeconfig.look_back_view_url", "");

			sso_logout_url = conf.getString("netofficeconfig.sso_logout_url", "");
			sso_reader_logout_url = conf.getString("netofficeconfig.sso_reader_logout_url", "");
			sso_reader_relogin_url = conf.getString("netofficeconfig.sso_reader_relogin_url", "");

			zt_open_api_url = conf.getString("netofficeconfig.zt_open_api_url", "");
			zt_open_api_appid = conf.getString("netofficeconfig.zt_open_api_appid", "");
			zt_open_api_secret = conf.getString("netofficeconfig.zt_open_api_secret", "");
			zt_open_api_orgid = conf.getString("netofficeconfig.zt_open_api_orgid", "");

			wly_api_url = conf.getString("netofficeconfig.wly_api_url", "");
			wly_api_appid = conf.getString("netofficeconfig.wly_api_appid", "");
			wly_api_secret = conf.getString("netofficeconfig.wly_api_secret", "");

			tv_api_url = conf.getString("netofficeconfig.tv_api_url", "");
			tv_api_appid = conf.getString("netofficeconfig.tv_api_appid", "");
			tv_api_secret = conf.getString("netofficeconfig.tv_api_secret", "");

			tjstclib_authCenterUrl = conf.getString("netofficeconfig.tjstclib_authCenterUrl", "");
			tjstclib_appId = conf.getString("netofficeconfig.tjstclib_appId", "");
			tjstclib_secretKey = conf.getString("netofficeconfig.tjstclib_secretKey", "");

			other_system_client_id = conf.getString("netofficeconfig.other_system_client_id", "");
			other_system_client_secret = conf.getString("netofficeconfig.other_system_client_secret", "");

			gold_rolls_api = conf.getString("netofficeconfig.gold_rolls_api", "");
			gold_rolls_unitcode = conf.getString("netofficeconfig.gold_rolls_unitcode", "");
			gold_rolls_global_code = conf.getString("netofficeconfig.gold_rolls_global_code", "");
			gold_rolls_appid = conf.getString("netofficeconfig.gold_rolls_appid", "");
			gold_rolls_secret = conf.getString("netofficeconfig.gold_rolls_secret", "");
			gold_rolls_seller_orgid = conf.getString("netofficeconfig.gold_rolls_seller_orgid", "");
			gold_rolls_lib_orgid = conf.getString("netofficeconfig.gold_rolls_lib_orgid", "");

			dglib_app_api_url = conf.getString("netofficeconfig.dglib_app_api_url", "");
			dglib_app_api_appid = conf.getString("netofficeconfig.dglib_app_api_appid", "");
			dglib_app_api_appkey = conf.getString("netofficeconfig.dglib_app_api_appkey", "");

			onecard_api_url = conf.getString("netofficeconfig.onecard_api_url", "");
			onecard_api_key = conf.getString("netofficeconfig.onecard_api_key", "");
			onecard_app_code = conf.getString("netofficeconfig.onecard_app_code", "");
			onecard_app_key = conf.getString("netofficeconfig.onecard_app_key", "");
			onecard_api_libcode = conf.getString("netofficeconfig.onecard_api_libcode", "");

			wx_api_url = conf.getString("netofficeconfig.wx_api_url", "");
			wx_api_appid = conf.getString("netofficeconfig.wx_api_appid", "");
			wx_api_secret_key = conf.getString("netofficeconfig.wx_api_secret_key", "");

			openlib_api_url = conf.getString("netofficeconfig.openlib_api_url", "");
			openlib_api_appid = conf.getString("netofficeconfig.openlib_api_appid", "");
			openlib_api_secret = conf.getString("netofficeconfig.openlib_api_secret", "");

			zslib_api_url = conf.getString("netofficeconfig.zslib_api_url", "");
			zslib_api_pic_path = conf.getString("netofficeconfig.zslib_api_pic_path", "");
			zslib_api_config = conf.getString("netofficeconfig.zslib_api_config", "");
			zslib_api_lib_id = conf.getString("netofficeconfig.zslib_api_lib_id", "");
			zslib_api_secret = conf.getString("netofficeconfig.zslib_api_secret", "");
			zslib_api_category_ids = conf.getString("netofficeconfig.zslib_api_category_ids", "");

			wx_api_username = conf.getString("netofficeconfig.wx_api_username", "");
			wx_api_token = conf.getString("netofficeconfig.wx_api_token", "");
			// The current built-in address is passed as the fallback, so it is kept when the key
			// is absent.
			wx_media_url = conf.getString("netofficeconfig.wx_media_url", wx_media_url);

			sso_ticket_api_url = conf.getString("netofficeconfig.sso_ticket_api_url", "");
			tcc_sso_server_url = conf.getString("netofficeconfig.tcc_sso_server_url", "");
			wisdom_culture_cloud_white_list_ip = conf.getString("netofficeconfig.wisdom_culture_cloud_white_list_ip", "");

			OTHER_SYSTEM_SYNC_URL = conf.getString("netofficeconfig.other_system_sync_url", "");
			OTHER_SYSTEM_SYNC_URL2 = conf.getString("netofficeconfig.other_system_sync_url2", "");

			OTHER_SYSTEM_VALIDATE_URL = conf.getString("netofficeconfig.other_system_validate_url", "");
			OTHER_SYSTEM_BASIC_PASSWORD = conf.getString("netofficeconfig.other_system_basic_password", "");
			OTHER_SYSTEM_LIBRARY = conf.getString("netofficeconfig.other_system_library", "");

			LOGIN_PERMIT_IP = conf.getString("netofficeconfig.login_permit_ip", "");
			API_PERMIT_IP = conf.getString("netofficeconfig.api_permit_ip", "");
			API_PASSWORD = conf.getString("netofficeconfig.api_password", "");
			permit_hosts = conf.getString("netofficeconfig.permit_hosts", "");
			rdscore_url = conf.getString("netofficeconfig.rdscore_url", "");

			OPAC_BOOK_URL = conf.getString("netofficeconfig.opac_book_url", "");
			ENABLE_OPEN_PRESENT = conf.getBoolean("netofficeconfig.enable_open_present", false);
			ENABLE_ENTER_FOR_SMS = conf.getBoolean("netofficeconfig.enable_enter_for_sms", false);

			REGISTER_CLIENT_IP = conf.getString("netofficeconfig.register_client_ip", "");
			database_name = conf.getString("netofficeconfig.database_name", "");

			SMS_USER = conf.getString("netofficeconfig.sms_user", "");
			SMS_PASSWORD = conf.getString("netofficeconfig.sms_password", "");

			SYNC_PICTURE_PATH = conf.getString("netofficeconfig.sync_picture_path", "");
			// The fallback is 1, but the field has no initializer, so a load that stops before
			// this line leaves 0.
			exchangeNum = conf.getInt("netofficeconfig.exchange_num", 1);

			// For example, 'en;zh_CN' yields two names, which are parsed into locales below.
			String supportedLocales = conf.getString("netofficeconfig.supported_locales", "");
			SUPPORTED_LOCALE_NAMES = StringUtil.getStringArray(supportedLocales, ";");

			WEB_INTERLIB_IP = conf.getString("netofficeconfig.opac_config.ip", "");
			WEB_INTERLIB_PORT = conf.getString("netofficeconfig.opac_config.port", "");
			OPAC_PHONE = conf.getString("netofficeconfig.opac_config.opac_phone", "");
			OPAC_NAME = conf.getString("netofficeconfig.opac_config.opac_name", "");
			EXP_XML_PATH = conf.getString("netofficeconfig.exp_xml_path", "");
			ENABLE_EXP_XML = conf.getBoolean("netofficeconfig.enable_exp_xml", false);
			// Both task times use their initializers as fallbacks, so a missing key keeps 10:40:00
			// and 22:57:00. The strings are stored as read, without checking the HH:mm:ss shape.
			JOB_PLAN_TASK_TIME = conf.getString("netofficeconfig.job_plan_task_time", JOB_PLAN_TASK_TIME);
			SMS_NOTIFY_TASK_TIME = conf.getString("netofficeconfig.sms_notify_task_time", SMS_NOTIFY_TASK_TIME);
			enable_change_freeze_score = conf.getBoolean("netofficeconfig.enable_change_freeze_score", false);

			// Sized from the name array so that each name has a slot at the same index.
			SUPPORTED_LOCALES = new Locale[SUPPORTED_LOCALE_NAMES.length];

			for (int i = 0; i < SUPPORTED_LOCALE_NAMES.length; i++) {
				String s = SUPPORTED_LOCALE_NAMES[i];
				// Trimming and turning underscores into hyphens lets the language-tag parser
				// accept names such as 'zh_CN', which becomes the zh-CN locale.
				SUPPORTED_LOCALES[i] = Locale.forLanguageTag(s.trim().replace('_', '-'));

			}

			// get config for Default Locale name
			try {
				// If reading this key throws, the previous value 'en' is kept and only a warning
				// is logged. The guest name below has the same guard.
				DEFAULT_LOCALE_NAME = conf.getString("netofficeconfig.default_locale_name", "");
			} catch (Exception ex) {
				log.warn(ex.getMessage());
			}
			// Parsed with the same trim and underscore-to-hyphen rule used for the supported
			// locales.
			DEFAULT_LOCALE = Locale.forLanguageTag(DEFAULT_LOCALE_NAME.trim().replace('_', '-'));
			// get config for Default Guest Name
			try {
				// Uses its initializer 'Guest' as the fallback, and a read error also leaves that
				// value in place.
				DEFAULT_GUEST_NAME = conf.getString("netofficeconfig.default_guest_name", DEFAULT_GUEST_NAME);
			} catch (Exception ex) {
				log.warn(ex.getMessage());
			}
			// get config for disable passwordless authentication
			DISABLE_PASSWORDLESS_AUTH = conf.getBoolean("netofficeconfig.disable_passwordless_auth", true);
			// get config for require activation
			REQUIRE_ACTIVATION = conf.getBoolean("netofficeconfig.require_activation", false);

			// get config for enabling login information in cookie, session,
			// realm and customization
			ENABLE_LOGIN_INFO_IN_COOKIE = conf.getBoolean("netofficeconfig.enable_login_info_in_cookie", true);
			// Read with fallback true, matching the cookie flag above; the realm and customization
			// flags that follow default to false.
			ENABLE_LOGIN_INFO_IN_SESSION = conf.getBoolean("netofficeconfig.enable_login_info_in_session", true);
			ENABLE_LOGIN_INFO_IN_REALM = conf.getBoolean("netofficeconfig.enable_login_info_in_realm", false);
			ENABLE_LOGIN_INFO_IN_CUSTOMIZATION = conf.getBoolean("netofficeconfig.enable_login_info_in_customization", false);

			// get config for Enabling Or Disabling login
			ENABLE_LOGIN = conf.getBoolean("netofficeconfig.enable_login", true);
			// get config for Enabling Or Disabling new member
			ENABLE_NEW_MEMBER = conf.getBoolean("netofficeconfig.enable_new_member", true);
			// get config for Enabling Or Disabling new post
			ENABLE_NEW_POST = conf.getBoolean("netofficeconfig.enable_new_post", true);
			// get config for Enabling Or Disabling avatar
			ENABLE_AVATAR = conf.getBoolean("netofficeconfig.enable_avatar", true);
			// get config for Enabling Or Disabling emoticons
			ENABLE_EMOTICON = conf.getBoolean("netofficeconfig.enable_emoticon", true);
			// get config for Enabling Or Disabling RSS
			ENABLE_RSS = conf.getBoolean("netofficeconfig.enable_rss", true);
			// get config for Enabling Or Disabling post watch
			ENABLE_WATCH = conf.getBoolean("netofficeconfig.enable_watch", true);
			// get config for Enabling Or Disabling attachment upload
			ENABLE_ATTACHMENT = conf.getBoolean("netofficeconfig.enable_attachment", true);

			// get config for Enabling captcha
			ENABLE_CAPTCHA = conf.getBoolean("netofficeconfig.enable_captcha", false);
			// get config for Enabling new index page
			ENABLE_NEW_INDEX_PAGE = conf.getBoolean("netofficeconfig.enable_new_index_page", true);
			// get config for attachment size
			MAX_ATTACHMENT_SIZE = parseIntSizeValue(
					conf.getString("netofficeconfig.max_attachment_size"), 1024);
			// For example, '2048M' gives 2048 times 1048576, which is past int range and wraps
			// negative, so this clamp sets it to 0. An unparsable value gives 1024.
			if (MAX_ATTACHMENT_SIZE < 0)
				MAX_ATTACHMENT_SIZE = 0;
			// get config for maximum favorite thread
			MAX_FAVORITE_THREAD = conf.getInt("netofficeconfig.max_favorite_thread", 128);
			// Zero is accepted, and only negative values are lifted.
			if (MAX_FAVORITE_THREAD < 0)
				MAX_FAVORITE_THREAD = 0;

			// get config for maximum can-edit-post days
			MAX_EDIT_DAYS = conf.getInt("netofficeconfig.max_edit_days", 7);
			// The three day limits allow zero; each negative value becomes 0 independently of the
			// others.
			if (MAX_EDIT_DAYS < 0)
				MAX_EDIT_DAYS = 0;

			// get config for maximum can-attach-to-post days
			MAX_ATTACH_DAYS = conf.getInt("netofficeconfig.max_attach_days", 1);
			if (MAX_ATTACH_DAYS < 0)
				MAX_ATTACH_DAYS = 0;

			// get config for maximum can-delete-post days
			MAX_DELETE_DAYS = conf.getInt("netofficeconfig.max_delete_days", 1);
			if (MAX_DELETE_DAYS < 0)
				MAX_DELETE_DAYS = 0;

			// get config for ROWS_PER_PAGE
			ROWS_PER_PAGE = conf.getInt("netofficeconfig.rows_per_page", 10);
			// For example, a configured 3 becomes 5, and there is no upper bound.
			if (ROWS_PER_PAGE < 5)
				ROWS_PER_PAGE = 5;

			// get config for ROWS_PER_RSS
			ROWS_PER_RSS = conf.getInt("netofficeconfig.rows_per_rss", 15);
			if (ROWS_PER_RSS < 5)
				ROWS_PER_RSS = 5;

			// get config for HOT_TOPIC_THRESHOLD
			HOT_TOPIC_THRESHOLD = conf.getInt("netofficeconfig.hot_topic_threshold", 10);
			// The floor here is 5 rather than 0, unlike the per-hour limits below.
			if (HOT_TOPIC_THRESHOLD < 5)
				HOT_TOPIC_THRESHOLD = 5;

			// get config for unusual activity detection
			MAX_POSTS_PER_HOUR = conf.getInt("netofficeconfig.max_posts_per_hour", MAX_POSTS_PER_HOUR);
			// Each per-hour limit falls back to its own initializer when the key is missing, and
			// negatives become 0.
			if (MAX_POSTS_PER_HOUR < 0)
				MAX_POSTS_PER_HOUR = 0;
			MAX_MEMBERS_PER_HOUR = conf.getInt("netofficeconfig.max_members_per_hour", MAX_MEMBERS_PER_HOUR);
			if (MAX_MEMBERS_PER_HOUR < 0)
				MAX_MEMBERS_PER_HOUR = 0;
			MAX_LOGINS_PER_HOUR = conf.getInt("netofficeconfig.max_logins_per_hour", MAX_LOGINS_PER_HOUR);
			if (MAX_LOGINS_PER_HOUR < 0)
				MAX_LOGINS_PER_HOUR = 0;

			// get config for ENABLE_BACKUP_ON_SERVER
			ENABLE_BACKUP_ON_SERVER = conf.getBoolean("netofficeconfig.enable_backup_on_server", true);

			// get config for MAX_IMPORT_SIZE
			MAX_IMPORT_SIZE = parseIntSizeValue(
					conf.getString("netofficeconfig.max_import_size", "4096000"), 4096000);

			// get config for DEFAULT_WATCH_OPTION
			DEFAULT_WATCH_OPTION = conf.getInt("netofficeconfig.default_watch_option", 0);
			// For example, 7 is outside 0..4 and becomes 0, and so does -1.
			if ((DEFAULT_WATCH_OPTION < 0) || (DEFAULT_WATCH_OPTION > 4))
				DEFAULT_WATCH_OPTION = 0;

			// get config for DEFAULT_MODERATION_OPTION
			DEFAULT_MODERATION_OPTION = conf.getInt("netofficeconfig.default_moderation_option", 0);
			// Uses the same 0 to 4 window as the watch option, with 0 as the replacement.
			if ((DEFAULT_MODERATION_OPTION < 0) || (DEFAULT_MODERATION_OPTION > 4))
				DEFAULT_MODERATION_OPTION = 0;

			// update flood configure
			FloodControl.setOption(NetOfficeGlobal.FLOOD_ID_NEW_MEMBER, MAX_MEMBERS_PER_HOUR);
			// The clamped values, not the raw configuration, are passed on, so FloodControl gets
			// no negative limit from this block.
			FloodControl.setOption(NetOfficeGlobal.FLOOD_ID_NEW_POST, MAX_POSTS_PER_HOUR);
			FloodControl.setOption(NetOfficeGlobal.FLOOD_ID_LOGIN, MAX_LOGINS_PER_HOUR);

			// ////////////////////////////////////////////////////////////////////
			// PART 2 SOME FINITE CHOICES
			// ////////////////////////////////////////////////////////////////////

			// Set up the Freemarker engine
			freeMarkerConfiguration = Configuration.getDefaultConfiguration();
			// getTemplateDir returns the folder set by setNetOfficeHome. If that method threw
			// before assigning it, the field's initializer is used instead.
			FileTemplateLoader templateLoader = new FileTemplateLoader(new File(getTemplateDir()));
			// Templates are then loaded from files on disk, through the shared default
			// configuration object that getFreeMarkerConfiguration returns.
			freeMarkerConfiguration.setTemplateLoader(templateLoader);

		} catch (Exception e) {
			// The message names the expected file, the full path tried and the fileMsg suffix.
			msg = "com.telrivo.common.NetOfficeConfig: 不能读取配置文件: ‘" + OPTION_FILE_NAME + "’. " + "请确认" + "此文件在你的 CLASSPATH" + testPath + fileMsg;
			log.error(msg, e);
			// Clearing the switch is how callers learn that startup failed; the exception itself
			// is only logged.
			m_shouldRun = false;
			m_reason = msg;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// PART 3: PUBLIC UTILITY FUNCTIONS FOR KERNEL
	// ////////////////////////////////////////////////////////////////////////
	public static boolean isShouldRun() {
		// Becomes false after a load, folder or database failure, or after setShouldRun with
		// false.
		return m_shouldRun;
	}

	public static String getReason() {
		// Holds 'Normal System' until a failure or a setShouldRun call replaces it.
		return m_reason;
	}

	/**
	 * Overwrites the switch and its reason together, so a later getReason always describes the
	 * current switch value.
	 */
	public static void setShouldRun(boolean shouldRun, String reason) {
		m_shouldRun = shouldRun;
		m_reason = reason;
	}

	public static boolean isGuestUserInDatabase() {
		return m_guestUserInDatabase;
	}

	/**
	 * Creates the home folder and proves it is writable by writing and deleting a temp file, then
	 * creates five subfolders and checks the database. An IOException or a database error clears
	 * m_shouldRun with a reason; any other exception reaches the static block's catch.
	 */
	private static void setNetOfficeHome(String home) {
		// The folder setup and the database check share one try. A failed folder step therefore
		// skips the database check, leaving the IOException as the recorded reason.
		try {
			// make dir and test write permission
			FileUtil.createDirs(home, true);
			// create a temp file to test write permission
			String tempFilename = home + File.separatorChar + "mvnforum_tempfile.tmp";
			// The File object is only used for the debug log and the delete below; the write
			// itself goes through the path string.
			File tempFile = new File(tempFilename);
			if (log.isDebugEnabled()) {
				log.debug("Temp file = " + tempFilename);
				log.debug("Absolute filename of temp file = " + tempFile.getAbsolutePath());
			}
			// write something to this file
			FileOutputStream fos = new FileOutputStream(tempFilename);
			// The written content is the file's own path. It is never read back, so only a
			// successful write matters.
			fos.write(tempFilename.getBytes());
			fos.close();
			// remove the temp file
			tempFile.delete();

			// Built from NETOFFICE_HOME, not the home parameter. The static block's call passes
			// that same field.
			tempDir = NETOFFICE_HOME + File.separatorChar + "temp";
			FileUtil.createDirs(tempDir, true);

			attachmentDir = NETOFFICE_HOME + File.separatorChar + "attachment";
			FileUtil.createDirs(attachmentDir, true);

			backupDir = NETOFFICE_HOME + File.separatorChar + "backup";
			FileUtil.createDirs(backupDir, true);

			// The log folder is created, but its path is kept only in this local variable and has
			// no getter.
			String logDir = NETOFFICE_HOME + File.separatorChar + "log";
			FileUtil.createDirs(logDir, true);

			templateDir = NETOFFICE_HOME + File.separatorChar + "template";
			FileUtil.createDirs(templateDir, true);

			// get database information
			DatabaseInfo databaseInfo = new DatabaseInfo();
			// DatabaseInfo reports problems through getErrorMessage rather than by throwing. A
			// non-null message stops the run, but the folders created above stay in place.
			if (databaseInfo.getErrorMessage() != null) {
				log.fatal("不能取到数据库连接. 请先设置它.");
				m_shouldRun = false;
				m_reason = "Check your database configuration. Detail : " + databaseInfo.getErrorMessage();
			}
		} catch (IOException ex) {
			// Any I/O failure, whether creating folders or writing the test file, ends up here
			// with the same kind of reason text.
			log.fatal("Cannot setup the netOfficeHome folder. Please correct it first.", ex);
			m_shouldRun = false;
			m_reason = "Check your netOfficeHome. Detail : " + ex.getMessage();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// PART 4: KERNEL CONSTANTS
	// ////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////
	// get directory info
	// //////////////////////////////////////////

	public static Configuration getFreeMarkerConfiguration() {
		// Returns null if loading failed before the FreeMarker setup at the end of the static
		// block.
		return freeMarkerConfiguration;
	}

	public static String getNetOfficeHome() {
		// The value read from netoffice_home, or the initializer if the configuration object could
		// not be built.
		return NETOFFICE_HOME;
	}

	public static String getTempDir() {
		return tempDir;
	}

	public static String getSearchIndexDir() {
		return searchIndexDir;
	}

	public static String getAttachmentDir() {
		return attachmentDir;
	}

	public static String getTemplateDir() {
		return templateDir;
	}

	public static String getBackupDir() {
		return backupDir;
	}

	// //////////////////////////////////////////
	// get Config for netOffice
	// //////////////////////////////////////////

	public static String getWebMasterEmail() {
		return WEBMASTER_EMAIL;
	}

	public static String getLogoUrl() {
		return LOGO_URL;
	}

	public static String[] getSupportedLocaleNames() {
		// Returns the shared array itself, so a caller that writes into it changes what every
		// later caller sees.
		return SUPPORTED_LOCALE_NAMES;
	}

	public static Locale[] getSupportedLocales() {
		// Like the name array, this is the stored array and not a copy.
		return SUPPORTED_LOCALES;
	}

	public static String getSsoTicketApiUrl() {
		return sso_ticket_api_url;
	}

	public static String getZslibApiUrl() {
		return zslib_api_url;
	}

	public static String getZslibApiPicPath() {
		return zslib_api_pic_path;
	}

	public static String getZslibApiConfig() {
		return zslib_api_config;
	}

	public static String getZslibApiLibId() {
		return zslib_api_lib_id;
	}

	public static String getZslibApiSecret() {
		return zslib_api_secret;
	}

	public static String getZslibApiCategoryIds() {
		return zslib_api_category_ids;
	}

	public static String getDatabaseName() {
		return database_name;
	}

	public static String getOpenlibApiUrl() {
		return openlib_api_url;
	}

	public static String getOpenlibApiAppid() {
		return openlib_api_appid;
	}

	public static String getOpenlibApiSecret() {
		return openlib_api_secret;
	}

	public static String getOnecardApiLibcode() {
		return onecard_api_libcode;
	}

	public static String getOnecardAppCode() {
		return onecard_app_code;
	}

	public static String getOnecardAppKey() {
		return onecard_app_key;
	}

	public static String getOnecardApiUrl() {
		return onecard_api_url;
	}

	public static String getOnecardApiKey() {
		return onecard_api_key;
	}

	public static boolean getEnableChangeFreezeScore() {
		return enable_change_freeze_score;
	}

	public static String getWxApiToken() {
		// A null value becomes an empty string and is stored back, so later calls skip this
		// branch. Many getters below follow the same pattern.
		if (wx_api_token == null) {
			wx_api_token = "";
		}
		return wx_api_token;
	}

	public static String getWxApiUrl() {
		if (wx_api_url == null) {
			wx_api_url = "";
		}
		return wx_api_url;
	}

	public static String getWxApiAppid() {
		if (wx_api_appid == null) {
			wx_api_appid = "";
		}
		return wx_api_appid;
	}

	public static String getWxApiSecretKey() {
		if (wx_api_secret_key == null) {
			wx_api_secret_key = "";
		}
		return wx_api_secret_key;
	}

	public static String getWxApiUsername() {
		if (wx_api_username == null) {
			wx_api_username = "";
		}
		return wx_api_username;
	}

	public static String getWxMediaUrl() {
		// Has no null replacement, unlike the other wx_* getters; the field starts with a built-in
		// address that also serves as the read's fallback.
		return wx_media_url;
	}

	public static int getIsGzlibScore() {
		return is_gzlib_score;
	}

	public static int getIsHiddenEnterForTime() {
		return is_hidden_enter_for_time;
	}

	public static int getIsGiftExchange() {
		return is_gift_exchange;
	}

	public static int getIsCompanySmPassword() {
		return is_company_sm_password;
	}

	public static String getCompanySmKey() {
		if (company_sm_key == null) {
			company_sm_key = "";
		}
		return company_sm_key;
	}

	public static String getTvApiUrl() {
		if (tv_api_url == null) {
			tv_api_url = "";
		}
		return tv_api_url;
	}

	public static String getTvApiAppid() {
		if (tv_api_appid == null) {
			tv_api_appid = "";
		}
		return tv_api_appid;
	}

	public static String getTvApiSecret() {
		if (tv_api_secret == null) {
			tv_api_secret = "";
		}
		return tv_api_secret;
	}

	public static int getIsChangeMD5() {
		return is_change_md5;
	}

	public static int getChangePasswordDay() {
		return change_password_day;
	}

	public static String getGoldRollsAppid() {
		// Returned without a null check, unlike getGoldRollsApi.
		return gold_rolls_appid;
	}

	public static String getGoldRollsSecret() {
		return gold_rolls_secret;
	}

	public static String getGoldRollsSellerOrgid() {
		return gold_rolls_seller_orgid;
	}

	public static String getGoldRollsLibOrgid() {
		return gold_rolls_lib_orgid;
	}

	public static int getIsSmPassword() {
		return is_sm_password;
	}

	public static String getSmKey() {
		if (sm_key == null) {
			sm_key = "";
		}
		return sm_key;
	}

	public static int getLoginFailLimitMinute() {
		return login_fail_limit_minute;
	}

	public static String getInterlibUser() {
		if (interlib_user == null) {
			interlib_user = "";
		}
		return interlib_user;
	}

	public static String getInterlibPassword() {
		if (interlib_password == null) {
			interlib_password = "";
		}
		return interlib_password;
	}

	public static String getWlyApiUrl() {
		if (wly_api_url == null) {
			wly_api_url = "";
		}
		return wly_api_url;
	}

	public static String getWlyApiAppid() {
		if (wly_api_appid == null) {
			wly_api_appid = "";
		}
		return wly_api_appid;
	}

	public static String getWlyApiSecret() {
		if (wly_api_secret == null) {
			wly_api_secret = "";
		}
		return wly_api_secret;
	}

	public static String getSsoLoginHeader() {
		if (sso_login_header == null) {
			sso_login_header = "";
		}
		return sso_login_header;
	}

	public static String getTccSsoServerUrl() {
		if (tcc_sso_server_url == null) {
			tcc_sso_server_url = "";
		}
		return tcc_sso_server_url;
	}

	public static String getDglibAppApiUrl() {
		if (dglib_app_api_url == null) {
			dglib_app_api_url = "";
		}
		return dglib_app_api_url;
	}

	public static String getDglibAppApiAppid() {
		if (dglib_app_api_appid == null) {
			dglib_app_api_appid = "";
		}
		return dglib_app_api_appid;
	}

	public static String getDglibAppApiAppkey() {
		if (dglib_app_api_appkey == null) {
			dglib_app_api_appkey = "";
		}
		return dglib_app_api_appkey;
	}

	public static int getIsUploadGzAction() {
		return is_upload_gz_action;
	}

	public static int getIsValidateToken() {
		return is_validate_token;
	}

	public static int getIsCsrfToken() {
		return is_csrf_token;
	}

	public static String getRdscoreUrl() {
		if (rdscore_url == null) {
			rdscore_url = "";
		}
		return rdscore_url;
	}

	public static String getPermitHosts() {
		if (permit_hosts == null) {
			permit_hosts = "";
		}
		return permit_hosts;
	}

	public static String getGoldRollsApi() {
		if (gold_rolls_api == null) {
			gold_rolls_api = "";
		}
		return gold_rolls_api;
	}

	public static String getGoldRollsUnitcode() {
		if (gold_rolls_unitcode == null) {
			gold_rolls_unitcode = "";
		}
		return gold_rolls_unitcode;
	}

	public static String getGoldRollsGlobalCode() {
		if (gold_rolls_global_code == null) {
			gold_rolls_global_code = "";
		}
		return gold_rolls_global_code;
	}

	public static int getIsCancelValidateCode() {
		return is_cancel_validate_code;
	}

	public static String getZtOpenApiUrl() {
		if (zt_open_api_url == null) {
			zt_open_api_url = "";
		}
		return zt_open_api_url;
	}

	public static String getZtOpenApiAppid() {
		if (zt_open_api_appid == null) {
			zt_open_api_appid = "";
		}
		return zt_open_api_appid;
	}

	public static String getZtOpenApiSecret() {
		if (zt_open_api_secret == null) {
			zt_open_api_secret = "";
		}
		return zt_open_api_secret;
	}

	public static String getZtOpenApiOrgid() {
		if (zt_open_api_orgid == null) {
			zt_open_api_orgid = "";
		}
		return zt_open_api_orgid;
	}

	public static int getIsSsoGroupNoLogin() {
		return is_sso_group_no_login;
	}

	public static int getIsEncrypt() {
		return is_encrypt;
	}

	public static String getRdscoreSystemUrl() {
		if (rdscore_system_url == null) {
			rdscore_system_url = "";
		}
		return rdscore_system_url;
	}

	public static String getAutoRdscoreUrl() {
		if (auto_rdscore_url == null) {
			auto_rdscore_url = "";
		}
		return auto_rdscore_url;
	}

	public static String getSsoRederLogoutUrl() {
		if (sso_reader_logout_url == null) {
			sso_reader_logout_url = "";
		}
		return sso_reader_logout_url;
	}

	public static String getSsoRederReloginUrl() {
		if (sso_reader_relogin_url == null) {
			sso_reader_relogin_url = "";
		}
		return sso_reader_relogin_url;
	}

	public static String getSsoLogoutUrl() {
		if (sso_logout_url == null) {
			sso_logout_url = "";
		}
		return sso_logout_url;
	}

	public static String getTjstclibAuthCenterUrl() {
		if (tjstclib_authCenterUrl == null) {
			tjstclib_authCenterUrl = "";
		}
		return tjstclib_authCenterUrl;
	}

	public static String getTjstclibAppId() {
		if (tjstclib_appId == null) {
			tjstclib_appId = "";
		}
		return tjstclib_appId;
	}

	public static String getTjstclibSecretKey() {
		if (tjstclib_secretKey == null) {
			tjstclib_secretKey = "";
		}
		return tjstclib_secretKey;
	}

	public static String getOtherSystemClientId() {
		if (other_system_client_id == null) {
			other_system_client_id = "";
		}
		return other_system_client_id;
	}

	public static String getOtherSystemClientSecret() {
		if (other_system_client_secret == null) {
			other_system_client_secret = "";
		}
		return other_system_client_secret;
	}

	public static String getWisdomCultureCloudWhiteListIp() {
		if (wisdom_culture_cloud_white_list_ip == null) {
			wisdom_culture_cloud_white_list_ip = "";
		}
		return wisdom_culture_cloud_white_list_ip;
	}

	public static String getSsoSyncLibcode() {
		if (sso_sync_libcode == null) {
			sso_sync_libcode = "";
		}
		return sso_sync_libcode;
	}

	public static int getIsSsoLogin() {
		return is_sso_login;
	}

	public static int getIsCollege() {
		return is_college;
	}

	public static int getExchangeNum() {
		return exchangeNum;
	}

	public static int getIsFilterWidth() {
		return is_filter_width;
	}

	public static int getIsUserLimitCategory() {
		return is_user_limit_category;
	}

	public static String getLook_back_api_url() {
		if (look_back_api_url == null) {
			look_back_api_url = "";
		}
		return look_back_api_url;
	}

	public static String getLook_back_view_url() {
		if (look_back_view_url == null) {
			look_back_view_url = "";
		}
		return look_back_view_url;
	}

	/**
	 * Decodes percent-escapes as UTF-8, so 'a%20b' or 'a+b' becomes 'a b'. The decoded text is
	 * written back into the field.
	 */
	public static String getDefaultMemberName() {
		if (default_member_name == null) {
			default_member_name = "";
		}
		// Decoding runs only when there is text to decode.
		if (default_member_name.length() != 0) {
			try {
				// If decoding throws, the catch ignores it and the field keeps its value from
				// before this call.
				default_member_name = URLDecoder.decode(default_member_name, "UTF-8");
			} catch (Exception ignore) {
			}
		}
		return default_member_name;
	}

	public static String getSsoKey() {
		if (sso_key == null) {
			sso_key = "";
		}
		return sso_key;
	}

	public static String getSsoServerUrl() {
		if (sso_server_url == null) {
			sso_server_url = "";
		}
		return sso_server_url;
	}

	public static String getSsoWebUrl() {
		if (sso_web_url == null) {
			sso_web_url = "";
		}
		return sso_web_url;
	}

	public static String getSsoAppcode() {
		if (sso_appcode == null) {
			sso_appcode = "";
		}
		return sso_appcode;
	}

	public static String getSsoLibcode() {
		if (sso_libcode == null) {
			sso_libcode = "";
		}
		return sso_libcode;
	}

	public static String getRefererPermitUrl() {
		if (refererPermitUrl == null) {
			refererPermitUrl = "";
		}
		return refererPermitUrl;
	}

	public static String getLibraryName() {
		if (libraryName == null) {
			libraryName = "";
		}
		return libraryName;
	}

	public static String getSyncPicturePath() {
		if (SYNC_PICTURE_PATH == null) {
			SYNC_PICTURE_PATH = "";
		}
		return SYNC_PICTURE_PATH;
	}

	public static int getIsSplitSystem() {
		return IS_SPLIT_SYSTEM;
	}

	public static String getInterlibOpacUrl() {
		if (INTERLIB_OPAC_URL == null) {
			INTERLIB_OPAC_URL = "";
		}
		return INTERLIB_OPAC_URL;
	}

	public static String getInterlibOpacUrl2() {
		if (INTERLIB_OPAC_URL2 == null) {
			INTERLIB_OPAC_URL2 = "";
		}
		return INTERLIB_OPAC_URL2;
	}

	public static String getAttachFilePath() {
		if (ATTACH_FILE_PATH == null) {
			ATTACH_FILE_PATH = "";
		}
		return ATTACH_FILE_PATH;
	}

	public static String getOpacBookUrl() {
		if (OPAC_BOOK_URL == null) {
			OPAC_BOOK_URL = "";
		}
		return OPAC_BOOK_URL;
	}

	public static String getLibraryCodes() {
		if (LIBRARY_CODES == null) {
			LIBRARY_CODES = "";
		}
		return LIBRARY_CODES;
	}

	public static String getLibraryCodes2() {
		if (LIBRARY_CODES2 == null) {
			LIBRARY_CODES2 = "";
		}
		return LIBRARY_CODES2;
	}

	public static String getLibraryCategoryIds() {
		if (LIBRARY_CATEGORY_IDS == null) {
			LIBRARY_CATEGORY_IDS = "";
		}
		return LIBRARY_CATEGORY_IDS;
	}

	public static String getServicePrefix() {
		if (SERVICE_PREFIX == null) {
			SERVICE_PREFIX = "";
		}
		return SERVICE_PREFIX;
	}

	public static String getWebInterlibIp() {
		if (WEB_INTERLIB_IP == null) {
			WEB_INTERLIB_IP = "";
		}
		return WEB_INTERLIB_IP;
	}

	public static String getWebInterlibPort() {
		if (WEB_INTERLIB_PORT == null) {
			WEB_INTERLIB_PORT = "";
		}
		return WEB_INTERLIB_PORT;
	}

	public static String getOpacName() {
		if (OPAC_NAME == null) {
			OPAC_NAME = "";
		}
		return OPAC_NAME;
	}

	public static String getZjlibCasUrl() {
		if (ZJLIB_CAS_URL == null) {
			ZJLIB_CAS_URL = "";
		}
		return ZJLIB_CAS_URL;
	}

	public static String getSmsInterlibUrl() {
		if (SMS_INTERLIB_URL == null) {
			SMS_INTERLIB_URL = "";
		}
		return SMS_INTERLIB_URL;
	}

	public static String getSmsServerUrl() {
		if (SMS_SERVER_URL == null) {
			SMS_SERVER_URL = "";
		}
		return SMS_SERVER_URL;
	}

	public static String getReaderAnalyticsUrl() {
		if (READER_ANALYTIC_URL == null) {
			READER_ANALYTIC_URL = "";
		}
		return READER_ANALYTIC_URL;
	}

	public static String getSmsServerIP() {
		if (SMS_SERVER_IP == null) {
			SMS_SERVER_IP = "";
		}
		return SMS_SERVER_IP;
	}

	public static String getSmsServerType() {
		// This getter and every getter below it return the field as stored, without the null
		// replacement used above.
		return SMS_SERVER_TYPE;
	}

	public static String getRegisterClientIP() {
		return REGISTER_CLIENT_IP;
	}

	public static String getSmsUser() {
		return SMS_USER;
	}

	public static String getSmsPassword() {
		return SMS_PASSWORD;
	}

	public static String getOpacPhone() {
		return OPAC_PHONE;
	}

	public static String getExpXmlPath() {
		return EXP_XML_PATH;
	}

	public static boolean getEnableExpXml() {
		return ENABLE_EXP_XML;
	}

	public static String getJobPlanTaskTime() {
		return JOB_PLAN_TASK_TIME;
	}

	public static String getSmsNotifyTaskTime() {
		return SMS_NOTIFY_TASK_TIME;
	}

	public static String getLibraryId() {
		return LIBRARY_ID;
	}

	public static String getSpecialLibrary() {
		return SPECIAL_LIBRARY;
	}

	public static boolean getEnableOpenPresent() {
		return ENABLE_OPEN_PRESENT;
	}

	public static String getLoginPermitIp() {
		return LOGIN_PERMIT_IP;
	}

	public static String getApiPermitIp() {
		return API_PERMIT_IP;
	}

	public static String getApiPassword() {
		return API_PASSWORD;
	}

	public static boolean getEnableEnterForSms() {
		return ENABLE_ENTER_FOR_SMS;
	}

	public static boolean getEnableRegisterIdentity() {
		return ENABLE_REGISTER_IDENTITY;
	}

	public static boolean getEnableRegisterAuditing() {
		return ENABLE_REGISTER_AUDITING;
	}

	public static boolean getEnableOneIdentity() {
		return ENABLE_ONE_IDENTITY;
	}

	public static boolean getEnableValidateCode() {
		return ENABLE_VALIDATE_CODE;
	}

	public static int getIsRegisterIdentity() {
		return IS_REGISTER_IDENTITY;
	}

	public static int getIsRegisterAuditing() {
		return IS_REGISTER_AUDITING;
	}

	public static int getIsOneIdentity() {
		return IS_ONE_IDENTITY;
	}

	public static int getIsActionTimeOrder() {
		return IS_ACTION_TIME_ORDER;
	}

	public static int getIsActionEditor() {
		return IS_ACTION_EDITOR;
	}

	public static int getWebPageRows() {
		return WEB_PAGE_ROWS;
	}

	public static String getWebPublishSortName() {
		return WEB_PUBLISH_SORT_NAME;
	}

	public static int getIsOtherSystem() {
		return IS_OTHER_SYSTEM;
	}

	public static int getIsCloudSystem() {
		return IS_CLOUD_SYSTEM;
	}

	public static String getOtherSystemSyncUrl() {
		// The field has no initializer, so this can return null if loading stopped before it was
		// read.
		return OTHER_SYSTEM_SYNC_URL;
	}

	public static String getOtherSystemSyncUrl2() {
		return OTHER_SYSTEM_SYNC_URL2;
	}

	public static String getOtherSystemValidateUrl() {
		return OTHER_SYSTEM_VALIDATE_URL;
	}

	public static String getOtherSystemBasicPassword() {
		return OTHER_SYSTEM_BASIC_PASSWORD;
	}

	public static String getOtherSystemLibrary() {
		return OTHER_SYSTEM_LIBRARY;
	}

	// //////////////////////////////////////////
	// get Config for Global Settings
	// //////////////////////////////////////////
	public static String getDefaultLocaleName() {
		// Holds 'en' only if loading failed before the key was read, or if reading it threw.
		return DEFAULT_LOCALE_NAME;
	}

	public static Locale getDefaultLocale() {
		// Returns null if the static block never reached the locale parsing.
		return DEFAULT_LOCALE;
	}

	public static String getDefaultGuestName() {
		return DEFAULT_GUEST_NAME;
	}

	public static boolean getDisablePasswordlessAuth() {
		return DISABLE_PASSWORDLESS_AUTH;
	}

	public static boolean getRequireActivation() {
		return REQUIRE_ACTIVATION;
	}

	public static boolean getEnableLoginInfoInCookie() {
		return ENABLE_LOGIN_INFO_IN_COOKIE;
	}

	public static boolean getEnableLoginInfoInSession() {
		return ENABLE_LOGIN_INFO_IN_SESSION;
	}

	public static boolean getEnableLoginInfoInRealm() {
		return ENABLE_LOGIN_INFO_IN_REALM;
	}

	public static boolean getEnableLoginInfoInCustomization() {
		return ENABLE_LOGIN_INFO_IN_CUSTOMIZATION;
	}

	public static boolean getEnableLogin() {
		return ENABLE_LOGIN;
	}

	public static boolean getEnableNewMember() {
		return ENABLE_NEW_MEMBER;
	}

	public static boolean getEnableNewPost() {
		return ENABLE_NEW_POST;
	}

	public static boolean getEnableAvatar() {
		return ENABLE_AVATAR;
	}

	public static boolean getEnableGroupSms() {
		return ENABLE_GROUP_SMS;
	}

	public static boolean getEnableEmoticon() {
		return ENABLE_EMOTICON;
	}

	public static boolean getEnableRSS() {
		return ENABLE_RSS;
	}

	public static boolean getEnableWatch() {
		return ENABLE_WATCH;
	}

	public static boolean getEnableAttachment() {
		return ENABLE_ATTACHMENT;
	}

	public static int getMaxAttachmentSize() {
		// Already clamped to at least 0 at load time.
		return MAX_ATTACHMENT_SIZE;
	}

	public static boolean getEnableAutoForumOwner() {
		return ENABLE_AUTO_FORUM_OWNER;
	}

	public static boolean getEnableCaptcha() {
		return ENABLE_CAPTCHA;
	}

	public static boolean getEnableNewIndexPage() {
		return ENABLE_NEW_INDEX_PAGE;
	}

	public static int getMaxFavoriteThread() {
		return MAX_FAVORITE_THREAD;
	}

	public static int getHotTopicThreshold() {
		return HOT_TOPIC_THRESHOLD;
	}

	public static int getMaxPostsPerHour() {
		return MAX_POSTS_PER_HOUR;
	}

	public static int getMaxMembersPerHour() {
		return MAX_MEMBERS_PER_HOUR;
	}

	public static int getMaxLoginsPerHour() {
		return MAX_LOGINS_PER_HOUR;
	}

	public static int getMaxImportSize() {
		// Not clamped at load time. It is whatever parseIntSizeValue returned, or 4096000 if that
		// value could not be parsed.
		return MAX_IMPORT_SIZE;
	}

	public static int getMaxEditDays() {
		return MAX_EDIT_DAYS;
	}

	public static int getMaxAttachDays() {
		return MAX_ATTACH_DAYS;
	}

	public static int getMaxDeleteDays() {
		return MAX_DELETE_DAYS;
	}

	public static int getRowsPerPage() {
		// At least 5, enforced at load time.
		return ROWS_PER_PAGE;
	}

	public static int getRowsPerRSS() {
		return ROWS_PER_RSS;
	}

	public static int getDefaultWatchOption() {
		// Within 0 to 4 after a completed load, and 0 if loading stopped earlier.
		return DEFAULT_WATCH_OPTION;
	}

	public static int getDefaultModerationOption() {
		return DEFAULT_MODERATION_OPTION;
	}

	// ////////////////////////////////////////////////////////////////////////
	// PART 5: PRIVATE UTILITY FUNCTIONS FOR KERNEL
	// ////////////////////////////////////////////////////////////////////////
	private static boolean parseBooleanValue(String propertyValue,
			boolean defaultValue) {
		// The initial value is overwritten before it is used. A null input throws on trim and
		// falls through to the catch, which returns defaultValue.
		String result = "true";
		try {
			result = propertyValue.trim();
			// Matching ignores case and surrounding spaces, so ' No ' gives false and 'YES' gives
			// true.
			if (result.equalsIgnoreCase("false")
					|| result.equalsIgnoreCase("no"))
				return false;
			if (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("yes"))
				return true;
			// Any other word, such as 'on' or '1', logs this warning and yields the default.
			log.warn("Invalid boolean value in properties file. "
					+ "Should be \"true\", \"false\", \"yes\" or \"no\".");
			return defaultValue;
		} catch (Exception e) {
			log.warn(e.getMessage());
			return defaultValue;
		}
	}

	private static int parseIntValue(String propertyValue, int defaultValue) {
		try {
			// For example, ' 42 ' gives 42, while '4.5' or null throws and returns defaultValue
			// after logging.
			return Integer.parseInt(propertyValue.trim());
		} catch (Exception e) {
			log.warn(e.getMessage());
			return defaultValue;
		}
	}

	/**
	 * Fixed at its initializer; no configuration key sets it in this class.
	 */
	public static String getLuceneAnalyzerClassName() {
		return luceneAnalyzerClassName;
	}

	/**
	 * Accepts an optional unit letter K or M in either case, plus an optional trailing uppercase
	 * B, and multiplies by 1024 or 1048576. Anything unparsable returns defaultValue.
	 */
	private static int parseIntSizeValue(String propertyValue, int defaultValue) {
		try {
			String temp = propertyValue.trim();
			// Only an uppercase B is stripped. '10KB' becomes '10K' and gives 10240, but '10kb'
			// keeps the 'b', falls to the default branch and fails to parse, giving defaultValue.
			if (temp.endsWith("B"))
				temp = temp.substring(0, temp.length() - 1);
			// When nothing is left after trimming, charAt(-1) throws and the catch returns
			// defaultValue.
			switch (temp.charAt(temp.length() - 1)) {
			case 'K':
			case 'k':
				// For example, '512K' gives 1024 times 512, which is 524288. The number is trimmed
				// after the unit is cut, so '512 K' works too.
				return 1024
						* Integer.parseInt(temp.substring(0, temp.length() - 1)
								.trim());
			case 'M':
			case 'm':
				// For example, '4MB' loses the B and gives 1048576 times 4, which is 4194304. This
				// is plain int arithmetic, so 2048M and above wrap past Integer.MAX_VALUE.
				return 1048576 * Integer.parseInt(temp.substring(0,
						temp.length() - 1).trim());
			default:
				// With no unit letter, '4096000' is parsed as written.
				return Integer.parseInt(temp.trim());
			}
		} catch (Exception e) {
			// Catches null input, unparsable digits and an empty value alike, logging the message
			// and returning defaultValue.
			log.warn(e.getMessage());
			return defaultValue;
		}
	}
}
