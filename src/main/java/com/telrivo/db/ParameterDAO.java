/*
 * Declares the storage contract for parameter records of three kinds. Each kind has the same five
 * operations: create, update, delete, single fetch and list fetch. Site records get the same five
 * operations with more fields. Single records are addressed by an int parameterId and lists by a
 * libcode String. Create methods also declare CreateException, while update, delete and single
 * fetch methods also declare ObjectNotFoundException, and every method declares DatabaseException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface ParameterDAO{
	public void createSpecialType(String specialTypeName , String memo , int parameterType) throws CreateException,DatabaseException;
	public void createServiceArea(String serviceAreaName , String memo , int parameterType) throws CreateException,DatabaseException;
	/**
	 * The second String here is named specialBrand, where the two sibling create methods take a
	 * memo.
	 */
	public void createSpecialBrand(String specialBrandName , String specialBrand , int parameterType) throws CreateException,DatabaseException;
	/**
	 * Updates take only the name and type; the memo given at creation has no update parameter.
	 */
	public void updateSpecialType(int parameterId , String specialTypeName , int parameterType) throws ObjectNotFoundException,DatabaseException;
	public void updateServiceArea(int parameterId , String serviceAreaName , int parameterType)throws ObjectNotFoundException,DatabaseException;
	public void updateSpecialBrand(int parameterId  ,String specialBrandName , int parameterType) throws ObjectNotFoundException,DatabaseException;
	
	public void deleteSpecialType(int parameterId) throws ObjectNotFoundException,DatabaseException;
	public void deleteServiceArea(int parameterId) throws ObjectNotFoundException,DatabaseException;
	public void deleteSpecialBrand(int parameterId) throws ObjectNotFoundException,DatabaseException;
	
	/**
	 * Returns nothing, so a caller learns the outcome only from whether ObjectNotFoundException is
	 * thrown.
	 */
	public void findSpecialTypeByName(String libcode , String specialTypeName) throws ObjectNotFoundException,DatabaseException;
	
	public ActionParameterBean getSpecialTypeBean(int parameterId) throws ObjectNotFoundException,DatabaseException;
	public ActionParameterBean  getServiceAreaBean(int parameterId) throws ObjectNotFoundException,DatabaseException;
	public ActionParameterBean  getSpecialBrandBean(int parameterId) throws ObjectNotFoundException,DatabaseException;
	
	/**
	 * Lists come back as raw Collection, so the element type is not fixed by the signature and
	 * callers cast each element.
	 */
	public Collection getSpecialTypeBeans(String libcode) throws DatabaseException;
	public Collection  getServiceAreaBeans(String libcode) throws DatabaseException;
	public Collection  getSpecialBrandBeans(String libcode) throws DatabaseException;

	
	
	public void createSiteName(String siteName,String siteManager,String siteTel,String siteAddress,
			int parameterType , double manpower , int siteState , int customerId ) throws CreateException,DatabaseException;
	
	/**
	 * Unlike createSiteName, this takes no siteAddress argument.
	 */
	public void updateSiteName(int parameterId , String siteName,String siteManager,String siteTel,
			int parameterType , double manpower , int siteState , int customerId) throws ObjectNotFoundException,DatabaseException;
	
	public void deleteSiteName(int parameterId) throws ObjectNotFoundException,DatabaseException;

	public ActionSiteNameBean getActionSiteNameBean(int parameterId) throws ObjectNotFoundException,DatabaseException;

	public Collection getActionSiteNameBeans(String libcode) throws DatabaseException;

	
}
