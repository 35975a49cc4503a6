/*
 * Holds one score level as four independent values; nothing here ties levelNum to score or keeps
 * levels in order.
 */
package com.telrivo.db;

/**
 * One score level, as IntegralDAO reads it from action_integral_rank.
 */
public class ActionIntegralRankBean {
	private int id;
	private int levelNum;
	private int score;
	private String title;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLevelNum() {
		return this.levelNum;
	}
	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}
	public int getScore() {
		return this.score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
