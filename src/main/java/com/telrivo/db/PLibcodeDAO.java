/*
 * Declares the data access for per-library settings. It has finders that report only by exception,
 * and create, update and delete for two kinds of config record: a short one with a home-show flag
 * and an order, and a long positional one. It also has getters for single beans and names, and
 * collections of related beans. The create and update methods take plain values rather than beans,
 * so each call must supply every argument in the declared order.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface PLibcodeDAO {
	   /**
	    * An interface field, so it is implicitly public static final and can be read by any caller
	    * as PLibcodeDAO.TABLE_NAME.
	    */
	   String TABLE_NAME = "p_libcode";
	   // find
	   void findByPrimaryKey(String libcode) throws ObjectNotFoundException,DatabaseException;
	   void findBySMSLibCode(String smslibcode) throws ObjectNotFoundException,DatabaseException;
	   // create
	   void createActionLibcodeConfig(String libcode,int isHomeShow,int showOrder) throws CreateException,DatabaseException;
	   /**
	    * Takes 115 positional arguments. The number in each generic name, such as strParam19,
	    * equals its position counting libcode as zero, which helps when lining up call sites. Ints
	    * and Strings are interleaved, so the compiler catches a swap between the two types but not
	    * a swap of two neighbours of the same type, such as intParam20 and intParam21.
	    */
	   void createActionConfig(String libcode, String loginLimitIp, String renewLimit, String renewLimitIp, String smsRdInfo,
			   					String simplifiedLibName, String mobileLibName, int loanSmsNoPt, int isLibPushCat,
			   					int isLibPush, String pushServer, String xgReadSecret, int getTest, int wxSubscribeTimelySend,
			   					String loginLimitRd, int isAutoRdtype, String librarySmsLimitBook, int libraySmsSendTime,
			   					String stmpImgPath, String strParam19, int intParam20, int intParam21, int intParam22,
			   					int intParam23, String strParam24, int intParam25, int intParam26, int intParam27,
			   					int intParam28, int intParam29, int intParam30, int intParam31, int intParam32,
			   					int intParam33, String strParam34, String strParam35, int intParam36, String strParam37,
			   					int intParam38, String strParam39, String strParam40, String strParam41, int intParam42,
			   					int intParam43, int intParam44, String strParam45, String strParam46, String strParam47,
			   					String strParam48, int intParam49, int intParam50, int intParam51, int intParam52,
			   					String strParam53, String strParam54, String strParam55, String strParam56, String strParam57,
			   					int intParam58, int intParam59, String strParam60, String strParam61, String strParam62,
			   					int intParam63, int intParam64, int intParam65, String strParam66, int intParam67,
			   					int intParam68, String strParam69, int intParam70, String strParam71, String strParam72,
			   					String strParam73, String strParam74, String strParam75, String strParam76, String strParam77,
			   					String strParam78, String strParam79, String strParam80, String strParam81, String strParam82,
			   					int intParam83, int intParam84, int intParam85, int intParam86, int intParam87,
			   					int intParam88, int intParam89, int intParam90, int intParam91, int intParam92,
			   					String strParam93, String strParam94, int intParam95, int intParam96, String strParam97,
			   					int intParam98, int intParam99, String strParam100, String strParam101, int intParam102,
			   					int intParam103, int intParam104, int intParam105, int intParam106, int intParam107,
			   					int intParam108, int intParam109, int intParam110, int intParam111, int intParam112,
			   					int intParam113, String strParam114) throws CreateException,DatabaseException;
	   /**
	    * Has exactly the same parameter list as createActionConfig, so adding or reordering a
	    * parameter in one needs the same change in the other and in every caller. The only
	    * difference is that it declares ObjectNotFoundException instead of CreateException.
	    */
	   void updateActionConfig(String libcode, String loginLimitIp, String renewLimit, String renewLimitIp, String smsRdInfo,
			   					String simplifiedLibName, String mobileLibName, int loanSmsNoPt, int isLibPushCat,
			   					int isLibPush, String pushServer, String xgReadSecret, int getTest, int wxSubscribeTimelySend,
			   					String loginLimitRd, int isAutoRdtype, String librarySmsLimitBook, int libraySmsSendTime,
			   					String stmpImgPath, String strParam19, int intParam20, int intParam21, int intParam22,
			   					int intParam23, String strParam24, int intParam25, int intParam26, int intParam27,
			   					int intParam28, int intParam29, int intParam30, int intParam31, int intParam32,
			   					int intParam33, String strParam34, String strParam35, int intParam36, String strParam37,
			   					int intParam38, String strParam39, String strParam40, String strParam41, int intParam42,
			   					int intParam43, int intParam44, String strParam45, String strParam46, String strParam47,
			   					String strParam48, int intParam49, int intParam50, int intParam51, int intParam52,
			   					String strParam53, String strParam54, String strParam55, String strParam56, String strParam57,
			   					int intParam58, int intParam59, String strParam60, String strParam61, String strParam62,
			   					int intParam63, int intParam64, int intParam65, String strParam66, int intParam67,
			   					int intParam68, String strParam69, int intParam70, String strParam71, String strParam72,
			   					String strParam73, String strParam74, String strParam75, String strParam76, String strParam77,
			   					String strParam78, String strParam79, String strParam80, String strParam81, String strParam82,
			   					int intParam83, int intParam84, int intParam85, int intParam86, int intParam87,
			   					int intParam88, int intParam89, int intParam90, int intParam91, int intParam92,
			   					String strParam93, String strParam94, int intParam95, int intParam96, String strParam97,
			   					int intParam98, int intParam99, String strParam100, String strParam101, int intParam102,
			   					int intParam103, int intParam104, int intParam105, int intParam106, int intParam107,
			   					int intParam108, int intParam109, int intParam110, int intParam111, int intParam112,
			   					int intParam113, String strParam114) throws ObjectNotFoundException,DatabaseException;//更新过程
	   void deleteActionLibcodeConfig(String libcode) throws ObjectNotFoundException,DatabaseException;
	   /**
	    * Uses the same isHomeShow name and a show order as PIntegralBean's isHomeShow and
	    * homeShowOrder fields; nothing here ties the two together.
	    */
	   void updateActionLibcodeConfig(String libcode,int isHomeShow,int showOrder) throws ObjectNotFoundException,DatabaseException;//更新过程
	   //get
	   PLibcodeBean getBean(String libcode) throws ObjectNotFoundException,DatabaseException;
	   PLibcodeBean getBeanByTokenid(String tokenId) throws ObjectNotFoundException,DatabaseException;
	   /**
	    * Returns the long config as an ActionConfigBean, although the positional create and update
	    * methods take no bean.
	    */
	   ActionConfigBean getActionConfigBeanByLibcode(String libcode) throws ObjectNotFoundException, DatabaseException;
	   /**
	    * Each of the three name lookups returns a String and, unlike the collection getters,
	    * declares ObjectNotFoundException.
	    */
	   String getName(String libcode) throws ObjectNotFoundException,DatabaseException;
	   String getSimpleName(String libcode) throws ObjectNotFoundException,DatabaseException;
	   String getLocalName(String libcode) throws ObjectNotFoundException,DatabaseException;
	   // gets
	   Collection getBeans() throws DatabaseException;
	   Collection getActionLibcodeConfigBeans() throws DatabaseException;
	   Collection getActionConfigBeans() throws DatabaseException;
	   Collection getIntegralBeans() throws DatabaseException;
	   Collection getHoldStateBeans() throws DatabaseException;
	   Collection getSMSLibCodeBeans() throws DatabaseException;
	   Collection getStmpServerBeans() throws DatabaseException;
}
