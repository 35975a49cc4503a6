/*
 * Passes the request and response to the single sign-on client's login and, when it returns an
 * assertion, redirects the browser to the home action. Both paths return null, so Struts does no
 * forward of its own.
 */
package com.telrivo.action;

import cn.com.infcn.uniauth.authclient.Assertion;
import cn.com.infcn.uniauth.authclient.AuthClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * 单点登录授权认证。
 */

public class StcSsoSyncAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
        //系统登录
		Assertion assertion  = AuthClient.getInstance().login(request,response,"");//获得单点登录对象
		//用户信息
		if(assertion == null){//登录失败
			return null;
		}else{//登录成功
			String url =  "/action/web/home.do";
			// The leading slash makes the container resolve this path against the server root, not
			// the current folder.
			response.sendRedirect(url);
			return null;
		}
	}
	
}
