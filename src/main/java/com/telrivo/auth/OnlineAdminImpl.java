package com.telrivo.auth;

import com.octo.captcha.image.ImageCaptcha;
import com.telrivo.common.NetCaptchaService;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.util.DateUtil;

import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the OnlineAdmin interface.
 * <p>
 *
 */

class OnlineAdminImpl implements OnlineAdmin {
    /**
     * One logger shared by all online admin instances.
     */
    private static Log log = LogFactory.getLog(OnlineAdminImpl.class);
    /**
     * ID 0 is the guest marker: isGuest compares this ID against
     * AUTHENTICATION_TYPE_UNAUTHENTICATED, which is 0.
     */
    private int adminID = 0;
    private String adminName = "";
    private String libCode = "";
    private String libName = "";
    private String chineseName="";
    private int authenticationType = AUTHENTICATION_TYPE_UNAUTHENTICATED;
    private AdminPermission permission = null;
    private OnlineAdminAction onlineAdminAction = new OnlineAdminAction();
    /**
     * The setter raises any value below 5 to 5.
     */
    private int adminPostsPerPage = 10;
    private int hourOffset = 0;
    /**
     * Both formatters stay null until setLocaleName runs. Before that, the GMT format methods
     * throw NullPointerException for any non-null input.
     */
    private java.text.DateFormat timestampFormatter = null;
    private java.text.DateFormat dateFormatter = null;
    private Timestamp lastLogonTimestamp = null;
    private String localeName = "";
    /**
     * Assigned only by setLocaleName; null until it is first called.
     */
    private Locale locale = null;
    private boolean gender = true;

    /** The ImageCaptcha instance for jcaptcha library. */
    private ImageCaptcha imageCaptcha = null;

    /**
     * Gets the admin ID.
     *
     * @return int the admin ID mark.
     */
    @Override
    public int getAdminID() {
        return adminID;
    }


    @Override
    public String getAdminName() {
        return adminName;
    }

    /**
     * Gets the department_code of this online admin.
     *
     * @return String the department_code in a <code>java.lang.String</code>.
     */
    @Override
    public String getLibCode() {
        return libCode;
    }
    @Override
    public String getLibName(){
        return this.libName;
    }
    @Override
    public String getChineseName(){
        return this.chineseName;
    }
    /**
     * Returns if this member is anonymous.
     *
     * @return <code>true</code> if it is an anonymous member;
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isGuest() {
        // The test uses the admin ID, not authenticationType. An admin with ID 0 counts as a guest
        // whatever the authentication type.
        if (adminID == OnlineAdmin.AUTHENTICATION_TYPE_UNAUTHENTICATED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAdmin() {
        return !isGuest();
    }



    /**
     * Returns if the current admin is a regular one or <em>invisible</em>.
     *
     * @return <code>true</code> if this admin member is an invisible one;
     *         otherwise <code>false</code>.
     */
    @Override
    public boolean isInvisibleAdmin() {
        // Always false for this implementation.
        return false;
    }

    /**
     * Gets the authenticationType member.
     *
     * @return int gets the integer represents of the type of
     *         authenticated method.
     */
    @Override
    public int getAuthenticationType() {
        return authenticationType;
    }

    /**
     * Gets the permission instance.
     *
     * @return AdminPermission the permission instance of this online admin
     *         user.
     */
    @Override
    public AdminPermission getPermission() {
        return permission;
    }



    /**
     * Reloads this member's permission from DAO Layer.
     */
    @Override
    public void reloadPermission() {
        // Failures are logged and swallowed. Permission then keeps its previous value, which is
        // null if it was never set.
        try {
            if (isGuest()) {
                permission = AdminPermissionFactory.getAnonymousPermission();
            } else {
                permission = AdminPermissionFactory.getAuthenticatedPermission(adminID);
            }
        } catch (Exception ex) {
            log.error(
                    "Error when reload permission in OnlineAdminImpl for adminID = "
                            + adminID, ex);
        }
    }

    /**
     * The profile (user) information for this admin has been changed due to
     * administrator operations; reload it from database immediately.
     */
    @Override
    public void reloadProfile() {
        // Errors are logged, not thrown. Guests are skipped because ID 0 has no stored profile to
        // load.
        try {
            if (!isGuest()) {
                DAOFactory.getAdminDAO().getBean(adminID);
            }
        } catch (Exception ex) {
            log.error(
                    "Error when reload profile in OnlineUserImpl for memberID = "
                            + adminID, ex);
        }
    }

    /**
     * Gets the onlineAdmin as an OnlineAdminAction object.
     *
     * @return OnlineAdminAction the OnlineAdminAction instance.
     */
    @Override
    public OnlineAdminAction getOnlineAdminAction() {
        return onlineAdminAction;
    }

    /**
     * Converts a GMT date to local date.
     *
     * @param gmtDate the GMT(UTC) date to be converted.
     * @return Date the converted local date.
     */
    @Override
    public Date convertGMTDate(Date gmtDate) {
        return DateUtil.convertGMTDate(gmtDate, hourOffset);
    }

    /**
     * Converts a GMT timestamp to local timestamp.
     *
     * @param gmtTimestamp the GMT(UTC) timestamp to be converted.
     * @return Timestamp the converted local timestamp.
     */
    @Override
    public Timestamp convertGMTTimestamp(Timestamp gmtTimestamp) {
        return DateUtil.convertGMTTimestamp(gmtTimestamp, hourOffset);
    }

    /**
     * Gets a non-null formatted <code>String</code> of a GMT date. If the
     * input date is null, <code>""</code> is returned instead.
     * <p>
     * The default behavior is to adjusted it with the timezone setting of
     * current user instance.
     *
     * @param gmtDate the GMT(UTC) date to format.
     * @return the non-<code>null</code> formatted date in
     *         <code>String</code>.
     * @see DateFormat
     */
    @Override
    public String getGMTDateFormat(Date gmtDate) {
        return getGMTDateFormat(gmtDate, true);
    }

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
     * @see DateFormat
     */
    @Override
    public String getGMTDateFormat(Date gmtDate, boolean adjustTimeZone) {
        if (gmtDate == null) {
            return "";
        }
        Date date = gmtDate;
        if (adjustTimeZone) {
            // Shifts by the admin's whole-hour offset, which setTimeZone keeps within -12 to +12.
            date = DateUtil.convertGMTDate(gmtDate, hourOffset);
        }
        return dateFormatter.format(date);
    }

    /**
     * Gets a non-null formatted <code>String</code> of a GMT timestamp. If
     * the input timestamp is null, <code>""</code> is returned instead.
     * <p>
     * The default behavior is to adjusted it with the timezone setting of
     * current user instance.
     *
     * @param gmtTimestamp the GMT(UTC) timestamp to format.
     * @return the non-<code>null</code> formatted timestamp in
     *         <code>String</code>.
     * @see DateFormat
     */
    @Override
    public String getGMTTimestampFormat(java.sql.Timestamp gmtTimestamp) {
        return getGMTTimestampFormat(gmtTimestamp, true);
    }

    @Override
    public String getTimestampFormat(java.sql.Timestamp gmtTimestamp) {
        if(gmtTimestamp==null){
            return "";
        }
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff". Cutting at 19 drops the
        // fractional seconds.
        String timeStr=gmtTimestamp.toString();
        if(timeStr.length()>19){
            timeStr=timeStr.substring(0,19);
        }
        return timeStr;
    }
    @Override
    public String getDateFormat(java.sql.Timestamp gmtTimestamp){
        if(gmtTimestamp==null){
            return "";
        }
        String timeStr=gmtTimestamp.toString();
        // The first 10 characters are "yyyy-mm-dd".
        if(timeStr.length()>10){
            timeStr=timeStr.substring(0,10);
        }
        return timeStr;
    }

    /**
     * Returns the month-day portion of the timestamp.
     */
    @Override
    public String getShortDateFormat(java.sql.Timestamp gmtTimestamp) {
        if(gmtTimestamp==null){
            return "";
        }
        String timeStr=gmtTimestamp.toString();
        if(timeStr.length()>5){
            // Characters 5 to 9 of "yyyy-mm-dd ..." are "mm-dd".
            timeStr=timeStr.substring(5,10);
        }
        return timeStr;
    }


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
     * @see DateFormat
     */
    @Override
    public String getGMTTimestampFormat(Timestamp gmtTimestamp,
                                               boolean adjustTimeZone) {
        if (gmtTimestamp == null) {
            return "";
        }

        Timestamp timestamp = gmtTimestamp;
        if (adjustTimeZone) {
            timestamp = DateUtil.convertGMTTimestamp(gmtTimestamp, hourOffset);
        }
        return timestampFormatter.format(timestamp);
    }

    /**
     * Gets the localeName of this online user's.
     *
     * @return String the localeName.
     */
    @Override
    public String getLocaleName() {
        return localeName;
    }

    /**
     * Gets the <code>Locale</code> instance of this online admin.
     *
     * @return Locale the locale instance of this member
     */
    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * Gets the timestamp of the last logon.
     *
     * @return Timestamp the lastLogonTimestamp instance of this member.
     */
    @Override
    public Timestamp getLastLogonTimestamp() {
        return lastLogonTimestamp;
    }

    /**
     * Gets the gender flag of this admin.
     *
     * @return the gender flag of this admin.
     */
    public boolean getGender() {
        return gender;
    }

    /**
     * Gets the number of posts per page of the current admin.
     *
     * @return int the number of posts per page.
     */
    @Override
    public int getPostsPerPage() {
        return adminPostsPerPage;
    }

    /**
     * Builds a new captcha and stores it for the current admin, discarding
     * the previous one.
     *
     * @see com.octo.captcha.service.image.ImageCaptchaService#getNextImageCaptcha()
     */
    @Override
    public void buildNewCaptcha() {
        // The old captcha is cleared first. If fetching the next one throws, no stale captcha is
        // left behind, and validation fails until a new one is built.
        destroyCurrentCaptcha();
        imageCaptcha = NetCaptchaService.getInstance().getNextImageCaptcha();
    }

    /**
     * Destroys the captcha stored for the admin.
     */
    @Override
    public void destroyCurrentCaptcha() {
        imageCaptcha = null;
    }

    /**
     * Gets the challenge image of the currently stored captcha.
     *
     * @return the current challenge image; if there is no captcha has been
     *         build-up before, it will return <code>null</code>.
     */
    @Override
    public BufferedImage getCurrentCaptchaImage() {
        if (imageCaptcha == null) {
            return null;
        }
        // The cast relies on an ImageCaptcha challenge being an image.
        return (BufferedImage) imageCaptcha.getChallenge();
    }

    /**
     * Validates the captcha response from the admin user. The response is
     * compared in upper case.
     *
     * @param anwser the captcha response from the admin.
     * @return <code>true</code> if the response is correct; <code>false</code>
     *         otherwise (including if there is no captcha built-up or
     *         <code>anwser</code> is <code>null</code>).
     */
    @Override
    public boolean validateCaptchaResponse(String anwser) {
        if (imageCaptcha == null || anwser == null) {
            return false;
        }

        // Input is upper-cased with the default locale before comparing. Lower-case typing is
        // therefore accepted, and a match needs the expected response in upper case.
        anwser = anwser.toUpperCase();
        return imageCaptcha.validateResponse(anwser);
    }

    /**
     * Validates the CAPTCHA response.
     *
     * @param anwser the CAPTCHA response entered by the admin user.
     * @throws BadInputException if the CAPTCHA challenge response does not
     *         match.
     */
    @Override
    public void ensureCorrectCaptchaResponse(String anwser)
            throws BadInputException {
        if (!validateCaptchaResponse(anwser)) {
            throw new BadInputException(
                    "You have entered the wrong CAPTCHA response. Cannot proceed.");
        }
    }

    /**
     * Sets the adminID member.
     *
     * @param adminID the <code>adminID</code> to set.
     */
    void setAdminID(int adminID) {
        if (adminID == OnlineAdmin.AUTHENTICATION_TYPE_UNAUTHENTICATED) {
            this.adminID = OnlineAdmin.AUTHENTICATION_TYPE_UNAUTHENTICATED;
        } else {
            this.adminID = adminID;
        }
        // Keeps the action object's ID in step with this admin. The ID should only be changed
        // through this setter.
        onlineAdminAction.setId(this.adminID);
    }

    /**
     * Sets the system name of the admin.
     *
     *  The name used to log in.
     */
    void setAdminName(String adminName) {
        this.adminName = adminName;
        // Keeps the action object's name in step with this admin.
        onlineAdminAction.setAdminName(adminName);
    }

    /**
     * Sets the authenticationType member.
     *
     * <p>
     * The type of authentication could be one of the following:
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_UNAUTHENTICATED</li>
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_HTML_FORM</li>
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_SESSION</li>
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_COOKIE</li>
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_REALM</li>
     *      <li>OnlineAdmin.AUTHENTICATION_TYPE_CUSTOMIZATION</li>
     */
    void setAuthenticationType(int authType) {
        authenticationType = authType;
    }

    /**
     * Sets the libCode member.
     *
     * @param libCode the <code>department_code</code> to set.
     */
    void setLibCode(String libCode) {
        this.libCode = libCode;
    }

    void setLibName(String libName){
        this.libName=libName;
    }

    void setChineseName(String chineseName){
        this.chineseName=chineseName;
    }

    /**
     * Sets the permission member.
     *
     * @param permission the <code>permission</code> to set.
     */
    void setPermission(AdminPermission permission) {
        this.permission = permission;
    }


    /**
     * Sets the timezone (GMT hour offset) member.
     *
     * <p>
     * Valid value is any integer from -12 to +12, indicating the hourly
     * offset between the hour time in the local area and GMT(UTC).
     *
     *  The hourOffset value to set.
     */
    void setTimeZone(int timeZone) {
        // values outside [-12,+12] are ignored
        if (timeZone >= -12 && timeZone <= 12) {
            this.hourOffset = timeZone;
        }
    }

    /**
     * Sets the localeName of this online user and resets the date
     * formatters.
     *
     *  <code>Locale</code> as specified in
     *  <code>java.util.Locale</code>.
     */
    void setLocaleName(String localeName) {
        // The name must not be null, since length() is called on it. An empty name means "use the
        // configured default".
        this.localeName = localeName;

        // if has not been set, use the default locale
        if (localeName.length() == 0) {
            locale = NetOfficeConfig.getDefaultLocale();
        } else {
            locale = Locale.forLanguageTag(localeName.replace('_', '-'));
        }

        // Both formatters are rebuilt on every call and use the JVM default locale, not the locale
        // field. DateFormat instances are not thread-safe, so each admin holds its own.
        dateFormatter = DateFormat.getDateInstance();
        timestampFormatter = DateFormat.getDateTimeInstance();
    }

    /**
     * Sets the lastLogonTimestamp member.
     *
     *  The lastLogonTimestamp instance of this member.
     */
    void setLastLogonTimestamp(Timestamp lastLogon) {
        lastLogonTimestamp = lastLogon;
    }

    /**
     * Sets the gender flag of this admin.
     *
     *  the gender flag of this admin.
     */
    void setGender(boolean gender) {
        this.gender = gender;
    }

    /**
     * Sets the number of posts per page of the current admin; values below
     * 5 are raised to 5.
     *
     *  The number to be set for post per page.
     */
    void setPostsPerPage(int postsPerPage) {
        if (postsPerPage < 5) {
            // For example, 3 becomes 5, while 20 is kept as 20.
            postsPerPage = 5;
        }
        adminPostsPerPage = postsPerPage;
    }



    @Override
    public String getActionCategoryIds() throws DatabaseException{
        // Queries the database on every call with the current admin ID.
        return DAOFactory.getPOperatorDAO().getActCategoryIds(getAdminID()).getAction_category_ids();
    }
}
