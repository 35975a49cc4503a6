/*
 * Declares data access for electronic ticket draws and the SMS and Weixin send records tied to
 * them. Rows are created from separate column values and then addressed by int id for update,
 * delete and getBean. Listings come in pairs, a count per libcode and a paged getter taking
 * offset, rowCount, libcode, a search string and a sort string. Each method signals failure
 * through the exceptions in its throws clause.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionEticketDAO {
	/**
	 * Returns nothing, so the caller learns the outcome only from whether it returns normally or
	 * throws ObjectNotFoundException or DuplicateKeyException.
	 */
	void findByPrimaryKey(String libcode, int specialId, int ticketNumber) throws ObjectNotFoundException,DuplicateKeyException,DatabaseException;

	/**
	 * Takes every ActionEticketBean field except id, and declares DuplicateKeyException, which the
	 * two send-record creators below do not.
	 */
	void create(String libcode, int specialId, int ticketNumber, String ticketNumberCode, String rdid, String mobile, int isKeep, String createUser, Timestamp createTime, int isSmsSend, Timestamp smsSendTime, String serialNumber) throws CreateException, DuplicateKeyException,DatabaseException;

	void createActionSendSms(String libcode, String rdid, String mobile, String ticketNumberCode, int isSmsSend, String createUser, Timestamp smsSendTime) throws CreateException, DatabaseException;

	/**
	 * Same arguments as createActionSendSms plus openId; the send flag keeps the name isSmsSend
	 * here.
	 */
	void createActionSendWeixin(String libcode, String rdid, String mobile, String ticketNumberCode, int isSmsSend, String createUser, Timestamp smsSendTime, String openId) throws CreateException, DatabaseException;

	/**
	 * Changes only ticketNumberCode, rdid, isKeep, smsSendTime and isSmsSend; libcode, specialId,
	 * ticketNumber and mobile cannot be altered through this call.
	 */
	void update(int id,String ticketNumberCode,String rdid, int isKeep, Timestamp smsSendTime, int isSmsSend) throws ObjectNotFoundException, DuplicateKeyException,DatabaseException;
	
	void updateActionSendSms(int id, int isSmsSend) throws ObjectNotFoundException, DatabaseException;

	void updateActionSendWeixin(int id, int isWeixinSend) throws ObjectNotFoundException, DatabaseException;

	void delete(int id) throws ObjectNotFoundException, DatabaseException;
	
	void deleteActionSendSms(int id) throws ObjectNotFoundException, DatabaseException;

	void deleteActionSendWeixin(int id) throws ObjectNotFoundException, DatabaseException;

	ActionEticketBean getBean(int id) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Looks up by specialId and rdid alone, with no libcode argument; ObjectNotFoundException is
	 * the declared way to report no match.
	 */
	String getTicketNumberCode(int specialId, String rdid) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Returns a raw Collection, so the element type is not fixed by the signature and callers cast
	 * each element.
	 */
	Collection getAtionEticketBeans(String libcode) throws DatabaseException;

	Collection getAvailabilityEticketBeansLimit(String libcode) throws DatabaseException;

	/********************************* 后台管理方法(列表分页) ********************************/
	int getNumberOfBeansLimit(String libcode) throws DatabaseException;
	int getNumberOfActionSendSmsBeansLimit(String libcode) throws DatabaseException;
	int getNumberOfActionSendWeixinBeansLimit(String libcode) throws DatabaseException;

	/**
	 * offset and rowCount select a window of rows, e.g. offset 20 with rowCount 10 asks for the
	 * third page of ten; sqlSearch and sort are plain Strings whose format this signature does not
	 * fix.
	 */
	Collection getBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String sort) throws DatabaseException;
	Collection getActionSendSmsBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String sort) throws DatabaseException;
	Collection getActionSendWeixinBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String sort) throws DatabaseException;
}
