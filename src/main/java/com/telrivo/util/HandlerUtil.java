/*
 * Sends an SMS verification code for a library branch and returns a MessageBean whose state
 * reports success and whose content carries the status text. A session created under 30 seconds
 * ago blocks the send. Otherwise the branch's SMS settings come from ConfigCache, SmsUtil sends
 * the text, and the send is logged through the DAO.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.MessageBean;
import com.telrivo.db.SessionBean;
import com.telrivo.smsutil.SmsUtil;

import java.sql.Timestamp;

public class HandlerUtil {
	// 发送短信验证码，并记录发送的短信
	public static MessageBean getSmsCode(SessionBean sessionBean,
			String libcode, String mobile, String smsCode, String clientIp) {
		MessageBean messageBean = new MessageBean();
		boolean isPass = true;
		int state = 0;
		String message = "";

		// State stays false unless the gateway call returns exactly 1, so every blocked, failed or
		// exceptional path reports false.
		messageBean.setState(false);
		messageBean.setContent(message);

		try {
			Timestamp now = DateUtil.getCurrentCNTimestamp();

			// 判断验证码获取的间隔
			if (sessionBean != null) {
				Timestamp lastTime = sessionBean.getCreateTime();
				// The interval is measured from the session's creation time; a null session skips
				// both checks.
				double secondNum = DateUtil.getSecondInRange(lastTime.getTime(),
						now.getTime());

				// 判断验证码获取间隔时间，同一用户
				if ((secondNum < 30) && sessionBean.getName().equals(mobile)) {
					isPass = false;
					message = "获取短信验证码，间隔30秒以上！";
				}

				// 判断验证码获取间隔时间，同一客户端发送
				if ((secondNum < 30) && sessionBean.getIp().equals(clientIp)) {
					isPass = false;
					message = "客户端获取短信验证码，间隔30秒以上！";
				}
			}

			if (isPass) {
				try {
					// 发送短信验证码
					String smsServerUrl = "";
					String smsUser = "";
					String smsPassword = "";

					// 首先发送短信验证码
					try {
						ActionConfigBean actionConfigBean = ConfigCache
								.getInstance().getActionConfigBean(libcode);

						// 获取短彩指令参数！
						smsServerUrl = actionConfigBean.getSmsServerUrl();
						smsUser = actionConfigBean.getSmsUser();
						smsPassword = actionConfigBean.getSmsPassword();

						if (smsServerUrl == null) {
							smsServerUrl = "";
						}
						smsServerUrl = smsServerUrl.trim();

						if (smsUser == null) {
							smsUser = "";
						}
						smsUser = smsUser.trim();

						if (smsPassword == null) {
							smsPassword = "";
						}
						smsPassword = smsPassword.trim();

						// Missing settings only set a message; the send still runs, and its result
						// text replaces this one.
						if ((smsServerUrl.length() == 0)
								|| (smsUser.length() == 0)
								|| (smsPassword.length() == 0)) {
							message = "分馆没有配置短信接入信息，发送短信失败！";
						}

						// 验证码短信
						String smsContent = "验证码："+smsCode;
						
						//短信模板
						String templateCode = "";
						String systemKey = "";
								
						if(NetOfficeConfig.getLibraryName().equals("TJSTCLIB")){
							//验证码
							templateCode = "SMS_17";
							systemKey = "INFCNMESSAGECODE";
						}
								

						// 发送验证码短信
						state = 0;
						// State is reset to 0 so the logged record shows 0 unless this call
						// returns 1; the record is written on success and on failure.
						int num = SmsUtil.sendJMSms(smsServerUrl, smsUser,
								smsPassword, mobile, smsContent,
								templateCode,systemKey);
						if (num == 1) {
							// 发送成功
							messageBean.setState(true);
							state = 1;
							message = "验证码短信已经发出，请查看！";
						} else {
							message = "验证码短信发送失败，请稍候再试！";
						}

						// 记录短信
						DAOFactory.getActionEticketDAO()
								.createActionSendSms(libcode, mobile, mobile,
										smsContent, state, "SYSTEM", now);
					} catch (Exception e) {
						// Any exception here, including one from the send or the log write, yields
						// this configuration message.
						message = " 分馆没有配置短信接入信息，发送短信失败！";
					}
				} catch (Exception e) {
					message = "失败：" + e;
				}
			}

		} catch (Exception e) {
			message = "失败：" + e;

		}

		messageBean.setContent(message);

		return messageBean;
	}

}
