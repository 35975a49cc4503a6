/*
 * Declares storage for score API definitions, which can be addressed either by numeric id
 * (getBean, update, delete) or by apiCode (getApiBean, findByAlternateKey_ApiCode).
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionScoreApiDAO {

	/**
	 * Returns nothing and reports a missing apiCode only by throwing ObjectNotFoundException, so a
	 * normal return means the code was found.
	 */
	void findByAlternateKey_ApiCode(String apiCode)
			throws ObjectNotFoundException, DatabaseException;

	void create(String apiCode, String apiName, String apiDesc, int score,
			String remark, int state, int period, String url, int limitNum,
			Timestamp createTime, int threshold, String note, int maxScore,
			int ownerId, String ownerName, String accessKey)
			throws CreateException, DuplicateKeyException, DatabaseException;

	/**
	 * Has no apiCode, createTime or note parameter, so none of these can be changed through it. It
	 * declares the same CreateException and DuplicateKeyException as create.
	 */
	void update(int id, String apiName, String apiDesc, int score,
			String remark, int state, int period, String url, int limitNum,
			int threshold, int maxScore, int ownerId, String ownerName,
			String accessKey) throws CreateException, DuplicateKeyException,
			DatabaseException;

	void delete(int id) throws ObjectNotFoundException, DatabaseException;

	ActionScoreApiBean getBean(int id) throws ObjectNotFoundException,
			DatabaseException;

	ActionScoreApiBean getApiBean(String apiCode) throws ObjectNotFoundException,
			DatabaseException;

	int getNumberOfBeansLimit(String mainCode) throws DatabaseException;

	Collection getBeansLimit(int startRouter, int endRouter, String mainCode,
			String libcode, String rdid) throws DatabaseException;

	/**
	 * Unlike getBeansLimit, it takes no bounds or filters.
	 */
	Collection getBeans() throws DatabaseException;

}
