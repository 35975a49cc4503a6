/*
 * Sends a plain-text UTF-8 mail through the SMTP host given to the constructor, logging in as the
 * sender. send returns "OK" or the exception text instead of throwing.
 */
package com.telrivo.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP服务器发送文本邮件
 */
public class SendMail
{
	private final String smtpServer;

	/**
	 * @param String smtpServer SMTP服务器地址
	 */
	public SendMail(String smtpServer)
	{
		this.smtpServer = smtpServer;
	}

	/**
	 * 以emailUser的身份发送邮件
	 * @param String emailUser 发件人邮箱(登录SMTP的用户名)
	 * @param String emailPassword 登录SMTP的密码
	 * @param String toEmail 收件人邮箱
	 * @param String subject 主题
	 * @param String content 正文
	 * @return String 发送成功时为"OK"，否则为失败原因
	 */
	public String send(String emailUser, String emailPassword, String toEmail, String subject, String content)
	{
		// These final copies let the anonymous Authenticator capture the credentials.
		final String user = emailUser;
		final String password = emailPassword;
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.auth", "true");
		// Session.getInstance builds a new session on each call, so each send can log in with
		// different credentials.
		Session session = Session.getInstance(props, new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, password);
			}
		});
		try
		{
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(emailUser));
			// InternetAddress.parse accepts a comma-separated list, so toEmail may name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
			message.setSubject(subject, "UTF-8");
			message.setText(content, "UTF-8");
			// The sent date is the local clock at the moment of sending.
			message.setSentDate(new Date());
			Transport.send(message);
			return "OK";
		}
		catch(Exception e)
		{
			System.out.println("SendMail.send exception:" + e);
			return e.toString();
		}
	}
}
