/*
 * Holds one read-medal record as plain fields with paired getters and setters and no logic, so
 * every rule about valid values lives in the code that uses it. Besides the medal tiers and the
 * active window, it carries sign-in, voting, draw, upload and weekly score settings.
 * ActionRemarkDAO.createReadMedal and updateReadMedal pass those settings as one long positional
 * argument list. It also carries reader-side values (rdid, rdscore and a few score fields) that
 * neither of those methods takes. Each Timestamp field keeps the object reference its setter
 * receives, so a caller that later changes that Timestamp also changes what the bean returns.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionReadMedalBean {

	/**
	 * Record key; createReadMedal does not take it, while updateReadMedal, deleteReadMedal and
	 * getActionReadMedalBean select a medal by it.
	 */
	private int id;
	/**
	 * Passed to createReadMedal; updateReadMedal has no libcode parameter, so it cannot be changed
	 * through that method.
	 */
	private String libcode;
	private String name;// 读书徽章名称
	/**
	 * The tier fields form parallel triples: the suffix 1, 2 or 3 on gradeName, gradeTimes and
	 * nameScore marks the same tier. Adding or removing a tier means editing each triple, its
	 * accessors, and the parameter lists of both DAO medal methods.
	 */
	private String gradeName1;// 等级1名称
	private String gradeName2;// 等级2名称
	private String gradeName3;// 等级3名称
	/**
	 * The explicit 0 matches Java's default for int, so a bean built with the no-arg constructor
	 * reports zero for every limit and score until a setter runs.
	 */
	private int gradeTimes1 = 0;// 等级1领取限制
	private int gradeTimes2 = 0;// 等级2领取限制
	private int gradeTimes3 = 0;// 等级3领取限制
	/**
	 * Named after the tier names rather than gradeTimes, but tied to the same suffix: name2Score
	 * goes with gradeName2 and gradeTimes2.
	 */
	private int name1Score = 0;// 等级1获得积分
	private int name2Score = 0;// 等级2获得积分
	private int name3Score = 0;// 等级3获得积分

	/**
	 * Passed to createReadMedal but not to updateReadMedal, so an update cannot move it.
	 */
	private Timestamp createTime;
	/**
	 * Nothing here checks that startTime precedes endTime or that either is non-null; the same
	 * holds for the vote and draw windows below.
	 */
	private Timestamp startTime;
	private Timestamp endTime;
	/**
	 * Has no initializer, so it is 0 until set; the meaning of each value is decided outside this
	 * bean.
	 */
	private int state;// 是否有效

	// 签到设置
	private int levelNum = 0;
	/**
	 * Like the other counters, this is a bare int with no bound, so a negative value is accepted
	 * and returned unchanged.
	 */
	private int signNum = 0;
	private int signPicNum = 0;
	private int signMessageNum = 0;

	// 证件号码
	private String rdid;
	// 积分
	private int rdscore = 0;
	// 签到相关积分
	private int dateSignScore = 0;
	/**
	 * dateSignScore and firstSignScore, like rdid and rdscore above, are not parameters of
	 * createReadMedal or updateReadMedal, so they are set through these setters rather than
	 * through those argument lists.
	 */
	private int firstSignScore = 0;

	// 浏览专题资源相关
	private int viewScore = 0;
	/**
	 * viewScore and viewMaxScore are also absent from the DAO medal methods, and the bean never
	 * compares the per-view value with this cap.
	 */
	private int viewMaxScore = 0;

	// 投票相关设置
	private String content;// 通知内容
	/**
	 * In createReadMedal these follow content in the order content, recommendMaxNum,
	 * recommendType, voteStartTime, voteEndTime. Several neighbours share a type, so swapped
	 * arguments compile without error.
	 */
	private int recommendMaxNum = 0;
	private int recommendType = 0;
	private Timestamp voteStartTime;
	private Timestamp voteEndTime;

	// 抽奖相关设置
	private int drawSpecialId = 0;
	private Timestamp drawStartTime;
	private Timestamp drawEndTime;

	private String recommendUrl;// 投票链接
	private String recommendPicFile;// 投票图标

	/**
	 * The bean does not compare addMaxScore with any of the per-action score fields.
	 */
	private int addMaxScore = 0;// 添加积分上限

	/**
	 * Kept as a single String; any list format inside it is left to the code that reads it.
	 */
	private String limitRdtype;// 限定读者类型

	private int messageScore = 0;// 对话积分
	private int uploadPhotoScore = 0;// 上传图片积分
	private int uploadAudioScore = 0;// 上传音频积分

	/**
	 * These four are the last four parameters of both createReadMedal and updateReadMedal, in
	 * exactly this order.
	 */
	private int day7Score = 0;// 第一个7天积分
	private int day14Score = 0;// 第二个7天积分
	private int day21Score = 0;// 第三个7天积分
	private int afterDay7Score = 0;// 7天以后积分

	/**
	 * Leaves every String and Timestamp field null and every int at 0; all values arrive through
	 * setters.
	 */
	public ActionReadMedalBean() {
	}

	public int getDay7Score() {
		return day7Score;
	}

	public void setDay7Score(int day7Score) {
		this.day7Score = day7Score;
	}

	public int getDay14Score() {
		return day14Score;
	}

	public void setDay14Score(int day14Score) {
		this.day14Score = day14Score;
	}

	public int getDay21Score() {
		return day21Score;
	}

	public void setDay21Score(int day21Score) {
		this.day21Score = day21Score;
	}

	public int getAfterDay7Score() {
		return afterDay7Score;
	}

	public void setAfterDay7Score(int afterDay7Score) {
		this.afterDay7Score = afterDay7Score;
	}

	public int getMessageScore() {
		return messageScore;
	}

	public void setMessageScore(int messageScore) {
		this.messageScore = messageScore;
	}

	public int getUploadPhotoScore() {
		return uploadPhotoScore;
	}

	public void setUploadPhotoScore(int uploadPhotoScore) {
		this.uploadPhotoScore = uploadPhotoScore;
	}

	public int getUploadAudioScore() {
		return uploadAudioScore;
	}

	public void setUploadAudioScore(int uploadAudioScore) {
		this.uploadAudioScore = uploadAudioScore;
	}

	public String getLimitRdtype() {
		return limitRdtype;
	}

	public void setLimitRdtype(String limitRdtype) {
		this.limitRdtype = limitRdtype;
	}

	public int getAddMaxScore() {
		return addMaxScore;
	}

	public void setAddMaxScore(int addMaxScore) {
		this.addMaxScore = addMaxScore;
	}

	public String getRecommendUrl() {
		return recommendUrl;
	}

	public void setRecommendUrl(String recommendUrl) {
		this.recommendUrl = recommendUrl;
	}

	public String getRecommendPicFile() {
		return recommendPicFile;
	}

	public void setRecommendPicFile(String recommendPicFile) {
		this.recommendPicFile = recommendPicFile;
	}

	public int getDrawSpecialId() {
		return drawSpecialId;
	}

	public void setDrawSpecialId(int drawSpecialId) {
		this.drawSpecialId = drawSpecialId;
	}

	public Timestamp getDrawStartTime() {
		return drawStartTime;
	}

	public void setDrawStartTime(Timestamp drawStartTime) {
		this.drawStartTime = drawStartTime;
	}

	public Timestamp getDrawEndTime() {
		return drawEndTime;
	}

	public void setDrawEndTime(Timestamp drawEndTime) {
		this.drawEndTime = drawEndTime;
	}

	public Timestamp getVoteStartTime() {
		return voteStartTime;
	}

	public void setVoteStartTime(Timestamp voteStartTime) {
		this.voteStartTime = voteStartTime;
	}

	public Timestamp getVoteEndTime() {
		return voteEndTime;
	}

	public void setVoteEndTime(Timestamp voteEndTime) {
		this.voteEndTime = voteEndTime;
	}

	public int getRecommendMaxNum() {
		return recommendMaxNum;
	}

	public void setRecommendMaxNum(int recommendMaxNum) {
		this.recommendMaxNum = recommendMaxNum;
	}

	public int getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDateSignScore() {
		return dateSignScore;
	}

	public void setDateSignScore(int dateSignScore) {
		this.dateSignScore = dateSignScore;
	}

	public int getFirstSignScore() {
		return firstSignScore;
	}

	public void setFirstSignScore(int firstSignScore) {
		this.firstSignScore = firstSignScore;
	}

	public int getViewScore() {
		return viewScore;
	}

	public void setViewScore(int viewScore) {
		this.viewScore = viewScore;
	}

	public int getViewMaxScore() {
		return viewMaxScore;
	}

	public void setViewMaxScore(int viewMaxScore) {
		this.viewMaxScore = viewMaxScore;
	}

	public int getSignMessageNum() {
		return signMessageNum;
	}

	public void setSignMessageNum(int signMessageNum) {
		this.signMessageNum = signMessageNum;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public int getRdscore() {
		return rdscore;
	}

	public void setRdscore(int rdscore) {
		this.rdscore = rdscore;
	}

	public int getSignNum() {
		return signNum;
	}

	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}

	public int getSignPicNum() {
		return signPicNum;
	}

	public void setSignPicNum(int signPicNum) {
		this.signPicNum = signPicNum;
	}

	public int getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}

	public int getName1Score() {
		return name1Score;
	}

	public void setName1Score(int name1Score) {
		this.name1Score = name1Score;
	}

	public int getName2Score() {
		return name2Score;
	}

	public void setName2Score(int name2Score) {
		this.name2Score = name2Score;
	}

	public int getName3Score() {
		return name3Score;
	}

	public void setName3Score(int name3Score) {
		this.name3Score = name3Score;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGradeName1() {
		return gradeName1;
	}

	public void setGradeName1(String gradeName1) {
		this.gradeName1 = gradeName1;
	}

	public String getGradeName2() {
		return gradeName2;
	}

	public void setGradeName2(String gradeName2) {
		this.gradeName2 = gradeName2;
	}

	public String getGradeName3() {
		return gradeName3;
	}

	public void setGradeName3(String gradeName3) {
		this.gradeName3 = gradeName3;
	}

	public int getGradeTimes1() {
		return gradeTimes1;
	}

	public void setGradeTimes1(int gradeTimes1) {
		this.gradeTimes1 = gradeTimes1;
	}

	public int getGradeTimes2() {
		return gradeTimes2;
	}

	public void setGradeTimes2(int gradeTimes2) {
		this.gradeTimes2 = gradeTimes2;
	}

	public int getGradeTimes3() {
		return gradeTimes3;
	}

	public void setGradeTimes3(int gradeTimes3) {
		this.gradeTimes3 = gradeTimes3;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
