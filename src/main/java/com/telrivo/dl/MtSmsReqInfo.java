/*
 * Request holder for sending messages that extends SmsReqBaseInfo. The same message data can be
 * carried as a JSON string in smsData or as a typed list of MtSmsReqInfoDetail, along with an
 * operator code.
 */
package com.telrivo.dl;

import java.util.List;

public class MtSmsReqInfo extends SmsReqBaseInfo {
	//短信提交数据json格式字符串
	private String smsData;
	//短信提交数据json格式列表
	private List<MtSmsReqInfoDetail> mtSmsReqInfoDetail;
	//接收短信的运营商标识符
	private String operatorCode;
	public String getSmsData() {
		return smsData;
	}
	/**
	 * Nothing keeps smsData and the detail list in step; setting one does not update the other.
	 */
	public void setSmsData(String smsData) {
		this.smsData = smsData;
	}
	public List<MtSmsReqInfoDetail> getMtSmsReqInfoDetail() {
		return mtSmsReqInfoDetail;
	}
	public void setMtSmsReqInfoDetail(List<MtSmsReqInfoDetail> mtSmsReqInfoDetail) {
		this.mtSmsReqInfoDetail = mtSmsReqInfoDetail;
	}
	public String getOperatorCode() {
		return operatorCode;
	}
	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}
	
}
