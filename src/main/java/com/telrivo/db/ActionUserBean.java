/*
 * Represents a signed-in user: a name, a collection of permission beans and an operator record,
 * with access questions answered from that collection. Two checks treat a catch-all entry as
 * granting any permission: a fixed permission name for names, or the code action_system_admin for
 * codes. isContainPermissionCode accepts only an exact code match. The points service counts as on
 * for library code 999, or for any code found among the integral beans fetched through DAOFactory.
 * The no-argument overload reads the code from the operator, so setOperator must be called first.
 */
package com.telrivo.db;

import com.telrivo.exception.DatabaseException;

import java.util.Collection;
import java.util.Iterator;

public class ActionUserBean {
	private String name;
	/**
	 * Must be set before any permission check. The checks iterate it directly, so a null
	 * collection throws NullPointerException and an empty one yields false.
	 */
	private Collection<ActionPermissionBean> ActionPermissionBeans;
	/**
	 * Package-private and read only by isStartActionService(); left null, that call throws
	 * NullPointerException.
	 */
	POperatorBean operator;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Collection<ActionPermissionBean> getActionPermissionBeans() {
		return ActionPermissionBeans;
	}
	public void setActionPermissionBeans(
			Collection<ActionPermissionBean> actionPermissionBeans) {
		ActionPermissionBeans = actionPermissionBeans;
	}
	/**
	 * 判断用户是否有指定的权限名称
	 * 
	 * @param permissionName
	 * @return
	 */
	public boolean isPermissionName(String permissionName) {
		// Returns on the first bean that matches or holds the catch-all name, so a single such
		// bean grants every requested name.
		Iterator<ActionPermissionBean> itera = ActionPermissionBeans.iterator();
		for (ActionPermissionBean bean; itera.hasNext();) {
			bean = itera.next();
			if (permissionName.equals(bean.getPermissionName())
					|| bean.getPermissionName().equals("积分活动管理员"))// 不一样的情况，系统管理员
				return true;
		}
		return false;
	}

	/**
	 * 判断用户是否有指定的权限代码
	 * 
	 * @param permissionCode
	 * @return
	 */
	public boolean isPermissionCode(String permissionCode) {
		Iterator<ActionPermissionBean> itera = ActionPermissionBeans.iterator();
		for (ActionPermissionBean bean; itera.hasNext();) {
			bean = itera.next();
			if (permissionCode.equals(bean.getPermissionCode()) || bean.getPermissionCode().equals("action_system_admin"))// 不一样的情况，系统管理员
				return true;
		}
		return false;
	}
	/**
	 * 判断用户是否有指定的权限代码,只用判断是否拥有某个权限,不包括拥有系统管理员的权限
	 * 
	 * @param permissionCode
	 * @return
	 */
	public boolean isContainPermissionCode(String permissionCode) {
		// Unlike isPermissionCode, an action_system_admin entry alone does not satisfy this check.
		Iterator<ActionPermissionBean> itera = ActionPermissionBeans.iterator();
		for (ActionPermissionBean bean; itera.hasNext();) {
			bean = itera.next();
			if (permissionCode.equals(bean.getPermissionCode()) )
				return true;
		}
		return false;
	}
	/**
	 * 判断积分服务是否已经启用
	 * 
	 * @param libcode
	 * @return
	 */
	public boolean isStartActionService(String libcode) throws DatabaseException {
		// Code 999 returns before any database call; a null libcode throws NullPointerException
		// here.
		if(libcode.equals("999"))//总馆下可以有积分服务
			return true;
		// Fetched on every call with no caching, and each element is read as a PLibcodeBean.
		Collection beans = DAOFactory.getPLibcode().getIntegralBeans();
		Iterator<PLibcodeBean> iter = beans.iterator();
		PLibcodeBean bean;
		for (bean = null; iter.hasNext();) {
			bean = iter.next();
			if(libcode.equals(bean.getLibcode()))
				return true;
		}
		return false;
	}
	public boolean isStartActionService() throws DatabaseException {
		// The operator's library code is passed straight to the overload above, so the 999
		// shortcut applies here too.
		String libcode=operator.getLibcode();
		return isStartActionService(libcode);
	}
	
	public POperatorBean getOperator() {
		return operator;
	}
	public void setOperator(POperatorBean operator) {
		this.operator = operator;
	}
}
