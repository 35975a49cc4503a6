/*
 * Completes a single sign-on login. When the class loads, the auth client is set up with the
 * configured center URL, app id and secret key. execute reads the assertion on the request, maps
 * its userId to a regular or temporary reader, and stores that reader in the session before
 * redirecting to the index page. Without an assertion the browser is sent to the sync page
 * instead.
 */
package com.telrivo.action;

import cn.com.infcn.uniauth.authclient.Assertion;
import cn.com.infcn.uniauth.authclient.AuthClient;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StcCasAction extends Action {

	 public static final String authCenterUrl = NetOfficeConfig.getTjstclibAuthCenterUrl();
	    public static final String appId = NetOfficeConfig.getTjstclibAppId();
	    public static final String secretKey = NetOfficeConfig.getTjstclibSecretKey();
	    
	    /**
	     * Runs once at class load, after the three static fields above are set, so the shared
	     * AuthClient is ready before any request reaches execute.
	     */
	    static
	    {
	        AuthClient.getInstance().init(authCenterUrl, appId, secretKey);
	    }

	public StcCasAction() {

	}

	@SuppressWarnings("deprecation")
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(true);
        Assertion assertion = Assertion.get(request);
        // No assertion on the request: redirect to the sync page and return without a forward.
        if (assertion == null)
        {
            response.sendRedirect("/action/web/ssosync.do");
            return null;
        } 
        ReaderBean readerBean = null;
        Map map = assertion.getProps();
     // 得到用户属性
        String rdid = (String) map.get("userId");
        // The regular table is tried first, and only its ObjectNotFoundException leads to the
        // temporary table. userFlag records the source: 1 for regular, 0 for temporary.
        try
        {
            // 正式读者
        	DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
        	readerBean = DAOFactory.getReaderDAO().getBean(rdid);
        	readerBean.setUserFlag(1);
        }
        catch (ObjectNotFoundException e)
        {
        	try
            {
                // 临时读者
            	DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
            	readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            	readerBean.setUserFlag(0);
            }
            catch (ObjectNotFoundException e1)
            {
            	session.removeAttribute("SessionReaderBean");
            }
        }
        // If neither lookup finds the reader, any earlier reader is removed from the session and the
        // redirect still happens.
        if(readerBean!=null){     	
        	session.setAttribute("SessionReaderBean", readerBean);
        }
        response.sendRedirect("/action/web/index.do");
        return null;
	}

}
