package com.telrivo.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hooks run around request handling. The class used is named by
 * NetOfficeFactoryConfig.getRequestProcessorClassName, and RequestProcessorDefault is the default.
 */
public interface RequestProcessor{
	/**
	 * Before the login process
	 * 
	 * @param request
	 * @param response
	 * @return Relative processor jsp
	 */
	public String preLogin(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Before the common process
	 * 
	 * @param request
	 * @param response
	 * @return Relative processor jsp
	 */
	public String preProcess(HttpServletRequest request, HttpServletResponse response);

	/**
	 * After the common process
	 * 
	 * @param request
	 * @param response
	 * @param responseURI
	 * @return Response URI to use
	 */
	public String postProcess(HttpServletRequest request, HttpServletResponse response, String responseURI);
}
