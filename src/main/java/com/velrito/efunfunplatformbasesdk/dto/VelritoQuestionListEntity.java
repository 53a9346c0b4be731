/*
 * Mutable record of one question-list item, filled field by field through setters, with ints for
 * the id, the answered flag and the rating mark, and strings for the game name, the two times and
 * the title.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 客服问题列表的一项
 */
public class VelritoQuestionListEntity {

	private int id;
	private String gamename;
	/** 0 = not answered, 1 = answered */
	private int isanswer;
	/** > 0 = rated */
	private int mark;
	private String time;
	private String answertime;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public int getIsanswer() {
		return isanswer;
	}

	public void setIsanswer(int isanswer) {
		this.isanswer = isanswer;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
