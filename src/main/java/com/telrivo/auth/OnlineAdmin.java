package com.telrivo.auth;

import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;

import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Provides all the information to describe an online admin user.
 * <p>
 *
 *
 */
public interface OnlineAdmin {
    /**
     * The unique integer used to mark anonymous online admins.
     */
    int AUTHENTICATION_TYPE_UNAUTHENTICATED = 0;

    /**
     * The integer permission mark for HTML-Form Authentication.
     */
    int AUTHENTICATION_TYPE_HTML_FORM = 1;

    /**
     * The integer permission mark for Session Authentication.
     */
    int AUTHENTICATION_TYPE_SESSION = 2;

    /**
     * The integer permission mark for Cookie Authentication.
     */
    int AUTHENTICATION_TYPE_COOKIE = 3;

    /**
     * The integer permission mark for Realm Authentication.
     */
    int AUTHENTICATION_TYPE_REALM = 4;

    /**
     * The integer permission mark for Customized Authentication.
     */
    int AUTHENTICATION_TYPE_CUSTOMIZATION = 5;

    /**
     * Returns the ID of this admin user.
     *
     *  This admin user's ID.
     */
    int getAdminID();


    /**
     * Returns the system name of the admin
     *
     *  The name used to log in.
     */
    String getAdminName();

    /**
     * Returns the name stored next to the login name.
     */
    String getChineseName();
    /**
     * Returns if this user is anonymous.
     *
     *  <code>true</code> if this user is anonymous; <code>false</code>
     *  otherwise.
     */
    boolean isGuest();


    /**
     * Returns if this user is an administrator.
     *
     *  <code>true</code> if this user is admin; <code>false</code>
     *  otherwise.
     */
    boolean isAdmin();

    /**
     * Returns the department_Code of this online admin.
     *
     * @return the department code of this online admin user.
     */
    String getLibCode();
    /**
     * Returns the name that goes with getLibCode.
     */
    String getLibName();

    /**
     * Returns if the current admin is a regular one or <em>invisible</em>.
     *
     * <p>This is an option for setting invisible admin (so that other admin
     * members may think they are not logged in); if this gets set true, the
     * admin member will login as normal but will not be reported by many other
     * statistics pages. The default value is <code>false</code> (always
     * visible).
     *
     * @return <code>true</code> if this admin member is an invisible one;
     *         otherwise <code>false</code>.
     */
    boolean isInvisibleAdmin();

    /**
     * Returns the integer mark of the type this online admin gets
     * authenticated.
     *
     *  The authentication type. The value should be the
     *  corresponding constant defined in <code>OnlineAdmin</code>:
     *
     *      <li>
     *          0 - Unauthenticated:
     *          <code>AUTHENTICATION_TYPE_UNAUTHENTICATED</code>
     *      </li>
     *      <li>
     *          1 - HTML-Form:
     *          <code>AUTHENTICATION_TYPE_HTML_FORM</code>
     *      </li>
     *      <li>
     *          2 - Session:
     *          <code>AUTHENTICATION_TYPE_SESSION</code>
     *      </li>
     *      <li>
     *          3 - Cookie:
     *          <code>AUTHENTICATION_TYPE_COOKIE</code>
     *      </li>
     *      <li>
     *          4 - Realm:
     *          <code>AUTHENTICATION_TYPE_REALM</code>
     *      </li>
     *      <li>
     *          5 - Customized:
     *          <code>AUTHENTICATION_TYPE_CUSTOMIZATION</code>
     *      </li>
     */
    int getAuthenticationType();

    /**
     * Returns this admin's permission instance.
     *
     *  The permission.
     */
    AdminPermission getPermission();

    /**
     * Reloads this member's permission from DAO Layer.
     */
    void reloadPermission();

    /**
     * The profile (user) information for this admin has been changed due to
     * administrator operations; reload it from database immediately.
     */
    void reloadProfile();

    /**
     * Returns this admin user as an OnlineAdminAction object.
     *
     *  The OnlineAdminAction instance.
     */
    OnlineAdminAction getOnlineAdminAction();

    /**
     * Converts a GMT date to local date.
     *
     * @param gmtDate the GMT(UTC) date to be converted.
     * @return Date the converted local date.
     */
    Date convertGMTDate(Date gmtDate);

    /**
     * Converts a GMT timestamp to local timestamp.
     *
     * @param gmtTimestamp the GMT(UTC) timestamp to be converted.
     * @return Timestamp the converted local timestamp.
     */
    Timestamp convertGMTTimestamp(Timestamp gmtTimestamp);

    /**
     * Utility method: gets a non-null formatted <code>String</code> of
     * a GMT date. If the input date is null, <code>""</code> is returned
     * instead.
     *
     * @param gmtDate the GMT(UTC) date to format.
     * @return the non-<code>null</code> formatted date in
     *         <code>String</code>.
     * @see java.text.DateFormat
     */
    String getGMTDateFormat(java.util.Date gmtDate);

    /**
     * Gets a formatted <code>String</code> of a GMT date, with the option
     * whether to <i>adjust</i> the date according to the current user's
     * timezone setting. If the input date is null, <code>""</code> is
     * returned instead.
     *
     * @param gmtDate the GMT(UTC) date to format.
     * @param adjustTimeZone whether to <i>adjust</i> the date according to
     *        the current user's timezone setting.
     * @return the non-<code>null</code> formatted date in
     *         <code>String</code>.
     * @see java.text.DateFormat
     */
    String getGMTDateFormat(Date gmtDate, boolean adjustTimeZone);

    /**
     * Utility method: gets a non-null formatted <code>String</code> of
     * a GMT timestamp. If the input timestamp is null, <code>""</code> is
     * returned instead.
     *
     * @param gmtTimestamp the GMT(UTC) timestamp to format.
     * @return the non-<code>null</code> formatted timestamp in
     *         <code>String</code>.
     * @see java.text.DateFormat
     */
    String getGMTTimestampFormat(java.sql.Timestamp gmtTimestamp);
    /**
     * Formats the raw timestamp text without any time zone adjustment. Null gives "". Otherwise
     * the result is the first 19 characters of Timestamp.toString, i.e. "yyyy-mm-dd hh:mm:ss" with
     * the fractional seconds dropped.
     */
    String getTimestampFormat(java.sql.Timestamp gmtTimestamp);
    /**
     * Like getTimestampFormat, but keeps only the first 10 characters, "yyyy-mm-dd". No time zone
     * adjustment is applied, and null gives "".
     */
    String getDateFormat(java.sql.Timestamp gmtTimestamp);

    /**
     * Returns the month-day portion of the timestamp.
     */
    String getShortDateFormat(java.sql.Timestamp gmtTimestamp);
    /**
     * Gets a formatted <code>String</code> of a GMT timestamp, with the
     * option whether to <i>adjust</i> the date according to the current
     * user's timezone setting. If the input timestamp is null,
     * <code>""</code> is returned instead.
     *
     * @param gmtTimestamp the GMT(UTC) date to format.
     * @param adjustTimeZone whether to <i>adjust</i> the date according to
     *        the current user's timezone setting.
     * @return the non-<code>null</code> formatted date in
     *         <code>String</code>.
     * @see java.text.DateFormat
     */
    String getGMTTimestampFormat(Timestamp gmtTimestamp,
                                        boolean adjustTimeZone);

    /**
     * Returns the locale name of this online admin's.
     *
     *  The locale name.
     */
    String getLocaleName();

    /**
     * Returns the <code>Locale</code> instance of this online admin.
     *
     *  The locale.
     */
    Locale getLocale();

    /**
     * Returns the timestamp of the last logon.
     *
     *  The lastLogonTimestamp instance of this user.
     */
    Timestamp getLastLogonTimestamp();

    /**
     * Returns the number of posts per page of the current admin.
     *
     *  The number of posts per page, at least 5.
     */
    int getPostsPerPage();

    /**
     * Build up a new captcha and store it for the current admin.
     */
    void buildNewCaptcha();

    /**
     * Destroys the captcha stored for the admin.
     */
    void destroyCurrentCaptcha();

    /**
     * Gets the challenge image of the currently stored captcha.
     *
     *  The current challenge image; if there is no captcha has been
     *  build-up before, it will return <code>null</code>.
     */
    BufferedImage getCurrentCaptchaImage();



    /**
     * Returns the action category ids linked to this admin. The implementation asks the database
     * on every call rather than holding a copy.
     */
    String getActionCategoryIds() throws DatabaseException;


    /**
     * Validates the captcha response from the admin user.
     *
     *   The captcha response from the admin.
     *  <code>true</code> if the response is correct; <code>false</code>
     *  otherwise (including if there is no captcha built-up or
     *  <code>anwser</code> is <code>null</code>).
     */
    boolean validateCaptchaResponse(String anwser);

    /**
     * Validates the CAPTCHA response.
     *
     * @param anwser the CAPTCHA response entered by the admin user.
     * @throws BadInputException if the CAPTCHA challenge response does not
     *         match.
     */
    void ensureCorrectCaptchaResponse(String anwser) throws BadInputException;
}
