package com.telrivo.auth;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * Interface for customizable REALM-style authentication.
 * <p>
 *
 *
 */
public interface Authenticator {
    /**
     * Extracts the username from the <code>HttpServletRequest</code>.
     *
     *  The <code>request</code> instance.
     *
     *  The username.
     */
    String getRemoteUser(HttpServletRequest request);
}
