/*
 * Declares the data-access contract for credit handling. Blacklist and bad-credit rules, each
 * optionally per category, are keyed by libcode, while bad-credit, blacklist and bad-attendance
 * records are keyed by an int id. Create and update methods take each column as a separate
 * argument rather than a bean, and get methods return this package's bean types. List methods take
 * a start row, a length and caller-supplied where, sql and orderBy strings, and they return raw
 * Collection or Vector values. Every method declares DatabaseException, and each lookup by key or
 * id also declares ObjectNotFoundException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;

public interface ActionCreditDAO {
	/**
	 * The four find...ByPrimaryKey methods return void, so a caller only learns whether they
	 * returned normally or threw one of the declared exceptions.
	 */
	public void findBlacklistRuleByPrimaryKey(String libcode) throws ObjectNotFoundException, DatabaseException;

	public void findBadCreditRuleByPrimaryKey(String libcode) throws ObjectNotFoundException, DatabaseException;

	public void findBadCreditCategoryRuleByPrimaryKey(String libcode, int categoryId) throws ObjectNotFoundException, DatabaseException;

	public void findBlacklistCategoryRuleByPrimaryKey(String libcode, int categoryId) throws ObjectNotFoundException, DatabaseException;

	/**
	 * The arguments follow the field order of ActionBlacklistRuleBean, without isForbidYear. All
	 * arguments except libcode and createTime are int, so transposed values compile without error.
	 * This is the only method here that declares DuplicateKeyException.
	 */
	public void createBlacklistRule(String libcode, int monthLaterNum, int monthLaterScore, int monthLaterDay, int monthLeaveNum, int monthLeaveScore, int monthLeaveDay, int monthNonArrivalNum, int monthNonArrivalScore, int monthNonArrivalDay, int monthLeaveEarlyNum,
			int monthLeaveEarlyScore, int monthLeaveEarlyDay, int yearLaterNum, int yearLaterScore, int yearLaterDay, int yearLeaveNum, int yearLeaveScore, int yearLeaveDay, int yearNonArrivalNum, int yearNonArrivalScore, int yearNonArrivalDay, int yearLeaveEarlyNum,
			int yearLeaveEarlyScore, int yearLeaveEarlyDay, int state, Timestamp createTime, int yearDeductScore, int yearLimitDay, int categoryId, int isCategory, int badAttendanceNum, int delayDayNum) throws CreateException, DuplicateKeyException, DatabaseException;

	/**
	 * The arguments follow the field order of ActionBadCreditRuleBean, without isCategory. The
	 * category variant below leaves out state and categoryId, and its update counterpart also
	 * leaves out createTime and declares no ObjectNotFoundException.
	 */
	public void createBadCreditRule(String libcode, int yearLaterNum, int yearLeaveNum, int yearNonArrivalNum, int yearLeaveEarlyNum, int yearDeductScore, int state, Timestamp createTime, int categoryId) throws CreateException, DatabaseException;

	public void createBadCreditCategoryRule(String libcode, int yearLaterNum, int yearLeaveNum, int yearNonArrivalNum, int yearLeaveEarlyNum, int yearDeductScore, Timestamp createTime) throws CreateException, DatabaseException;

	public void updateBadCreditCategoryRule(String libcode, int yearLaterNum, int yearLeaveNum, int yearNonArrivalNum, int yearLeaveEarlyNum, int yearDeductScore) throws DatabaseException;

	/**
	 * Here type is an int, but createBadAttendance takes it as a String. Neither rdsex nor content
	 * is an argument; content is set later through updateBadCredit.
	 */
	public void createBadCredit(String libcode, int type, String rdid, String rdname, String identityCard, Timestamp createTime) throws CreateException, DatabaseException;

	/**
	 * Unlike the other record creators, this one also takes a state, an action id and a forbidTime
	 * in addition to createTime.
	 */
	public void createBlacklist(String libcode, int type, String rdid, String rdname, String identityCard, int state, int actionId, Timestamp forbidTime, Timestamp createTime) throws CreateException, DatabaseException;

	/**
	 * Takes a createTime as well as the content that updateBlacklist(id, content) takes.
	 */
	public void updateBlacklist2(int id, String content, Timestamp createTime) throws ObjectNotFoundException, DatabaseException;

	/**
	 * The arguments follow ActionBadAttendanceBean's field order, leaving out id, readerActionId
	 * and actionContent.
	 */
	public void createBadAttendance(String libcode, String type, String rdid, String rdname, int rdsex, String identityCard, Timestamp createTime, int isVolunteer) throws CreateException, DatabaseException;

	/**
	 * Matches createBlacklistRule without createTime, so the two argument lists are not
	 * interchangeable: from yearDeductScore on, each argument sits one position earlier.
	 */
	public void updateBlacklistRule(String libcode, int monthLaterNum, int monthLaterScore, int monthLaterDay, int monthLeaveNum, int monthLeaveScore, int monthLeaveDay, int monthNonArrivalNum, int monthNonArrivalScore, int monthNonArrivalDay, int monthLeaveEarlyNum, int monthLeaveEarlyScore, int monthLeaveEarlyDay, int yearLaterNum, int yearLaterScore, int yearLaterDay, int yearLeaveNum, int yearLeaveScore, int yearLeaveDay, int yearNonArrivalNum, int yearNonArrivalScore, int yearNonArrivalDay, int yearLeaveEarlyNum, int yearLeaveEarlyScore, int yearLeaveEarlyDay, int state, int yearDeductScore, int yearLimitDay, int categoryId, int isCategory, int badAttendanceNum, int delayDayNum) throws ObjectNotFoundException, DatabaseException;

	public void updateBadCreditRule(String libcode, int yearLaterNum, int yearLeaveNum, int yearNonArrivalNum, int yearLeaveEarlyNum, int yearDeductScore, int state, int categoryId) throws ObjectNotFoundException, DatabaseException;

	public void updateBadCredit(int id, String content) throws ObjectNotFoundException, DatabaseException;

	public void updateBlacklist(int id, String content) throws ObjectNotFoundException, DatabaseException;

	/**
	 * Deletes are keyed by record id only, unlike the rule methods, which are keyed by libcode.
	 */
	public void deleteBadCredit(int id) throws ObjectNotFoundException, DatabaseException;

	public void deleteBlacklist(int id) throws ObjectNotFoundException, DatabaseException;

	public void deleteBadAttendance(int id) throws ObjectNotFoundException, DatabaseException;

	public ActionBlacklistRuleBean getActionBlacklistRuleBean(String libcode) throws ObjectNotFoundException, DatabaseException;

	public ActionBadCreditBean getActionBadCreditBean(int id) throws ObjectNotFoundException, DatabaseException;

	public ActionReaderBlacklistBean getActionReaderBlacklistBean(int id) throws ObjectNotFoundException, DatabaseException;

	/**
	 * createTime is passed here as a String, not as the Timestamp the create methods take, so the
	 * caller must format it. The blacklist ...ByYear lookup below does the same.
	 */
	public ActionBadCreditBean getActionBadCreditBeanByYear(String libcode, String rdid, String createTime) throws ObjectNotFoundException, DatabaseException;

	public ActionReaderBlacklistBean getActionReaderBlacklistBeanByYear(String libcode, String rdid, String createTime) throws ObjectNotFoundException, DatabaseException;

	public ActionBadAttendanceBean getActionBadAttendanceBean(int id) throws ObjectNotFoundException, DatabaseException;

	public ActionBadCreditRuleBean getActionBadCreditRuleBean(String libcode) throws ObjectNotFoundException, DatabaseException;

	/**
	 * Looks up a rule by categoryId alone, without libcode, unlike
	 * findBadCreditCategoryRuleByPrimaryKey, which takes both.
	 */
	public ActionBadCreditRuleBean getActionBadCreditRuleBeanByCategory(int categoryId) throws ObjectNotFoundException, DatabaseException;

	/**
	 * The count methods take only a where string, not the sql and orderBy arguments of the
	 * matching list methods. They declare no ObjectNotFoundException, so a where that matches
	 * nothing is not reported through that exception.
	 */
	public int getNumberOfBadCreditBeansLimit(String where) throws DatabaseException;

	public int getNumberOfBlacklistBeansLimit(String where) throws DatabaseException;

	public int getNumberOfBadAttendanceBeansLimit(String where) throws DatabaseException;

	/**
	 * Returns a raw Collection with no element type, so callers must cast each element. startRow
	 * and length are plain ints with no declared range.
	 */
	public Collection getActionBadCreditBeansLimit(int startRow, int length, String where, String sql, String orderBy) throws DatabaseException;

	public Collection getActionReaderBlacklistBeansLimit(int startRow, int length, String where, String sql, String orderBy) throws DatabaseException;

	public Collection getActionBadAttendanceBeansLimit(int startRow, int length, String where, String sql, String orderBy) throws DatabaseException;

	/**
	 * Returns a raw Vector rather than a Collection, and like the count methods it takes only a
	 * where string.
	 */
	public Vector getRdidsByYearBadAttendance(String where) throws DatabaseException;

	/**
	 * The only list method that takes no arguments, so it offers no filter, paging or ordering to
	 * the caller.
	 */
	public Collection getDistinctActionBadAttendanceBeans() throws DatabaseException;
}
