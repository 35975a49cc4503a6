/*
 * Servlet filter that passes a request on when its Referer header is empty, matches a permitted
 * URL prefix, or points at the request's own host, and otherwise answers 403 without calling the
 * chain. Permitted prefixes come from two semicolon-separated lists, one from NetOfficeConfig and
 * one from ConfigUtil. Setting isRefererPermit to 0 lets every request through regardless of the
 * referer.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefererFilter implements Filter {

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
		String referer = req.getHeader("referer");
		if(referer==null) {referer = "";}
		referer = referer.trim();
		boolean isFilter = false;
		String permitUrls = NetOfficeConfig.getRefererPermitUrl();
		String permitUrlsExt = ConfigUtil.getConfigValueByName("refererPermitUrl");
		int isRefererPermit = ConfigUtil.getConfigNumberByName("isRefererPermit");
		if(permitUrlsExt==null) {permitUrlsExt="";}
		String[] urlArr = StringUtil.getStringArray(permitUrls, ";");
		String[] urlArrExt = StringUtil.getStringArray(permitUrlsExt, ";");
		if(referer.length()!=0){
			String urlHost = getHost(req);
			if(urlArr.length!=0){
				for(String tempUrl:urlArr){
					if(isRefererMatch(referer, tempUrl)){
						isFilter = true;
						break;
					}
				}
			}
			if(urlArrExt.length!=0){
				for(String tempUrl:urlArrExt){
					if(isRefererMatch(referer, tempUrl)){
						isFilter = true;
						break;
					}
				}
			}
			if(!isFilter){
				int colonIndex = urlHost.lastIndexOf(":");
				if(colonIndex>6){
					urlHost = urlHost.substring(0, colonIndex);
				}
				if(isRefererMatch(referer, urlHost)){
					isFilter = true;
				}
			}
		}else{//referer为空过滤
			isFilter = true;
		}
		if (isRefererPermit == 0 ) isFilter = true;
		if(isFilter){
			filterChain.doFilter(request, response);
		}else{
			res.setStatus(403);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	//判断referer是否以允许的地址开头，且在地址边界处结束
	private boolean isRefererMatch(String referer, String permitUrl){
		if(permitUrl==null || permitUrl.trim().length()==0) {return false;}
		permitUrl = permitUrl.trim();
		String target = referer;
		// A permit entry without a scheme is compared against the referer with its scheme removed,
		// so example.com matches both http and https referers.
		if(permitUrl.indexOf("://")<0){
			int schemeIndex = referer.indexOf("://");
			if(schemeIndex>=0) {target = referer.substring(schemeIndex+3);}
		}
		if(!target.startsWith(permitUrl)) {return false;}
		if(target.length()==permitUrl.length() || permitUrl.endsWith("/")) {return true;}
		char c = target.charAt(permitUrl.length());
		// The prefix must end at a URL boundary: a permit of example.com accepts example.com/a,
		// example.com:8080 or example.com?x but rejects example.comx.
		return c=='/' || c==':' || c=='?' || c=='#';
	}

	//获取域名
	public String getHost(HttpServletRequest request){
		return request.getScheme() + "://" + request.getHeader("host");
	}
}
