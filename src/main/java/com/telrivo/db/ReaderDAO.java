/*
 * Declares the data-access contract for reader records: lookups that yield ReaderBean objects by
 * id, certificate number, mobile or openid, paged and unpaged searches, counts, and writes for
 * freezes, scores, passwords and profile fields. Regular and temporary readers have parallel
 * method sets, so a change on one side usually needs a matching Tmp method. Searches take a
 * caller-built condition string plus order field and direction. Here Date means java.sql.Date, not
 * the java.util.Date used in ReaderBean. Every method declares DatabaseException, and
 * single-record lookups also declare ObjectNotFoundException for a missing record.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;

public interface ReaderDAO {
	/**
	 * As an interface field it is implicitly public, static and final, so it is one constant
	 * shared by every implementation and caller.
	 */
	final static String TABLE_NAME = "reader";

	/**
	 * Returns void, so the only outcome a caller can observe is whether it throws. The two find
	 * methods below share this shape.
	 */
	void findByPrimaryKey(String id) throws ObjectNotFoundException,
			DatabaseException;

	void findVolunteerByPrimaryKey(String id) throws ObjectNotFoundException,
			DatabaseException;

	void findTmpReaderByPrimaryKey(String id) throws ObjectNotFoundException,
			DatabaseException;

	// 获得 ReaderFreeszeDayBean
	ReaderFreeszeDayBean getReaderFreeszeDayBean(String id)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * Unlike findByPrimaryKey, this hands back the loaded ReaderBean. A missing id is reported
	 * through ObjectNotFoundException.
	 */
	ReaderBean getBean(String id) throws ObjectNotFoundException,
			DatabaseException;
	
	/* 根据cardId查找 */
	ReaderBean getBeanByRdcertify(String cardId) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * Returns a raw Collection with no element type, so callers must cast each element. No
	 * ObjectNotFoundException is declared, so a name with no match cannot be signalled by that
	 * exception.
	 */
	Collection getBeansByName(String rdname) throws DatabaseException;

	// 获临时读者信息
	ReaderBean getTmpReaderBean(String rdid) throws ObjectNotFoundException,
			DatabaseException;

	// 临时读者信息身份证获取
	ReaderBean getTmpReaderBeanByRdcertify(String rdcertify)
			throws ObjectNotFoundException, DatabaseException;

	// 临时读者信息手获得机号
	ReaderBean getTmpReaderBeanByMobile(String mobile)
			throws ObjectNotFoundException, DatabaseException;

	// 临时读者信息openid获取
	ReaderBean getTmpReaderBeanByOpenid(String openid)
			throws ObjectNotFoundException, DatabaseException;

	// 正式读者信息手机号获取
	ReaderBean getBeanByMobile(String mobile) throws ObjectNotFoundException,
			DatabaseException;

	// 获取保证金
	double getReaderDeposit(String rdid) throws DatabaseException;

	// 获取财产
	double getReaderPrepay(String rdid) throws DatabaseException;

	// 获得读者密码
	String getPassword(String id) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * Takes the freeze end as an absolute Timestamp, while createReaderFreeze takes a number of
	 * days. Only this form declares CreateException.
	 */
	void createReaderFreesze(String rdid, Timestamp freezeEndDay)
			throws CreateException, DatabaseException;

	void createAttchRdid(String rdid, String attchRdid) throws CreateException,
			DatabaseException;

	void updateReaderFreesze(String rdid, Timestamp freezeEndDay)
			throws DatabaseException;

	void updateSpRule(String rdid, String spRule) throws DatabaseException;

	void updateMobile(String rdid, String mobile) throws DatabaseException;

	void updateRdunit(String rdid, String rdunit) throws DatabaseException;

	void updateDuetime(String rdid, Timestamp mTime) throws DatabaseException;

	void updateTmpDuetime(String rdid, Timestamp mTime) throws DatabaseException;

	// 更新积分
	void updateRdscore(String rdid, int rdscore) throws DatabaseException;

	void updateTmpRdscore(String rdid, int rdscore) throws DatabaseException;

	Collection getReaderBeansByMobile(String mobile) throws DatabaseException;

	Collection getPRcTypeBeansByLibcode(String libcode)
			throws DatabaseException;

	Collection getFintypeBeans() throws DatabaseException;

	/**
	 * Returns a Vector rather than a Collection. The condition and orderBy are passed as text, and
	 * their syntax is set by the implementation.
	 */
	Vector getFreezeReaders(String condition, String orderBy)
			throws DatabaseException;

	void reportLossReader(String rdid) throws DatabaseException;

	void increaseNotgetbooknum(String rdid) throws DatabaseException;

	/**
	 * Takes rdborndate as java.sql.Date, while createReader takes a Timestamp. Pass arguments in
	 * their declared order: many neighbouring parameters share the String type, so a swap still
	 * compiles.
	 */
	void createTmpReader(String rdid, String rdloginid, String rdpasswd,
			int rdsex, String rdname, Date rdborndate, String rdcertify,
			String rdtype, String rdlibtype, String rdlib, String rdunit,
			String rdemail, String rdphone, String rdnation, String rdnative,
			String rdaddress, String rdpostcode, String rdsort1,
			String rdsort2, String rdsort3, String rdsort4, String rdsort5,
			String rdinterest, String rdspecialty, int rdcfstate,
			int rdglobal, String rdremark) throws DatabaseException;

	void createReader(String rdid, String rdname, String rdpasswd,
			int rdsex, String rdcertify, Timestamp rdborndate, String rdlib,
			String rdaddress, String mobile, String rdphone, String rdemail,
			String rdunit, int rdscore, int rdcfstate,
			String rdtype, Timestamp rdstartdate, Timestamp rdenddate,
			Timestamp rdintime) throws DatabaseException;

	/**
	 * Has the same parameters as createReader except rdlib and rdscore, so those two fields cannot
	 * be changed through this method.
	 */
	void updateOtherSystemReader(String rdid, String rdname,
			String rdpasswd, int rdsex, String rdcertify, Timestamp rdborndate,
			String rdaddress, String mobile, String rdphone, String rdemail,
			String rdunit, int rdcfstate, String rdtype,
			Timestamp rdstartdate, Timestamp rdenddate, Timestamp rdintime)
			throws DatabaseException;

	// 获取财产变化记录byNoti
	int getNumberOfFinHistory(String condition) throws DatabaseException;

	/**
	 * Paged by startPos and endPos. getNumberOfFinHistory takes the same condition argument and
	 * can be used to size the pages.
	 */
	Collection getFinanceBeansOfHistory(int startPos, int endPos,
			String condition) throws DatabaseException;

	// 返回读者证数量
	int getNumberOfReaderBeansByLimit(String condition)
			throws DatabaseException;

	// 返回临时读者证数量
	int getNumberOfTmpReaderBeansByLimit(String condition)
			throws DatabaseException;

	// 返回冻结读者
	int getNumberOfReaderFreeszeBeansByLimit(String condition)
			throws DatabaseException;

	// 返回临时冻结读者
	int getNumberOfTmpReaderFreeszeBeansByLimit(String condition)
			throws DatabaseException;

	// 返回微信读者数量
	int getNumberOfWeixinReaderBeansByLimit(String condition)
			throws DatabaseException;

	// 返回读者信息高级检索列表
	Collection getReaderBeansByLimit(int startPos, int endPos,
			String condition, String orderField, String order)
			throws DatabaseException;

	// 返回读者信息高级检索列表 -- 所有
	Collection getAllReaderBeansByLimit(String condition, String orderField,
			String order) throws DatabaseException;

	/**
	 * The unpaged overload. The five-argument form below adds startPos and endPos, and both take
	 * the same condition, orderField and order strings.
	 */
	Collection getTmpReaderBeansByLimit(String condition, String orderField,
			String order) throws DatabaseException;

	Collection getTmpReaderBeansByLimit(int startPos, int endPos,
			String condition, String orderField, String order)
			throws DatabaseException;

	// 返回读者积分排行榜单
	Collection getReaderBeansByScoreAddLimit(int num, String condition,
			String condition2, String orderField, String order)
			throws DatabaseException;

	/**
	 * Follows the same paging and ordering arguments as getReaderBeansByLimit, with
	 * getNumberOfReaderFreeszeBeansByLimit as the count for a condition.
	 */
	Collection getReaderFreeszeBeansByLimit(int startPos, int endPos,
			String condition, String orderField, String order)
			throws DatabaseException;

	/* 临时读者冻结相关 */
	Collection getTmpReaderFreeszeBeansByLimit(int startPos, int endPos,
			String condition, String orderField, String order)
			throws DatabaseException;

	// 临时读者积分排行榜单
	Collection getTmpReaderBeansByScoreAddLimit(int num, String condition,
			String condition2, String orderField, String order)
			throws DatabaseException;

	/**
	 * Its count counterpart is getNumberOfWeixinReaderBeansByLimit, which takes the same condition
	 * argument.
	 */
	Collection getWeixinReaderBeansByLimit(int startPos, int endPos,
			String condition, String orderField, String order)
			throws DatabaseException;

	Collection getActionAttchRdid(String rdid) throws DatabaseException;

	// 修改密码
	boolean changeRdPw(String rdid, String rdpasswd) throws DatabaseException;

	// 是否可以预约
	boolean isReaderTypeCanReservation(String rdtype) throws DatabaseException;

	// 根据读者类型知道相对应的最大预约数量
	int getMaxlibresByReadeType(String rdtype) throws DatabaseException;

	/**
	 * Declares ObjectNotFoundException for an unknown type. getRcTypeName below declares only
	 * DatabaseException, so how it handles an unknown type is left to the implementation.
	 */
	PRcTypeBean getRcTypeBean(String rdtype) throws ObjectNotFoundException,
			DatabaseException;

	String getRcTypeName(String rctype) throws DatabaseException;

	/**
	 * Keyed by loginID rather than rdid. It returns a boolean and also declares DatabaseException.
	 */
	boolean updateReader(String loginID, String mobile, String eMail,
			String address, String workName, String passwd)
			throws DatabaseException;

	/**
	 * Has the same parameter list as updateActionTmpReader below; this one is the regular-reader
	 * side.
	 */
	void updateActionReader(String rdid, String openid, String mobile,
			String eMail, String address, String workName)
			throws DatabaseException;

	void updateActionTmpReader(String rdid, String openid, String mobile,
			String eMail, String address, String workName)
			throws DatabaseException;

	void updateTmpReader(String rdid, String rdloginid, String rdpasswd,
			int rdsex, String rdname, Date rdborndate, String rdcertify,
			String rdtype, String rdlibtype, String rdlib, String rdunit,
			String rdemail, String rdphone, String rdnation, String rdnative,
			String rdaddress, String rdpostcode, String rdsort1,
			String rdsort2, String rdsort3, String rdsort4, String rdsort5,
			String rdremark) throws DatabaseException;

	/**
	 * Takes a shorter list than updateTmpReader and gives rdborndate as a Timestamp, where
	 * updateTmpReader takes java.sql.Date.
	 */
	void updateTmpReader2(String rdid, String rdloginid, String rdpasswd,
			int rdsex, String rdname, Timestamp rdborndate, String rdcertify,
			String rdtype, String rdlibtype, String rdlib)
			throws DatabaseException;

	void updateReaderScore(String rdid, int rdscore) throws DatabaseException;

	void createReaderFreeze(String rdid, int freezeDays)
			throws DatabaseException;

	void updateReaderFreeze(String rdid, int freezeDays)
			throws DatabaseException;

	/**
	 * Pairs with getUpdatePasswdDate, which returns the stored date as a String rather than a date
	 * type.
	 */
	void updateUpdatePasswdDate(String rdid, String patchId)
			throws DatabaseException;

	/**
	 * Removes the freeze by rdid alone. No ObjectNotFoundException is declared, so an rdid with no
	 * freeze cannot be reported that way.
	 */
	void deleteReaderFreeze(String rdid) throws DatabaseException;

	void deleteAttchRdid(String rdid, String attchRdid)
			throws DatabaseException;

	String getReaderName(String rdid) throws DatabaseException;

	// 根据身份证获得读者id
	String getRdidByCardId(String cardId) throws DatabaseException;

	// 获取读者密码最后修改日期
	String getUpdatePasswdDate(String rdid) throws DatabaseException;
}
