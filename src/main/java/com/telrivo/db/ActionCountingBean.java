/*
 * Holds one score and seven int tallies, named enter-for, non-arrival, on-time, later, leave,
 * leave-early and non-sign, as plain fields with getters and setters. Nothing here computes,
 * totals or checks these values, so each starts at 0 and keeps whatever a caller sets, negatives
 * included.
 */
package com.telrivo.db;

public class ActionCountingBean {
	/**
	 * The score is stored independently; the bean never derives it from the counts below.
	 */
	private int score;
	private int enterForNum;
	private int nonArrivalNum;
	private int onTimeNum;
	private int laterNum;
	private int leaveNum;
	private int leaveEarlyNum;
	/**
	 * In this class only, the setter for this count is declared before its getter.
	 */
	private int nonSignNum;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getEnterForNum() {
		return enterForNum;
	}

	public void setEnterForNum(int enterForNum) {
		this.enterForNum = enterForNum;
	}

	public int getNonArrivalNum() {
		return nonArrivalNum;
	}

	public void setNonArrivalNum(int nonArrivalNum) {
		this.nonArrivalNum = nonArrivalNum;
	}

	public int getOnTimeNum() {
		return onTimeNum;
	}

	public void setOnTimeNum(int onTimeNum) {
		this.onTimeNum = onTimeNum;
	}

	public int getLaterNum() {
		return laterNum;
	}

	public void setLaterNum(int laterNum) {
		this.laterNum = laterNum;
	}

	public int getLeaveNum() {
		return leaveNum;
	}

	public void setLeaveNum(int leaveNum) {
		this.leaveNum = leaveNum;
	}

	public int getLeaveEarlyNum() {
		return leaveEarlyNum;
	}

	public void setLeaveEarlyNum(int leaveEarlyNum) {
		this.leaveEarlyNum = leaveEarlyNum;
	}

	public void setNonSignNum(int nonSignNum) {
		this.nonSignNum = nonSignNum;
	}

	public int getNonSignNum() {
		return nonSignNum;
	}
}
