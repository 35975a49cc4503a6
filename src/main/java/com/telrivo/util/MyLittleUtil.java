/*
 * Request helpers choose the library code and library list an operator may work with, alongside
 * small collection and null helpers. An operator whose libcode is "999" may pick a libcode by
 * request parameter, unless CommonUtil.getIntegralPLibcodeBeans returns exactly one bean. Every
 * other operator is pinned to their own libcode. setPLibcodeBeansToRequest builds on getLibcode
 * and stores both results as request attributes.
 */
package com.telrivo.util;

import com.telrivo.db.ActionUserBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.PLibcodeDAO;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;

public class MyLittleUtil 
{
	public static Object getDefaultIfNull(Object obj,Object v)
	{
		if(null==obj)
		{
			return v;
		}else{
			return obj;
		}
	}
	
	public static Object getOneFromCollection(Collection c,String property,Object value)
	{
		MyPredicate myPredicate = new MyPredicate(property,value);
		// CollectionUtils.select returns a new collection, so the caller's collection is unchanged
		// and the first match in the result's iteration order is returned.
		c = CollectionUtils.select(c, myPredicate);
		if ( c.size() == 0 ) return null;
		return c.iterator().next();
	}
	
	public static String getIpAddr(HttpServletRequest request) 
	{
		// The header value is returned as is, so it may hold several comma-separated addresses;
		// the socket address is used only when the header is absent.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null) 
		{
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	
	public static Collection getCollection(Collection c,String property,Object value)
	{
		MyPredicate myPredicate = new MyPredicate(property,value);
		c = CollectionUtils.select(c, myPredicate);
		return c;
	}
	
	public static String getLibcode(HttpServletRequest request,ActionUserBean user)
	{
		String userLib = user.getOperator().getLibcode();
		String libcode = "";
		if("999".equals(userLib))
		{
			libcode = ParamUtil.getParameter(request, "libcode");
			Collection pLibcodeBeans = CommonUtil.getIntegralPLibcodeBeans();
			// With exactly one bean, that bean's libcode replaces the request parameter; with
			// none, several or null, the parameter stands.
			if(pLibcodeBeans != null && pLibcodeBeans.size() == 1)
			{
				PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeBeans.iterator().next();
				libcode = pLibcodeBean.getLibcode();
			}
		}
		else
		{
			libcode = userLib;
		}
		return libcode;
	}
	
	public static void setPLibcodeBeansToRequest(HttpServletRequest request,ActionUserBean user) throws ObjectNotFoundException, DatabaseException
	{
		String userLib = user.getOperator().getLibcode();
		// Computed before the branch so both attributes agree; for "999" users the list is the
		// full integral list, not filtered by this libcode.
		String libcode = getLibcode(request,user);
		Collection pLibcodeBeans = new ArrayList();
		if("999".equals(userLib))
		{
			pLibcodeBeans = CommonUtil.getIntegralPLibcodeBeans();
		}
		else
		{
			PLibcodeDAO pLibcodeDAO = DAOFactory.getPLibcode();
			// Other operators get a one-element list built from their own libcode; exceptions from
			// getBean propagate to the caller.
			pLibcodeBeans.add(pLibcodeDAO.getBean(libcode));
		}
		request.setAttribute("Libcode", libcode);
		request.setAttribute("PLibcodeBeans", pLibcodeBeans);
	}
}
