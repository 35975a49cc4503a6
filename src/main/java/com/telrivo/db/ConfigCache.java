/*
 * Keeps one process-wide cache holding the action configuration lists and the data dictionary, all
 * read through DAOFactory.getPLibcode(). It also holds three lists of login-attempt records and
 * two Weixin credentials. The list getters call ensureNewData first. In single-level deployment
 * that method reloads the action lists only when PLibcodeDAOImplJDBC's static dirty flag is set or
 * a list is null; in any other deployment it reloads them on every call. The dictionary list is
 * loaded only while it is null. Login record lists are pruned of entries older than the configured
 * window when read, and updated in place when written, all under the single instance's lock.
 */
package com.telrivo.db;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.jdbc.PLibcodeDAOImplJDBC;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ConfigCache
 * 配置cache类
 */
public class ConfigCache {
    /**
     * Built eagerly when the class is initialized; with the private constructor, getInstance
     * always returns this one object, so every caller shares the cached lists and the lock the
     * synchronized methods take.
     */
    private static ConfigCache instance = new ConfigCache();

    private ArrayList beanArray = null;

    /**
     * Action configuration beans and their dictionary beans, assigned one after the other by
     * ensureNewData or reload; each stays null until its own load succeeds.
     */
    private ArrayList actionConfigArray = null;
    private ArrayList actionLibcodeConfigArray = null;

    private ArrayList projectArray = null;
    private ArrayList siteNameArray = null;
    private ArrayList specialTypeArray = null;
    private ArrayList broadcastArray = null;
    private ArrayList pLibcodeArray = null;           //放置数据字典用的

    private ArrayList adminLoginSessionArray = null; //记录管理登录的次数和登录的时间
    private ArrayList readerLoginSessionArray = null; //记录读者登录的次数和登录的时间
    /**
     * Records keyed by the rdid value of each ReaderLoginSession, which getCheckRdidSession
     * compares with a client IP; pruned by the same time window as the other two login lists.
     */
    private ArrayList checkRdidSessionArray = null;
    private ArrayList commendClickArray = null;

    private String weixinApiTicket = null; //微信接口ticket
    private String weixinAccessToken = null;//微信公众号访问token

    /**
     * 构造函数
     */
    private ConfigCache() {


    }

    public static ConfigCache getInstance() {
        return instance;
    }

    /**
     * Stores the value as given; trimming and the fallback lookup happen on the next get.
     */
    public void setWeixinApiTicket(String weixinApiTicket) {
        this.weixinApiTicket = weixinApiTicket;
    }

    /**
     * Trims the cached ticket and, when it is null or blank, replaces it with
     * ConfigUtil.getWeixinApiTicket(), storing the result; for example a cached "  " becomes "",
     * triggers the fetch, and the fetched value is kept for later calls. If ConfigUtil yields
     * null, null is returned and the next call fetches again.
     */
    public String getWeixinApiTicket() {
        if (weixinApiTicket == null) {
            weixinApiTicket = "";
        }
        weixinApiTicket = weixinApiTicket.trim();
        if (weixinApiTicket.length() == 0) {
            weixinApiTicket = ConfigUtil.getWeixinApiTicket();
        }
        return weixinApiTicket;
    }

    public void setWeixinAccessToken(String weixinAccessToken) {
        this.weixinAccessToken = weixinAccessToken;
    }

    /**
     * Same trim-and-fallback rule as getWeixinApiTicket, using ConfigUtil.getWeixinAccessToken();
     * a token set through setWeixinAccessToken is returned trimmed and only a null or blank value
     * triggers the fetch.
     */
    public String getWeixinAccessToken() {
        if (weixinAccessToken == null) {
            weixinAccessToken = "";
        }
        weixinAccessToken = weixinAccessToken.trim();
        if (weixinAccessToken.length() == 0) {
            weixinAccessToken = ConfigUtil.getWeixinAccessToken();
        }
        return weixinAccessToken;
    }

    /**
     * 从数据库中查询最新数据
     * @throws DatabaseException
     */
    private void ensureNewData() throws DatabaseException {
        //根据系统参数，是否从数据库实时加载动作配置表
        int isSplitSystem = NetOfficeConfig.getIsSplitSystem();
        // With 0, nothing is read from the database when both action lists are already loaded and
        // the dirty flag is false.
        if (isSplitSystem == 0) { // 单级部署
            //数据字典表是否改变？
            if (PLibcodeDAOImplJDBC.isDirty() || actionConfigArray == null
                    || actionLibcodeConfigArray == null) {
                //如果数据字典表改变，或者动作配置空or动作配置字典空，则重新设置
                PLibcodeDAOImplJDBC.setDirty(false);

                // The dirty flag is cleared before loading and set again if a load throws. A list
                // whose load threw keeps its previous value, possibly null, and is retried on the
                // next call.
                try {
                    //设置动作配置、设置动作配置字典
                    actionConfigArray = (ArrayList) DAOFactory
                            .getPLibcode().getActionConfigBeans();
                    // If the first load succeeded and this one throws, actionConfigArray already
                    // holds the new list while this field keeps its old value.
                    actionLibcodeConfigArray = (ArrayList) DAOFactory
                            .getPLibcode()
                            .getActionLibcodeConfigBeans();
                } catch (Exception ex) {
                    PLibcodeDAOImplJDBC.setDirty(true);
                }
            }
        } else {
            // Any value other than 0 reloads both action lists on every call, without reading or
            // changing the dirty flag; a failure is swallowed and the lists keep what they held.
            try {
                //设置动作配置、设置动作配置字典
                actionConfigArray = (ArrayList) DAOFactory.getPLibcode()
                        .getActionConfigBeans();
                actionLibcodeConfigArray = (ArrayList) DAOFactory
                        .getPLibcode().getActionLibcodeConfigBeans();
            } catch (Exception ex) {
            }
        }

        // The dictionary list is assigned only here, only while null, so neither the dirty flag
        // nor reload refreshes it once loaded; a failed load is swallowed and retried on the next
        // call.
        if (pLibcodeArray == null) { //如果所有的数据字典为空，则重新设置
            try {
                pLibcodeArray = (ArrayList) DAOFactory.getPLibcode()
                        .getBeans();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 得到数据字典
     * @return
     * @throws DatabaseException
     */
    public synchronized ArrayList getPLibcodeBeans() throws DatabaseException {
        // DAO failures are caught inside ensureNewData, so this can return null when the
        // dictionary has never loaded.
        ensureNewData();
        return pLibcodeArray;
    }

    /**
     * 获得动作配置表
     * @return
     * @throws DatabaseException
     */
    public synchronized ArrayList getActionConfigBeans() throws DatabaseException {
        // Returns the cached list itself, so every caller of this method gets the same list object
        // until the next reload replaces it.
        ensureNewData();
        return actionConfigArray;
    }

    /**
     * 获得动作配置字典
     * @return
     * @throws DatabaseException
     */
    public synchronized ArrayList getActionLibcodeConfigBeans() throws DatabaseException {
        ensureNewData();
        return actionLibcodeConfigArray;
    }

    /**
     * 获取管理员实体，里面有失败次数和时间
     * @param user
     * @return
     * @throws DatabaseException
     */
    public synchronized AdminLoginSession getAdminLoginSession(String user) throws DatabaseException {
        // Now and the limit are read once, so every entry in this pass is judged against the same
        // values.
        Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
        int loginFailLimitMinute = NetOfficeConfig.getLoginFailLimitMinute();

        AdminLoginSession adminLoginSession = null;
        if (adminLoginSessionArray == null) {
            adminLoginSessionArray = new ArrayList();
        }
        ArrayList tmpAdminLoginSessionArray = new ArrayList();
        Iterator adminLoginIter = adminLoginSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            AdminLoginSession loginSession = (AdminLoginSession) adminLoginIter
                    .next();
            // An entry is kept when DateUtil.getMinuteInRange of its login time and now is
            // strictly below the limit: with a limit of 30, a result of 29 keeps it and 30 drops
            // it.
            if (DateUtil.getMinuteInRange(loginSession.getLoginTime().getTime(),
                    nowTime.getTime()) < loginFailLimitMinute) {
                //间隔时间小于有效时间
                tmpAdminLoginSessionArray.add(loginSession);
            }
            // Checked apart from the age test and without a break, so the last entry for this user
            // is returned even if this same pass left it out of the kept list.
            if (loginSession.getUser().equals(user)) { //查找符合用户名的
                adminLoginSession = loginSession;
            }
        }

        // This swap is the only place old admin records are removed; putAdminLoginSession never
        // removes entries.
        adminLoginSessionArray = tmpAdminLoginSessionArray;

        return adminLoginSession;
    }

    /**
     * 添加或更新登录实体
     * @param adminLoginSession
     * @throws DatabaseException
     */
    public synchronized void putAdminLoginSession(AdminLoginSession adminLoginSession) throws DatabaseException {
        if (adminLoginSessionArray == null) {
            adminLoginSessionArray = new ArrayList();
        }
        ArrayList tmpAdminLoginSessionArray = new ArrayList();
        boolean isFind = false;
        Iterator adminLoginIter = adminLoginSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            AdminLoginSession loginSession = (AdminLoginSession) adminLoginIter
                    .next();
            //匹配相同身份，更新次数和时间
            if (loginSession.getUser().equals(adminLoginSession.getUser())) {
                loginSession.setLoginCount(adminLoginSession.getLoginCount());
                loginSession.setLoginTime(adminLoginSession.getLoginTime());
                isFind = true;
            }
        }

        //没有找到则添加
        if (!isFind) {
            adminLoginSessionArray.add(adminLoginSession);
        }
    }

    /**
     * 获得读者登录信息的私有属性
     * @param rdid
     * @return
     * @throws DatabaseException
     */
    public synchronized ReaderLoginSession getReaderLoginSession(String rdid) throws DatabaseException {
        Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
        int loginFailLimitMinute = NetOfficeConfig.getLoginFailLimitMinute();

        ReaderLoginSession readerLoginSession = null;
        if (readerLoginSessionArray == null) {
            readerLoginSessionArray = new ArrayList();
        }
        ArrayList tmpReaderLoginSessionArray = new ArrayList();
        Iterator adminLoginIter = readerLoginSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            ReaderLoginSession loginSession = (ReaderLoginSession) adminLoginIter
                    .next();
            // Same window rule as getAdminLoginSession, with the match made on getRdid.
            if (DateUtil.getMinuteInRange(loginSession.getLoginTime().getTime(),
                    nowTime.getTime()) < loginFailLimitMinute) {
                //登录时间是有效时间的就保留
                tmpReaderLoginSessionArray.add(loginSession);
            }
            if (loginSession.getRdid().equals(rdid)) {
                //读者证号相同的获得其登录私有属性
                readerLoginSession = loginSession;
            }
        }

        //返回
        readerLoginSessionArray = tmpReaderLoginSessionArray;
        return readerLoginSession;
    }

    /**
     * 添加或更新读者登录信息的私有属性
     * @param readerLoginSession
     * @throws DatabaseException
     */
    public synchronized void putReaderLoginSession(ReaderLoginSession readerLoginSession) throws DatabaseException {
        //是否为空
        if (readerLoginSessionArray == null) {
            readerLoginSessionArray = new ArrayList();
        }
        ArrayList tmpReaderLoginSessionArray = new ArrayList();
        boolean isFind = false;
        Iterator adminLoginIter = readerLoginSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            //遍历读者登录信息
            ReaderLoginSession loginSession = (ReaderLoginSession) adminLoginIter
                    .next();
            // Copies count and time into every entry with the same rdid; with no match the given
            // object is appended.
            if (loginSession.getRdid().equals(readerLoginSession.getRdid())) {
                //读者证号相同，则更新次数和时间
                loginSession.setLoginCount(readerLoginSession.getLoginCount());
                loginSession.setLoginTime(readerLoginSession.getLoginTime());
                isFind = true;
            }
        }

        //如果没找到，则记录到数组中
        if (!isFind) {
            readerLoginSessionArray.add(readerLoginSession);
        }
    }

    /**
     * 按客户端IP获得校验读者证号的会话
     * @param clientIP
     * @return
     * @throws DatabaseException
     */
    public synchronized ReaderLoginSession getCheckRdidSession(String clientIP) throws DatabaseException {
        Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
        int loginFailLimitMinute = NetOfficeConfig.getLoginFailLimitMinute();

        ReaderLoginSession readerLoginSession = null;
        if (checkRdidSessionArray == null) {
            checkRdidSessionArray = new ArrayList();
        }
        ArrayList tmpReaderLoginSessionArray = new ArrayList();

        Iterator adminLoginIter = checkRdidSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            ReaderLoginSession loginSession = (ReaderLoginSession) adminLoginIter
                    .next();
            if (DateUtil.getMinuteInRange(loginSession.getLoginTime().getTime(),
                    nowTime.getTime()) < loginFailLimitMinute) {
                tmpReaderLoginSessionArray.add(loginSession);
            }
            // The stored rdid value is compared with the client IP, so a session is found here
            // only if it was put with that IP in its rdid.
            if (loginSession.getRdid().equals(clientIP)) {
                readerLoginSession = loginSession;
            }
        }
        checkRdidSessionArray = tmpReaderLoginSessionArray;
        return readerLoginSession;
    }

    /**
     * 添加或更新校验读者证号的会话
     * @param readerLoginSession
     * @throws DatabaseException
     */
    public synchronized void putCheckRdidSession(ReaderLoginSession readerLoginSession) throws DatabaseException {
        if (checkRdidSessionArray == null) {
            checkRdidSessionArray = new ArrayList();
        }
        ArrayList tmpReaderLoginSessionArray = new ArrayList();
        boolean isFind = false;
        Iterator adminLoginIter = checkRdidSessionArray.iterator();
        while (adminLoginIter.hasNext()) {
            ReaderLoginSession loginSession = (ReaderLoginSession) adminLoginIter
                    .next();
            // Same update-or-append rule as putReaderLoginSession, applied to the check list.
            if (loginSession.getRdid().equals(readerLoginSession.getRdid())) {
                loginSession.setLoginCount(readerLoginSession.getLoginCount());
                loginSession.setLoginTime(readerLoginSession.getLoginTime());
                isFind = true;
            }
        }

        if (!isFind) {
            checkRdidSessionArray.add(readerLoginSession);
        }
    }


    /**
     * 得到图像
     * @param imageType int
     * @return ArrayList
     * @throws DatabaseException
     */
    public synchronized ArrayList getBeans(int imageType) throws DatabaseException {
        ensureNewData();

        ArrayList beans = new ArrayList();
        if (beanArray == null || beanArray.size() == 0) {
        }
        return beans;
    }

    /**
     * 根据动作编码来搜索动作配置表中的信息
     * @param libcode
     * @return ActionConfigBean or null
     * @throws DatabaseException
     * @throws ObjectNotFoundException
     */
    public synchronized ActionConfigBean getActionConfigBean(String libcode) throws DatabaseException,
            ObjectNotFoundException {
        // Linear search that returns the first bean whose libcode equals the argument, or null
        // when none does; with beans coded A, B, B a search for B returns the first B.
        ensureNewData();

        ActionConfigBean actionConfigBean = null;
        Iterator configIter = actionConfigArray.iterator();
        while (configIter.hasNext()) {
            ActionConfigBean configBean = (ActionConfigBean) configIter.next();
            if (configBean.getLibcode().equals(libcode)) {
                //从动作配置表中查找相同值的libcode
                actionConfigBean = configBean;
                break;
            }
        }

        return actionConfigBean;
    }


    /**
     * Reloads both action lists whatever the deployment mode, clearing the dirty flag first; a
     * failure is swallowed without setting the flag again, so the single-level branch of
     * ensureNewData reloads later only if a list is still null.
     */
    public synchronized void reload() throws DatabaseException {
            PLibcodeDAOImplJDBC.setDirty(false);
            try {
                actionConfigArray = (ArrayList) DAOFactory.getPLibcode()
                        .getActionConfigBeans();
                actionLibcodeConfigArray = (ArrayList) DAOFactory
                        .getPLibcode().getActionLibcodeConfigBeans();
            } catch (Exception ex) {
            }
    }
}
