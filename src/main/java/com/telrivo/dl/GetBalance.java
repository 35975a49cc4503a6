/*
 * Queries the account balance: builds an appId and sign form body, posts it through
 * Utils.writeToStream, parses the reply as JSON and prints its balance field.
 */
package com.telrivo.dl;

import net.sf.json.JSONObject;

public class GetBalance {

	public static void main(String[] args) {
		//查询余额请求地址
		String msgApi="http://sdk.gzdlinfo.cn/dlcpInterface/getBalance";
		//用户的appId
		String appId="YOUR_APP_ID";
		//用户密码
		String pwd="YOUR_PASSWORD";
		//计算sign
		String sign = Utils.getSign(pwd);
		StringBuffer buff = new StringBuffer();
		// Values are appended as they are, with no URL-encoding, so appId and sign must not
		// contain & or = characters.
		buff.append("appId=").append(appId).append("&").append("sign=")
				.append(sign);
		String info = buff.toString();
		System.out.println("info:"+info);
		String respones = Utils.writeToStream(msgApi, info);
		System.out.println("result:"+respones);
		// With json-lib, fromObject throws a JSONException if the reply is not a JSON object, and
		// so does getString when the balance key is missing.
		JSONObject jsonObj = JSONObject.fromObject(respones);
		
		//余额
		System.out.println("balance:"+jsonObj.getString("balance"));

	}

}
