/*
 * Declares the persistence contract for a library's activity records: remarks, messages, sign
 * messages and their votes, book reviews, look-backs, read medals with per-reader score flags,
 * special-focus entries and attached files. Its methods fall into creates, updates, deletes,
 * single lookups by id or key, counts, paged lists and counter increments. Lookups, updates and
 * deletes declare ObjectNotFoundException, creates declare CreateException, and every method
 * declares DatabaseException. Lists come back as a raw Collection, so the signature does not state
 * the element type.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionRemarkDAO {

	/**
	 * Gives a yes/no answer but also declares ObjectNotFoundException, so callers must handle that
	 * exception as well as a false result.
	 */
	boolean isSpecialReaderFocus(String rdid, int specialId)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * The only method here that declares DuplicateKeyException. getBeanByAction looks up a remark
	 * by the same libcode and actionType pair that this method takes.
	 */
	void create(String libcode, int actionType, String rdid, String content,
			Timestamp startTime, Timestamp endTime, int state)
			throws CreateException, DuplicateKeyException, DatabaseException;

	void createMessage(String libcode, String rdid, String rdname,
			String content, Timestamp createTime, int readState)
			throws CreateException, DatabaseException;

	/**
	 * Sign messages have their own create, update, state, read-state, delete and lookup methods.
	 * Even so, getActionSignMessageBean returns the same ActionMessageBean type as
	 * getActionMessageBean.
	 */
	void createSignMessage(String libcode, String rdid, String rdname,
			Timestamp createTime, int state, String content, String mobile,
			String rdcertify) throws CreateException, DatabaseException;

	void createBookReview(String libcode, int specialId, String rdid,
			String rdname, String imageFile, String introduce, String content,
			Timestamp createTime) throws CreateException, DatabaseException;

	void createLookBack(String libcode, int specialId, String rdid,
			String rdname, String picUrl, String title, String message,
			String remark, int dateId, int isVideo, String cover,
			Timestamp startTime) throws CreateException, DatabaseException;

	/**
	 * The parameters follow the ActionReadMedalBean fields in declaration order. Many neighbours
	 * share an int or Timestamp type, so a swap compiles silently. A field added to the bean must
	 * also be added here, in updateReadMedal, and at each caller and implementation.
	 */
	void createReadMedal(String libcode, String name, String gradeName1,
			String gradeName2, String gradeName3, int gradeTimes1,
			int gradeTimes2, int gradeTimes3, Timestamp startTime,
			Timestamp endTime, int state, Timestamp createTime, int name1Score,
			int name2Score, int name3Score, int levelNum, int signNum,
			int signPicNum, int signMessageNum, String content,
			int recommendMaxNum, int recommendType, Timestamp voteStartTime,
			Timestamp voteEndTime, int drawSpecialId, Timestamp drawStartTime,
			Timestamp drawEndTime, String recommendUrl,
			String recommendPicFile, int addMaxScore, String limitRdtype,
			int messageScore, int uploadPhotoScore, int uploadAudioScore,
			int day7Score, int day14Score, int day21Score, int afterDay7Score)
			throws CreateException, DatabaseException;

	void createSpecialFocus(String libcode, int specialId, Timestamp createTime)
			throws CreateException, DatabaseException;

	void createMessageVote(String libcode, int messageId, Timestamp createTime)
			throws CreateException, DatabaseException;

	/**
	 * Takes the same five values as updateReadMedalScore, and getActionReadMedalScoreBean reads by
	 * a medal id and rdid, so that pair addresses the row in all three methods.
	 */
	void createReadMedalScore(int medalId, String rdid, int isGrade1AddScore,
			int isGrade2AddScore, int isGrade3AddScore)
			throws CreateException, DatabaseException;

	void createAttachFile(String libcode, int specialId, String rdid,
			String attachFile, String attachFileName, double attachFileSize,
			Timestamp createTime, int dateId) throws CreateException,
			DatabaseException;

	/**
	 * Sets a state, an audit note and a pass time on the record with this id; the signature does
	 * not say which kind of record that id belongs to.
	 */
	void auditingState(int id, int state, String auditContent,
			Timestamp passTime) throws ObjectNotFoundException,
			DatabaseException;

	void updateBookReview(int id, String imageFile, String introduce,
			String content) throws ObjectNotFoundException,
			DatabaseException;

	void updateLookBack(int id, String title, String message, String remark,
			String cover, String rdname, String picUrl, int dateId)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * Takes the same values as createReadMedal except libcode and createTime, so neither can be
	 * changed through it.
	 */
	void updateReadMedal(int id, String name, String gradeName1,
			String gradeName2, String gradeName3, int gradeTimes1,
			int gradeTimes2, int gradeTimes3, Timestamp startTime,
			Timestamp endTime, int state, int name1Score, int name2Score,
			int name3Score, int levelNum, int signNum, int signPicNum,
			int signMessageNum, String content, int recommendMaxNum,
			int recommendType, Timestamp voteStartTime, Timestamp voteEndTime,
			int drawSpecialId, Timestamp drawStartTime, Timestamp drawEndTime,
			String recommendUrl, String recommendPicFile, int addMaxScore,
			String limitRdtype, int messageScore, int uploadPhotoScore,
			int uploadAudioScore, int day7Score, int day14Score,
			int day21Score, int afterDay7Score)
			throws ObjectNotFoundException, DatabaseException;

	void updateSignMessageState(int id, int state)
			throws ObjectNotFoundException, DatabaseException;

	void updateSignMessageReadState(int id, int readState)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * Unlike createSignMessage, it takes no rdid, rdname or state; state has its own method,
	 * updateSignMessageState.
	 */
	void updateSignMessage(int id, String mobile, String rdcertify,
			String content, Timestamp createTime)
			throws ObjectNotFoundException, DatabaseException;

	void updateReadMedalScore(int medalId, String rdid, int isGrade1AddScore,
			int isGrade2AddScore, int isGrade3AddScore)
			throws ObjectNotFoundException, DatabaseException;

	void delete(int id) throws ObjectNotFoundException, DatabaseException;

	void deleteMessage(int id) throws ObjectNotFoundException,
			DatabaseException;

	void deleteSignMessage(int id) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * The bounds are Strings, not Timestamps, as is beginTime in getActionSignMessageBeanByToday,
	 * so the accepted text format is fixed by the implementation rather than by this signature.
	 */
	void deleteSignMessageByDate(String beginTime, String endTime)
			throws ObjectNotFoundException, DatabaseException;

	void deleteBookReview(int id) throws ObjectNotFoundException,
			DatabaseException;

	void deleteLookBack(int id) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * Keyed by the same rdid and specialId pair that isSpecialReaderFocus checks, whereas the
	 * other deletes take a single row id.
	 */
	void deleteSpecialFocus(String rdid, int specialId)
			throws ObjectNotFoundException, DatabaseException;

	void deleteAttachFile(int id) throws ObjectNotFoundException,
			DatabaseException;

	void deleteReadMedal(int id) throws ObjectNotFoundException,
			DatabaseException;

	ActionRemarkBean getBean(int id) throws ObjectNotFoundException,
			DatabaseException;

	ActionBookReviewBean getActionBookReviewBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	ActionMessageBean getActionMessageBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	ActionMessageBean getActionSignMessageBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	ActionMessageBean getActionSignMessageBeanByToday(String rdid,
			String beginTime) throws ObjectNotFoundException, DatabaseException;

	ActionSpecialAttachBean getActionSpecialAttachBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	ActionRemarkBean getBeanByAction(String libcode, int actionType)
			throws ObjectNotFoundException, DatabaseException;

	ActionLookBackBean getActionLookBackBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	ActionReadMedalBean getActionReadMedalBean(int id)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * Keyed by an int id plus rdid, the same shape as the medalId and rdid pair that
	 * createReadMedalScore stores.
	 */
	ActionReadMedalScoreBean getActionReadMedalScoreBean(int id, String rdid)
			throws ObjectNotFoundException, DatabaseException;

	ActionLookBackBean getActionLookBackBeanBySpecial(int specialId)
			throws ObjectNotFoundException, DatabaseException;

	/**
	 * The name is spelled getAtionRemarkBeans, and its only filter is mainCode.
	 */
	Collection getAtionRemarkBeans(String mainCode) throws DatabaseException;

	/**
	 * Most counts take only mainCode, and the message and sign counts take only libcode, while the
	 * matching list methods also take libcode and an rdid-like filter. The signatures therefore do
	 * not promise that a count equals the size of a filtered list.
	 */
	int getNumberOfBeansLimit(String mainCode) throws DatabaseException;

	int getNumberOfActionMessageBeansLimit(String libcode)
			throws DatabaseException;

	int getNumberOfSignMessageBeansLimit(String libcode)
			throws DatabaseException;

	int getNumberOfSignMessageVoteLimit(String libcode)
			throws DatabaseException;

	/**
	 * Returns an id rather than a count, although it sits among the count methods.
	 */
	int getMaxIdOfSignMessageBeansLimit(String libcode)
			throws DatabaseException;

	int getNumberOfActionBookReviewBeansLimit(String mainCode)
			throws DatabaseException;

	int getNumberOfActionSpecialFocusBeansLimit(String mainCode)
			throws DatabaseException;

	int getNumberOfActionAttachFileBeansLimit(String mainCode)
			throws DatabaseException;

	int getNumberOfActionLookBackBeansLimit(String mainCode)
			throws DatabaseException;

	int getNumberOfActionReadMedalBeansLimit(String mainCode)
			throws DatabaseException;

	/**
	 * Each paged list takes two int bounds before its filter strings; what they mean is set by the
	 * implementation, so callers must follow it.
	 */
	Collection getBeansLimit(int startRouter, int endRouter, String mainCode,
			String libcode, String rdid) throws DatabaseException;

	Collection getActionMessageBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdid)
			throws DatabaseException;

	/**
	 * The fifth argument differs between the list methods: mobile here, rdname for book reviews,
	 * look-backs and read medals, and rdid for the rest.
	 */
	Collection getSignMessageBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String mobile)
			throws DatabaseException;

	Collection getActionBookReviewBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdname)
			throws DatabaseException;

	Collection getActionBookReviewBeans(String mainCode, String libcode,
			String numberId) throws DatabaseException;

	Collection getSignMessageStatCategoryBeans(String libcode)
			throws DatabaseException;

	Collection getReaderSignMessageStatCategoryBeans(String libcode)
			throws DatabaseException;

	Collection getActionSpecialFocusBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdid)
			throws DatabaseException;

	Collection getActionAttachFileBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdid)
			throws DatabaseException;

	Collection getActionLookBackBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdname)
			throws DatabaseException;

	Collection getActionReadMedalBeansLimit(int startRouter, int endRouter,
			String mainCode, String libcode, String rdname)
			throws DatabaseException;

	void increaseViewCount(int id) throws ObjectNotFoundException,
			DatabaseException;

	void increaseSignViewCount(int id) throws ObjectNotFoundException,
			DatabaseException;

	void increaseSignVoteCount(int id) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * isHost is an int flag whose accepted values are set by the implementation.
	 */
	void increaseSignViewScore(int id, int isHost)
			throws ObjectNotFoundException, DatabaseException;
}
