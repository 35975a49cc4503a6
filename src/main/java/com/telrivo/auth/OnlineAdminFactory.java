package com.telrivo.auth;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.DatabaseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Factory of authenticating and creating OnlineAdmin instances.
 * <p>
 *
 *
 * @see OnlineAdmin
 */
public interface OnlineAdminFactory {

    /**
     * Authenticates and gets an <code>OnlineAdmin</code> object, given
     * the admin name and password.
     *
     * @param request the current request.
     * @param response the current response.
     * @param adminName the admin name of the user.
     * @param password the password of the user.
     * @param rememberMe whether the login should be remembered.
     * @return OnlineAdmin the online admin instance.
     * @throws AuthenticationException if authentication failed.
     * @see OnlineAdmin
     */
    OnlineAdmin getAuthenticatedAdmin(HttpServletRequest request,
                                        HttpServletResponse response, String adminName, String password,
                                       boolean rememberMe) throws
            AuthenticationException, DatabaseException,AssertionException;


    /**
     * Discards the current admin from the system.
     *
     *  The <code>HttpServletRequest</code> of the admin's session.
     *  The <code>HttpServletRespose</code> of the admin's response.
     */
    void logout(HttpServletRequest request, HttpServletResponse response);

    /**
     * Verifies if the password matches the encoded password.
     *
     *  The password to verify.
     *  The encoded password to match.
     *  Whether the given password is already encoded.
     *  <code>true</code> if the password matches.
     * @throws AuthenticationException if validation cannot be performed.
     */
    boolean validatePassword(String password, String encodedPassword,
                             boolean encoded) throws AuthenticationException;

    /**
     * Verifies if the password matches the encoded password, and throws
     * an exception if validation fails.
     *
     *  The password to verify.
     *  The encoded password to match.
     *  Whether the given password is already encoded.
     * @throws AuthenticationException if the password does not match.
     */
    void ensureCorrectPassword(String password, String encodedPassword,
                              boolean encoded) throws AuthenticationException;

    /**
     * Gets an encoded (hashed) password string.
     *
     *  The password to encode.
     *  The salt used for encoding.
     *
     *  The encoded password.
     */
    String getEncodedPassword(String password, String salt);


    /**
     * Returns an OnlineAdmin object which represents an anonymous admin.
     *
     *  The anonymous instance of OnlineAdmin.
     */
    public OnlineAdmin getAnonymousAdmin(HttpServletRequest request)
        throws DatabaseException,AssertionException;


}
