/*
 * Authenticates administrators against the operator table and builds an OnlineAdminImpl carrying
 * their ID, login name, name, branch code, branch name and permissions. getAuthenticatedAdmin
 * looks the operator up by name and checks the password through validatePassword and
 * ensureCorrectPassword. It then records the login id in the session under ADMIN_NAME_KEY, which
 * logout removes. Password checking and getEncodedPassword both branch on getIsSmPassword(): 1
 * selects SM4 with the configured key, and any other value selects MD5.
 */
package com.telrivo.auth;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ClientCryptUtils;
import com.telrivo.util.MD5;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * 在线管理员工厂：按表p_operator中的管理员验证登录，生成OnlineAdminImpl.
 * <p>
 * 密码的存储形式：系统参数is_sm_password为0时是密码的MD5（32位小写十六进制）；
 * 为1时是用sm_key做SM4加密（ECB模式，PKCS7填充，十六进制）的密码，
 * 与AdminLoginAction用ClientCryptUtils.SM4decrypt解密的形式一致。
 */
public class OnlineAdminFactoryImpl implements OnlineAdminFactory {

	/**
	 * 登录管理员名称的Session属性，SSOAdminLoginFilter据此判断是否已登录
	 */
	private static final String ADMIN_NAME_KEY = "netoffice.adminname";

	/**
	 * 验证管理员名称和密码。登录页面输入的密码（adminMatkhau参数）只按输入的密码校验；
	 * 其他系统跳转登录（md5pw参数）和单点登录传来的密码可以是输入的密码，也可以是存储形式的密码。
	 * rememberMe不起作用，登录只记在Session中。
	 */
	public OnlineAdmin getAuthenticatedAdmin(HttpServletRequest request,
			HttpServletResponse response, String adminName, String password,
			boolean rememberMe) throws AuthenticationException, DatabaseException, AssertionException {
		// An unknown name gets the same message as a wrong password.
		POperatorBean adminBean = DAOFactory.getAdminDAO().getAdminBean_forName(adminName);
		if (adminBean == null) {
			throw new AuthenticationException("用户名或密码错误！");
		}
		String encodedPassword = StringUtil.getEmptyStringIfNull(adminBean.getPasswd());
		// With adminMatkhau present, only the typed-password check runs. Otherwise the value is
		// first compared with the stored form as is, and only on a mismatch is it checked as a
		// typed password. A caller may therefore pass either form, and failing both makes
		// ensureCorrectPassword throw.
		if (ParamUtil.getParameter(request, "adminMatkhau").length() != 0
				|| !validatePassword(password, encodedPassword, true)) {
			ensureCorrectPassword(password, encodedPassword, false);
		}

		OnlineAdminImpl onlineAdmin = new OnlineAdminImpl();
		onlineAdmin.setAdminID(adminBean.getRecno());
		onlineAdmin.setAdminName(adminBean.getLoginid());
		onlineAdmin.setChineseName(StringUtil.getEmptyStringIfNull(adminBean.getName()));
		String libCode = StringUtil.getEmptyStringIfNull(adminBean.getLibcode()).trim();
		onlineAdmin.setLibCode(libCode);
		onlineAdmin.setLibName(getLibName(libCode));
		onlineAdmin.setAuthenticationType(OnlineAdmin.AUTHENTICATION_TYPE_HTML_FORM);
		onlineAdmin.setLocaleName("");
		// A missing permission record ends the login as an authentication failure before anything
		// is written to the session.
		try {
			onlineAdmin.setPermission(AdminPermissionFactory.getAuthenticatedPermission(adminBean.getRecno()));
		} catch (ObjectNotFoundException e) {
			throw new AuthenticationException(e.getMessage());
		}
		request.getSession().setAttribute(ADMIN_NAME_KEY, adminBean.getLoginid());
		return onlineAdmin;
	}

	public void logout(HttpServletRequest request, HttpServletResponse response) {
		// getSession(false) avoids creating a session just to log out; with no session there is
		// nothing to remove.
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.removeAttribute(ADMIN_NAME_KEY);
		}
	}

	/**
	 * encoded为true时password应与存储的密码相同（空的存储密码不与任何密码相符）；
	 * 否则按系统参数is_sm_password校验输入的密码。
	 *
	 * @throws AuthenticationException SM4密钥或存储的密码无法解密时
	 */
	public boolean validatePassword(String password, String encodedPassword,
			boolean encoded) throws AuthenticationException {
		if (encoded) {
			// An empty stored password returns false here even when password is also empty.
			return encodedPassword.length() != 0 && encodedPassword.equals(password);
		}
		if (NetOfficeConfig.getIsSmPassword() == 1) {
			try {
				// SM4 mode decrypts the stored value and compares plaintexts. A bad key or a
				// malformed stored value surfaces as AuthenticationException rather than as false.
				return password.equals(ClientCryptUtils.SM4decrypt(encodedPassword, NetOfficeConfig.getSmKey()));
			} catch (Exception e) {
				throw new AuthenticationException("密码无法校验：" + e.getMessage());
			}
		}
		return MD5.MD5Encode(password).equals(encodedPassword);
	}

	public void ensureCorrectPassword(String password, String encodedPassword,
			boolean encoded) throws AuthenticationException {
		if (!validatePassword(password, encodedPassword, encoded)) {
			throw new AuthenticationException("用户名或密码错误！");
		}
	}

	/**
	 * 按存储形式编码密码。存储的密码不加盐，salt不起作用。
	 */
	public String getEncodedPassword(String password, String salt) {
		if (NetOfficeConfig.getIsSmPassword() != 1) {
			return MD5.MD5Encode(password);
		}
		try {
			// PaddedBufferedBlockCipher over the bare SM4Engine gives ECB with PKCS7 padding.
			// Output is rounded up to whole 16-byte blocks: a 6-byte password becomes 16 bytes, or
			// 32 hex characters, and a 16-byte password gets a full padding block, giving 32 bytes
			// and 64 hex characters.
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
			// sm_key is hex and must decode to a 16-byte SM4 key; otherwise init fails and the
			// IllegalStateException below is thrown.
			cipher.init(true, new KeyParameter(Hex.decode(NetOfficeConfig.getSmKey())));
			byte[] input = password.getBytes(StandardCharsets.UTF_8);
			byte[] output = new byte[cipher.getOutputSize(input.length)];
			int length = cipher.processBytes(input, 0, input.length, output, 0);
			length += cipher.doFinal(output, length);
			return Hex.toHexString(output, 0, length);
		} catch (Exception e) {
			throw new IllegalStateException("SM4加密失败：" + e.getMessage(), e);
		}
	}

	public OnlineAdmin getAnonymousAdmin(HttpServletRequest request)
			throws DatabaseException, AssertionException {
		// The anonymous admin gets only an empty locale and the anonymous permission; no ID, name
		// or branch is set.
		OnlineAdminImpl anonymousAdmin = new OnlineAdminImpl();
		anonymousAdmin.setLocaleName("");
		anonymousAdmin.setPermission(AdminPermissionFactory.getAnonymousPermission());
		return anonymousAdmin;
	}

	/**
	 * 分馆名称；分馆代码为空或不存在时为空串
	 */
	private String getLibName(String libCode) throws DatabaseException {
		// A blank code returns without querying, and an unknown code also yields an empty name
		// instead of an exception.
		if (libCode.length() == 0) {
			return "";
		}
		try {
			return StringUtil.getEmptyStringIfNull(DAOFactory.getPLibcode().getName(libCode));
		} catch (ObjectNotFoundException e) {
			return "";
		}
	}
}
