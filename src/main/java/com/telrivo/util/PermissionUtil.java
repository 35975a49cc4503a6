/*
 * Checks the logged-in user, stored in the session under "User", against permission codes. check
 * looks up the actionCmd parameter in permissionInfo rows of {command, permission code, message}.
 * A missing user or missing permission yields a non-empty message, which blanks actionCmd and
 * sends target to "permissionDenied". checkPermission answers the same question for a single code
 * as a boolean.
 */
package com.telrivo.util;

import com.telrivo.db.ActionUserBean;
import com.telrivo.exception.DatabaseException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PermissionUtil 
{
	public static String actionCmd = "actionCmd";
	public static String user = "User";
	public static String target = "permissionDenied";
	
	public static String login = "login";
	
	public static boolean isHasPermission(int[] currentPerms,int permssion) 
	{
		// Linear scan; an empty array gives false.
		boolean havePerm = false;
		for (int j = 0; j < currentPerms.length; j++) 
		{
			if (currentPerms[j] == permssion) 
			{
				havePerm = true;
				break;
			}
		}
		return havePerm;
	}
	
	//if message is not empty . do the forward
	public static Map check(HttpServletRequest request,String[][] permissionInfo,String targetStr) throws DatabaseException
	{
		String actionCmdStr = ParamUtil.getParameter(request, actionCmd);
		HttpSession session = request.getSession(true);
		ActionUserBean userBean =  (ActionUserBean)session.getAttribute(user);
		Map map = new HashMap();
		String ms = "";
		if(userBean != null)
		{
			map.put("userBean", userBean);
			if(userBean.isStartActionService())
			{
				// Only the first row whose command matches is used. If none match, or the user's
				// action service is not started, ms stays empty and the request passes unchanged.
				for(String[] info:permissionInfo)
				{
					// actionCmdStr must be non-null here, since equals is called on it.
					if(actionCmdStr.equals(info[0]))
					{
						if(!userBean.isPermissionCode(info[1]))
						{
							ms = info[2];
						}
						else
						{
							ms = "";
						}
						break;
					}
				}
			}
		}
		else
		{
			ms = login;
		}
		// Example: rows {{"del","P01","no delete"}}, actionCmd "del" and a user lacking P01 give
		// message "no delete", actionCmd "" and target "permissionDenied".
		if(!ms.isEmpty())
		{
			actionCmdStr = "";
			targetStr = target;
		}
		map.put("actionCmd", actionCmdStr);
		map.put("message", ms);
		map.put("target", targetStr);
		return map;
	}
	
	public static boolean checkPermission(HttpServletRequest request,String permissionCode) throws DatabaseException
	{
		HttpSession session = request.getSession(true);
		ActionUserBean userBean =  (ActionUserBean)session.getAttribute(user);
		boolean isHasPermission = false;
		if(userBean != null) 
		{
			// Unlike check, a user whose action service is not started is denied here.
			if (userBean.isStartActionService()&&userBean.isPermissionCode(permissionCode)) 
			{
				isHasPermission = true;
			} 
		}
		return isHasPermission;
		
	}
	
}
