/*
 * Serves reader-facing pages that need a reader stored in the session under SessionReaderBean. The
 * groupAction command lists active group activity projects whose sign-up window contains the
 * current time, and preUploadAttach only forwards to the upload view. Either command with no
 * reader in the session writes the response through WebHandler and returns null instead of a
 * Struts forward. Exceptions go to the error forward with their message also placed in the Message
 * attribute.
 */
package com.telrivo.action;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.WebHandler;

import java.sql.Timestamp;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReaderServiceAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// 设置页面编码方式
		request.setCharacterEncoding("GBK");
		
		// 初始化变量
		String target = new String("success");

		// A cancelled form goes straight to "success" before the method filter or any session
		// work.
		if (isCancelled(request)) {
			return (mapping.findForward("success"));
		}

		try {
			// 过滤请求方式
			String method = request.getMethod();
			if (method == null)
				method = "";
			// Only these six method names pass; any other returns null, so no forward is taken.
			if (!method.equalsIgnoreCase("post")
					&& !method.equalsIgnoreCase("get")
					&& !method.equalsIgnoreCase("head")
					&& !method.equalsIgnoreCase("trace")
					&& !method.equalsIgnoreCase("connect")
					&& !method.equalsIgnoreCase("options")) {
				return null;
			}

			// 获取会话对象
			HttpSession session = request.getSession(true);

			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

			// 获取当前时间
			Timestamp now = DateUtil.getCurrentCNTimestamp();

			if(actionCmd.equals("groupAction")){ // 团队活动报名时间内的项目
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				if(readerBean == null){
					WebHandler.findForward(request, response, "index.do");
					return null;
				}
				String nowString = DateUtil.formatTime(now);
				String message = "";
				int isSuccess = 0;
				// The limit is an SQL condition: state 1 and a sign-up window with start at or
				// before now and end at or after now. Both sides are compared as 'YYYY-MM-DD
				// HH24:MI:SS' text, which relies on DateUtil.formatTime producing the same
				// fixed-width pattern.
				String limit = "state = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowString+"'"+
						" AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '"+nowString+"'";
				Collection actionGroupProjectBeans = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBeansByLimit(limit);
				target = "groupAction";
				request.setAttribute("Message", message);
				// Message and IsSuccess are always empty and 0 in this branch.
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("ActionGroupProjectBeans", actionGroupProjectBeans);
			}else if(actionCmd.endsWith("preUploadAttach")){
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				if(readerBean == null){
					message = "你未登录或系统超时退出！请重新登录。";
					request.setAttribute("Message", message);
					// Message is set before the forward so error.jsp can show the login prompt.
					WebHandler.findForward(request, response, "error.jsp");
					return null;
				}
				target = "preUploadAttach";
			}

		} catch (Exception e) {
			System.err.println("Setting target to error");
			target = new String("error");
			ActionErrors errors = new ActionErrors();
			// The message goes both into the Message attribute and into the global ActionError, so
			// the error page can show it either way.
			request.setAttribute("Message", e.getMessage());
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
					new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}

		// Forward control to the target URI
		return (mapping.findForward(target));

	}

}
