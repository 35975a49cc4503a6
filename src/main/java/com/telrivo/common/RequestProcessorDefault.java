/*
 * Default request hook named in NetOfficeFactoryConfig when netoffice.xml sets no other processor:
 * it forces GBK request decoding before login and otherwise leaves requests and response targets
 * unchanged.
 */
package com.telrivo.common;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestProcessorDefault implements RequestProcessor{
	private static Log log = LogFactory.getLog(RequestProcessorDefault.class);

	@Override
	public String preLogin(HttpServletRequest request, HttpServletResponse response){
		// set character encoding
		try{
			// Setting the encoding only takes effect before request parameters are first read.
			request.setCharacterEncoding("GBK");
		}catch(UnsupportedEncodingException e){
			log.warn("Error setting the character encoding from the request", e);
		}

		// Returns null, naming no JSP of its own.
		return null;
	}

	@Override
	public String preProcess(HttpServletRequest request, HttpServletResponse response){
		return null;
	}

	@Override
	public String postProcess(HttpServletRequest request, HttpServletResponse response, String responseURI){
		// Passes the caller's URI through unchanged.
		return responseURI;
	}
}
