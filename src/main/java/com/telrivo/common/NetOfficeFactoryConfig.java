/*
 * Holds the class names of pluggable implementations (member and admin data access, online user
 * factories, authenticator, request processor, Lucene analyzer) as static fields with built-in
 * defaults, then overrides them once from netoffice.xml in the servlet classes directory. The
 * static block runs on the class's first use and never again, so FileUtil's classes path must
 * already be set, as NetOfficeContextListener does at context start. Callers read the results
 * through static getters only.
 */
package com.telrivo.common;

import java.io.File;

import net.javaseeker.core.configuration.DOM4JConfiguration;
import net.javaseeker.core.util.FileUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetOfficeFactoryConfig{
	private static Log log = LogFactory.getLog(NetOfficeFactoryConfig.class);

	// ------------------------------------------------------------------------
	// 配置信息常量
	// ------------------------------------------------------------------------
	private static final String OPTION_FILE_NAME = "netoffice.xml";

	// ------------------------------------------------------------------------
	// 配置项属性变量
	// ------------------------------------------------------------------------
	// 安全验证实现类
	private static String authenticatorClassName = null;

	// 普通会员管理实现类
	private static String memberManagerClassName = "com.telrivo.db.jdbc.MemberDAOImplJDBC";

	// 管理员管理实现类
	private static String adminManagerClassName = "com.telrivo.db.jdbc.AdminDAOImplJDBC";

	// 在线用户工厂类
	private static String onlineMemberFactoryClassName = "com.telrivo.auth.OnlineMemberFactoryImpl";

	// 在线管理员工厂类
	private static String onlineAdminFactoryClassName = "com.telrivo.auth.OnlineAdminFactoryImpl";

	// Default request processor
	private static String requestProcessorClassName = "com.telrivo.common.RequestProcessorDefault";

	// 全文检索分析器
	private static String luceneAnalyzerClassName = "org.apache.lucene.analysis.standard.StandardAnalyzer";

	/**
	 * configuration
	 */
	static{
		// Any failure here, from a missing file to a bad value, is caught and logged, so class
		// loading never fails; fields assigned before the failure keep their new values and the
		// rest keep their defaults.
		try{
			// 获取配置文件
			String strPathName = FileUtil.getServletClassesPath();
			// The file name is appended with no separator, so the stored path must already end in
			// one; for example "/app/WEB-INF/classes/" gives "/app/WEB-INF/classes/netoffice.xml".
			String configFilename = strPathName + OPTION_FILE_NAME;

			// 读取配置参数
			DOM4JConfiguration conf = new DOM4JConfiguration(new File(configFilename));
			// Each key passes the field's current value as the second argument, the fallback used
			// when the setting is absent.
			memberManagerClassName = conf.getString("netofficefactoryconfig.member_implementation", memberManagerClassName);
			adminManagerClassName = conf.getString("netofficefactoryconfig.admin_implementation", adminManagerClassName);
			onlineMemberFactoryClassName = conf.getString("netofficefactoryconfig.onlinemember_implementation", onlineMemberFactoryClassName);
			onlineAdminFactoryClassName = conf.getString("netofficefactoryconfig.onlineadmin_implementation", onlineAdminFactoryClassName);
			// The authenticator has no built-in default, so it stays null unless the file names
			// one.
			authenticatorClassName = conf.getString("netofficefactoryconfig.authenticator_implementation", authenticatorClassName);
			requestProcessorClassName = conf.getString("netofficefactoryconfig.requestprocessor_implementation", requestProcessorClassName);
			luceneAnalyzerClassName = conf.getString("netofficefactoryconfig.lucene_analyzer_implementation", luceneAnalyzerClassName);
		}catch(Exception e){
			log.error("Error loading the factory properties", e);
		}
	}

	// ------------------------------------------------------------------------
	// Attribute get/set method
	// ------------------------------------------------------------------------
	/**
	 * 获取人员数据库处理工厂类名称
	 * @return
	 */
	public static String getMemberManagerClassName(){
		return memberManagerClassName;
	}
	/**
	 * 获取管理员员数据库处理工厂类名称
	 * @return
	 */
	public static String getAdminManagerClassName(){
		return adminManagerClassName;
	}
	/**
	 * 获取在线人员工厂类名称
	 * @return
	 */
	public static String getOnlineMemberFactoryClassName(){
		return onlineMemberFactoryClassName;
	}
	/**
	 * 获取在线管理员工厂类名称
	 * @return
	 */
	public static String getOnlineAdminFactoryClassName(){
		return onlineAdminFactoryClassName;
	}
	/**
	 * 获取安全验证类名称
	 * @return
	 */
	public static String getAuthenticatorClassName(){
		// Returns null when no authenticator is configured.
		return authenticatorClassName;
	}
	/**
	 * 获取Request处理类名称
	 * @return
	 */
	public static String getRequestProcessorClassName(){
		return requestProcessorClassName;
	}
	/**
	 * 获取全文检索分析器类名称
	 * @return
	 */
	public static String getLuceneAnalyzerClassName(){
		return luceneAnalyzerClassName;
	}
}
