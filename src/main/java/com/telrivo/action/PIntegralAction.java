/*
 * Handles admin requests for per-library integral settings and for integral rank titles, choosing
 * one branch of execute from the actionCmd parameter. Each branch checks a permission on the
 * logged-in admin's AdminPermission, reads or writes through the DAOFactory DAOs, and puts beans
 * and a Message into request attributes. It then sets target to the forward name that picks the
 * view. Successful writes are followed by a system log entry with a numeric action code, the
 * admin's name and the client address. Library code "999" may act on any library, while other
 * admins are pinned to their own code.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.AuthenticationException;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionIntegralRankBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PIntegralAction extends Action {
	
	/**
	 * Returns the forward named by target, which starts as "listPIntegral" and is kept when
	 * actionCmd matches no branch, so an unknown command forwards there with no attributes set.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 设置页面编码方式
		request.setCharacterEncoding("GBK");

		// 初始化变量
		String target = "listPIntegral";

		try {
			// 过滤请求方式
			String method = request.getMethod();
			if (method == null) method = "";
			// Only these six method names pass; any other, for example PUT or DELETE, and an empty
			// name from a null method return null, so no forward is taken and no login check runs.
			if (!method.equalsIgnoreCase("post") &&
				!method.equalsIgnoreCase("get") &&
				!method.equalsIgnoreCase("head") &&
				!method.equalsIgnoreCase("trace") &&
				!method.equalsIgnoreCase("connect") &&
				!method.equalsIgnoreCase("options")) {
				return null;
			}

			// 获取联机用户对象并进行验证
			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			// The permission object is read before the login check, but no permission method runs
			// until after an admin ID other than 0 is confirmed.
			AdminPermission permission = onlineAdmin.getPermission();
			
			// 初始化变量
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

			// 增加此内容表示请求用户一定要登陆后才能操作
			if(onlineAdmin.getAdminID() == 0){
				// An admin ID of 0 counts as not logged in; this exception reaches the catch
				// below, and its message is shown through the "error" forward.
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}

			// 初始化管理员数据变量
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			// The client address and the timestamp below feed every system log entry this request
			// writes, so add, update and delete entries all carry the same time.
			String createIp = request.getRemoteAddr();

			Timestamp now = DateUtil.getCurrentCNTimestamp();
			String message = "";
			if (actionCmd.equals("prepareAdd")) {
				permission.ensureCanIntegralAdd();
				// The bean is left null so the edit view opens with no record loaded; the existing
				// rows are fetched with an empty limit string, passed to the DAO as is.
				PIntegralBean pIntegralBean = null;
				Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				String limit = "";
				Collection pIntegralBeans = DAOFactory.getPIntegralDAO().getPIntegralBeansByLimit(limit);
				target = "editPIntegralAdmin";
				request.setAttribute("PLibcodeBeans", PLibcodeBeans);
				request.setAttribute("PIntegralBeans", pIntegralBeans);				
				request.setAttribute("PIntegralBean", pIntegralBean);
			} else if (actionCmd.equals("edit")) {
				permission.ensureCanIntegralUpdate();
				String libcode = ParamUtil.getParameter(request, "libcode");
				// Unlike editCurrent, a failed lookup here is not caught, so an unknown libcode
				// ends in the error forward.
				PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(libcode);
				Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				request.setAttribute("PLibcodeBeans", PLibcodeBeans);
				request.setAttribute("PIntegralBean", pIntegralBean);
				target = "editPIntegralAdmin";
			} else if(actionCmd.equals("editCurrent")){ // 修改当前分馆资料
				permission.ensureCanIntegralUpdate();
				PIntegralBean pIntegralBean = null;
				// Lookup failures are swallowed, so a library with no stored settings still
				// reaches editCurrent with PIntegralBean set to null instead of failing.
				try{
					pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(curLibcode);
				}catch(Exception e){}
				Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				target = "editCurrent";
				request.setAttribute("PLibcodeBeans", PLibcodeBeans);
				request.setAttribute("PIntegralBean", pIntegralBean);				
			} else if (actionCmd.equals("add")) {
				permission.ensureCanIntegralAdd();
				PIntegralBean pIntegralBean = getPIntegralBean(request);
				// Non-999 admins always save under their own code whatever libcode was posted; for
				// example, an admin of library "012" posting libcode "034" creates the row for
				// "012".
				if(!curLibcode.equals("999")){
					pIntegralBean.setLibcode(curLibcode);
				}
				DAOFactory.getPIntegralDAO().create(pIntegralBean);
				// The stored row is read back after the insert; a 999 admin returns to the admin
				// editor for the posted library, any other admin to the editCurrent page for their
				// own library.
				if(curLibcode.equals("999")){
					Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
					PIntegralBean pIntegralBean_temp = null;
					try{
						pIntegralBean_temp = DAOFactory.getPIntegralDAO().getByLibcode(pIntegralBean.getLibcode());
					}catch(Exception e){}
					target = "editPIntegralAdmin";
					request.setAttribute("PLibcodeBeans", PLibcodeBeans);
					request.setAttribute("PIntegralBean", pIntegralBean_temp);
				}else{
					PIntegralBean pIntegralBean_temp = null;
					try{
						pIntegralBean_temp = DAOFactory.getPIntegralDAO().getByLibcode(curLibcode);
					}catch(Exception e){}
					Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
					target = "editCurrent";
					request.setAttribute("PLibcodeBeans", PLibcodeBeans);
					request.setAttribute("PIntegralBean", pIntegralBean_temp);
				}
				// 创建管理员日志
				SystemUtil.createSystemLog(
					curLibcode, 
					100, 
						"分馆代码:" + pIntegralBean.getLibcode(), 
					curUser, 
					createIp, 
					now);
				// The log entry above is written only after create and the read-back succeed,
				// since an exception from create skips straight to the error forward.
				message = "保存成功！";
				request.setAttribute("Message", message);
			} else if (actionCmd.equals("update")) {
				permission.ensureCanIntegralUpdate();
				PIntegralBean pIntegralBean = getPIntegralBean(request);
				if(!curLibcode.equals("999")){
					pIntegralBean.setLibcode(curLibcode);
				}
				// Same pinning and read-back as the add branch, with update in place of create and
				// log code 101 instead of 100.
				DAOFactory.getPIntegralDAO().update(pIntegralBean);
				if(curLibcode.equals("999")){
					Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
					PIntegralBean pIntegralBean_temp = null;
					try{
						pIntegralBean_temp = DAOFactory.getPIntegralDAO().getByLibcode(pIntegralBean.getLibcode());
					}catch(Exception e){}
					target = "editPIntegralAdmin";
					request.setAttribute("PLibcodeBeans", PLibcodeBeans);
					request.setAttribute("PIntegralBean", pIntegralBean_temp);
				}else{
					PIntegralBean pIntegralBean_temp = null;
					try{
						pIntegralBean_temp = DAOFactory.getPIntegralDAO().getByLibcode(curLibcode);
					}catch(Exception e){}
					Collection PLibcodeBeans = DAOFactory.getPLibcode().getBeans();
					target = "editCurrent";
					request.setAttribute("PLibcodeBeans", PLibcodeBeans);
					request.setAttribute("PIntegralBean", pIntegralBean_temp);
				}
				// 创建管理员日志
				SystemUtil.createSystemLog(
					curLibcode, 
					101, 
						"分馆代码:" + pIntegralBean.getLibcode(), 
					curUser, 
					createIp, 
					now);
				message = "修改成功！";
				request.setAttribute("Message", message);
			} else if (actionCmd.equals("list")) {
				permission.ensureCanIntegralList();
				// cmd is a sub-command on the list page; with neither delete nor update the branch
				// only loads the lists.
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				// A delete removes the row for the libcode parameter, and every account other than
				// "999" can delete only its own row. The list below is always
				// reloaded, so it shows deletes and order changes.
				if(cmd.equals("delete")){
					permission.ensureCanIntegralDelete();
					if(!curLibcode.equals("999")){
						libcode = curLibcode;
					}
					DAOFactory.getPIntegralDAO().deleteByLibcode(libcode);
					message = "删除成功！";
					// 创建管理员日志
					SystemUtil.createSystemLog(
						curLibcode, 
						102, 
							"分馆代码:" + libcode, 
						curUser, 
						createIp, 
						now);
				}
				// The three arrays are read in step by index, so the form must post ids,
				// isHomeShow and homeShowOrder the same number of times and in the same order. A
				// row whose numbers fail to parse or whose DAO call throws is skipped without a
				// message.
				if(cmd.equals("update")){
					permission.ensureCanIntegralUpdate();
					String[] libcodeArray = request.getParameterValues("ids");
					String[] isHomeShowArray = request.getParameterValues("isHomeShow");
					String[] homeShowOrderArray = request.getParameterValues("homeShowOrder");
					int success = 0;
					for(int i=0; i<libcodeArray.length; i++){
						String libcodeStr = libcodeArray[i];
						String isHomeShowStr = isHomeShowArray[i];
						String homeShowOrderStr = homeShowOrderArray[i];
						try{
							int isHomeShow = Integer.parseInt(isHomeShowStr);
							int homeShowOrder = Integer.parseInt(homeShowOrderStr);
							DAOFactory.getPIntegralDAO().updateShowOrder(libcodeStr, isHomeShow, homeShowOrder);
							success++;
						}catch(Exception e){}
					}
					// The message reports only the rows that updated; for example three rows with
					// one non-numeric order value give a count of 2.
					message = "修改成功记录数量（"+success+"）！";
				}
				String limit = "";
				Collection pIntegralBeans = DAOFactory.getPIntegralDAO().getPIntegralBeansByLimit(limit);
				request.setAttribute("Message", message);
				request.setAttribute("PIntegralBeans", pIntegralBeans);
				// Libcode is the admin's own library code, not the libcode parameter, so the view
				// can tell which row belongs to this admin.
				request.setAttribute("Libcode", curLibcode);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
			} else if(actionCmd.equals("listIntegralRank")){
				// Rank titles are not tied to a library, so every account but 999 is turned away
				// before the system-admin permission is even checked.
				if(!curLibcode.equals("999")){
					throw new AuthenticationException("此功能需要999馆帐号系统管理员权限操作！");
				}
				permission.ensureCanAdminSystem();
				// id, levelNum and score fall back to 0 when the parameter is absent.
				int id = ParamUtil.getParameterInt(request, "id", 0);
				String title = ParamUtil.getParameter(request, "title");
				int levelNum = ParamUtil.getParameterInt(request, "levelNum", 0);
				int score = ParamUtil.getParameterInt(request, "score", 0);
				String cmd = ParamUtil.getParameter(request, "cmd");
				
				// Stays null unless cmd is edit and the lookup succeeds, so the page gets a loaded
				// rank only in that case.
				ActionIntegralRankBean actionIntegralRankBean = null;
				
				if(cmd.equals("add")){ // 添加
					// Failures in add, edit, update and delete are caught and put into Message, so
					// this branch still forwards to listIntegralRank instead of error.
					try{
						DAOFactory.getIntegralDAO().createIntegralRank(levelNum, score, title);
						message = "积分头衔添加成功！";
						SystemUtil.createSystemLog(
								curLibcode, 
								105, 
									title, 
								curUser, 
								createIp, 
								now);
					}catch(Exception e){
						message = "积分头衔添加失败！异常："+e.toString();
					}
				}
				
				if(cmd.equals("edit")){ // 编辑
					try{
						actionIntegralRankBean = DAOFactory.getIntegralDAO().getActionIntegralRankBean(id);
					}catch(Exception e){
						message = "异常："+e.toString();
					}
				}else if(cmd.equals("update")){ // 修改
					try{
						// 检查积分数量和名称是否与其他头衔重复
						Collection actionIntegralRankBeans = DAOFactory.getIntegralDAO().getActionIntegralRankBeans();
						boolean isFind = false;
						Iterator iter = actionIntegralRankBeans.iterator();
						while(iter.hasNext()){
							ActionIntegralRankBean rankBean = (ActionIntegralRankBean)iter.next();
							if(rankBean.getScore()==score && rankBean.getId()!=id){
								isFind = true;
								message = "积分数量已经存在！不允许重复。";
								break;
							}
							if(rankBean.getTitle().equals(title) && rankBean.getId()!=id){
								isFind = true;
								message = "积分名称已经存在！不允许重复。";
								break;
							}
						}
						if(!isFind){
							DAOFactory.getIntegralDAO().updateIntegralRank(id, levelNum, score, title);
							message = "积分头衔修改成功！";
							SystemUtil.createSystemLog(
									curLibcode, 
									106, 
										title, 
									curUser, 
									createIp, 
									now);
						}
					}catch(Exception e){
						message = "积分头衔添加失败！异常："+e.toString();
					}
				}else if(cmd.equals("delete")){ // 删除
					try{
						DAOFactory.getIntegralDAO().deleteIntegralRank(id);
						message = "积分头衔删除成功！";
						// The log records the posted title parameter, not a title read from the
						// deleted row.
						SystemUtil.createSystemLog(
								curLibcode, 
								107, 
									title, 
								curUser, 
								createIp, 
								now);
					}catch(Exception e){
						message = "异常："+e.toString();
					}
				}
				
				target = "listIntegralRank";
				// The rank list is read after any sub-command, so it already reflects an add,
				// update or delete made above.
				Collection actionIntegralRankBeans = DAOFactory.getIntegralDAO().getActionIntegralRankBeans();
				request.setAttribute("Message", message);
				request.setAttribute("ActionIntegralRankBeans", actionIntegralRankBeans);
				request.setAttribute("ActionIntegralRankBean", actionIntegralRankBean);
			}
		} catch (Exception e) {
			// Any exception from the branches, including the permission checks and the login
			// check, lands here; its message becomes the argument of a global ActionError shown by
			// the error forward.
			System.err.println("Setting target to error");
			target = new String("error");
			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
					new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}		
		// Forward control to the target URI
		return (mapping.findForward(target));
	}

	/**
	 * Builds an unsaved bean from the posted form. state, freezeScores and freezeDaysScores fall
	 * back to 0; the other fields use the overload with no default. The method declares
	 * BadInputException, and any exception it throws ends add or update in the error forward
	 * before create or update runs.
	 */
	private PIntegralBean getPIntegralBean(HttpServletRequest request)
			throws BadInputException {
		PIntegralBean pIntegral = new PIntegralBean();
		pIntegral.setLibcode(ParamUtil.getParameter(request, "libcode"));
		pIntegral.setState(ParamUtil.getParameterInt(request, "state", 0));
		pIntegral.setFreezeScores(ParamUtil.getParameterInt(request, "freezeScores", 0));
		pIntegral.setFreezeDaysScores(ParamUtil.getParameterInt(request, "freezeDaysScores", 0));
		pIntegral.setLoanScores(ParamUtil.getParameterInt(request, "loanScores"));
		pIntegral.setLoanLimitScores(ParamUtil.getParameterInt(request, "loanLimitScores"));
		pIntegral.setLoanAddScoresType(ParamUtil.getParameterInt(request, "loanAddScoresType"));
		pIntegral.setOverdueScores(ParamUtil.getParameterInt(request, "overdueScores"));
		pIntegral.setOverdueLimitScores(ParamUtil.getParameterInt(request, "overdueLimitScores"));
		pIntegral.setLostScores(ParamUtil.getParameterInt(request, "lostScores"));
		pIntegral.setDamageScores(ParamUtil.getParameterInt(request, "damageScores"));
		pIntegral.setOriginalScores(ParamUtil.getParameterInt(request, "originalScores"));
		pIntegral.setUnlockOriginalScores(ParamUtil.getParameterInt(request, "unlockOriginalScores"));
		pIntegral.setFreezeDays(ParamUtil.getParameterInt(request, "freezeDays"));
		return pIntegral;
	}
}
