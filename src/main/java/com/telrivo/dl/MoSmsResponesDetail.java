/*
 * Holds a phone number and the text of its reply, filled from the platform's JSON.
 */
package com.telrivo.dl;

/**
 * One entry of the mos list: a reply message sent by a mobile user.
 */
public class MoSmsResponesDetail {
	//手机号
	private String mobile;
	//回复短信内容
	private String content;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
