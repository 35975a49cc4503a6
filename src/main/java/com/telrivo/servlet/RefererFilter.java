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
					if(referer.contains(tempUrl) || tempUrl.contains(referer)){
						isFilter = true;
						break;
					}
				}
			}
			if(urlArrExt.length!=0){
				for(String tempUrl:urlArrExt){
					if(referer.contains(tempUrl) || tempUrl.contains(referer)){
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
				if(referer.contains(urlHost) || urlHost.contains(referer)){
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

	//获取域名
	public String getHost(HttpServletRequest request){
		return request.getScheme() + "://" + request.getHeader("host");
	}
}
