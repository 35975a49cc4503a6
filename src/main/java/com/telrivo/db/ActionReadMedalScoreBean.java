/*
 * Holds one row of per-reader tier flags for a medal, addressed by the medalId and rdid pair that
 * createReadMedalScore, updateReadMedalScore and getActionReadMedalScoreBean in ActionRemarkDAO
 * use as their key.
 */
package com.telrivo.db;

public class ActionReadMedalScoreBean {

	private int medalId;// 徽章ID
	private String rdid;// 证件号码
	/**
	 * The three flags are ints rather than booleans and are 0 until set; the values written to
	 * them are chosen by callers.
	 */
	private int isGrade1AddScore;// 初级是否已加积分
	private int isGrade2AddScore;// 中级是否已加积分
	private int isGrade3AddScore;// 高级是否已加积分

	public ActionReadMedalScoreBean() {
	}

	public int getMedalId() {
		return medalId;
	}

	public void setMedalId(int medalId) {
		this.medalId = medalId;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public int getIsGrade1AddScore() {
		return isGrade1AddScore;
	}

	public void setIsGrade1AddScore(int isGrade1AddScore) {
		this.isGrade1AddScore = isGrade1AddScore;
	}

	public int getIsGrade2AddScore() {
		return isGrade2AddScore;
	}

	public void setIsGrade2AddScore(int isGrade2AddScore) {
		this.isGrade2AddScore = isGrade2AddScore;
	}

	public int getIsGrade3AddScore() {
		return isGrade3AddScore;
	}

	public void setIsGrade3AddScore(int isGrade3AddScore) {
		this.isGrade3AddScore = isGrade3AddScore;
	}
}
