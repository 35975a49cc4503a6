/*
 * Remote contract for a login service: one call checks credentials, the other fetches a reader's
 * details, both returning raw maps.
 */
package com.telrivo.opac.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface AuthTestWebservice extends Remote {

	//登陆接口
	public HashMap login(String loginName, String password) throws RemoteException;
	
	//获取用户信息接口
	public HashMap getReaderInfo(String readerId) throws RemoteException;
	
}
