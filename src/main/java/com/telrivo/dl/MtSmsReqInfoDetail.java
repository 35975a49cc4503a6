/*
 * Bean for one outgoing message; getJsonArray writes a list of these through their getters, so
 * each getter's property name becomes a JSON key.
 */
package com.telrivo.dl;

/**
 * One message to send; the list of these goes out as the smsData JSON array.
 */
public class MtSmsReqInfoDetail {
	//手机号
	private String mobile;
	//用户自定义短信标识
	private String customSmsId;
	//短信内容
	private String smscontent;
	//定时发送时间
	private String schtime;
	//扩展码
	private String extendedCode;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCustomSmsId() {
		return customSmsId;
	}
	public void setCustomSmsId(String customSmsId) {
		this.customSmsId = customSmsId;
	}
	public String getSmscontent() {
		return smscontent;
	}
	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}
	public String getSchtime() {
		return schtime;
	}
	public void setSchtime(String schtime) {
		this.schtime = schtime;
	}
	public String getExtendedCode() {
		return extendedCode;
	}
	public void setExtendedCode(String extendedCode) {
		this.extendedCode = extendedCode;
	}

}
