/*
 * Creates one JDBC implementation for each DAO interface when the class is first initialized, and
 * returns those same instances to every caller through static getters. There is no lazy creation
 * or per-call lookup: the static block fills every field in one pass and each getter just returns
 * its field. ConfigCache, for one, reaches the data dictionary and action configuration through
 * getPLibcode().
 */
package com.telrivo.db;

import com.telrivo.db.jdbc.ActionCreditDAOImplJDBC;
import com.telrivo.db.jdbc.ActionEticketDAOImplJDBC;
import com.telrivo.db.jdbc.ActionGroupProjectDAOImplJDBC;
import com.telrivo.db.jdbc.ActionPresentDAOImplJDBC;
import com.telrivo.db.jdbc.ActionPrizeDAOImplJDBC;
import com.telrivo.db.jdbc.ActionRemarkDAOImplJDBC;
import com.telrivo.db.jdbc.ActionScoreApiDAOImplJDBC;
import com.telrivo.db.jdbc.ActionSpecialHistoryDAOImplJDBC;
import com.telrivo.db.jdbc.ActionUserPermissionDAOImplJDBC;
import com.telrivo.db.jdbc.AdminDAOImplJDBC;
import com.telrivo.db.jdbc.AdminGroupDAOImplJDBC;
import com.telrivo.db.jdbc.AdminGroupPermissionDAOImplJDBC;
import com.telrivo.db.jdbc.AdminGroupsDAOImplJDBC;
import com.telrivo.db.jdbc.AdminPermissionDAOImplJDBC;
import com.telrivo.db.jdbc.BibliosDAOImplJDBC;
import com.telrivo.db.jdbc.BookDAOImplJDBC;
import com.telrivo.db.jdbc.DateArrangeDAOImplJDBC;
import com.telrivo.db.jdbc.DepartmentDAOImplJDBC;
import com.telrivo.db.jdbc.IntegralActCategoryDAOImplJDBC;
import com.telrivo.db.jdbc.IntegralActSpecialDAOImplJDBC;
import com.telrivo.db.jdbc.IntegralDAOImplJDBC;
import com.telrivo.db.jdbc.IntegralItemDAOImplJDBC;
import com.telrivo.db.jdbc.IntegralLogDAOImplJDBC;
import com.telrivo.db.jdbc.PIntegralDAOImplJDBC;
import com.telrivo.db.jdbc.PLibcodeDAOImplJDBC;
import com.telrivo.db.jdbc.POperatorDAOImplJDBC;
import com.telrivo.db.jdbc.ParameterDAOImplJDBC;
import com.telrivo.db.jdbc.ReaderActionDAOImplJDBC;
import com.telrivo.db.jdbc.ReaderDAOImplJDBC;
import com.telrivo.db.jdbc.SeachBookDAOImplJDBC;
import com.telrivo.db.jdbc.SmsReaderDAOImplJDBC;
import com.telrivo.db.jdbc.TimeArrangeDAOImplJDBC;
import com.telrivo.db.jdbc.TmpReaderDAOImplJDBC;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAOFactory
 * DAO工厂类
 */
public class DAOFactory {
    private static Log log = LogFactory.getLog(DAOFactory.class);

    /**
     * Each field is assigned exactly once, in the static block below, and none has a setter, so
     * the objects built there are the ones the getters return for the life of the class.
     */
    private static ReaderDAO readerDAO = null;
    private static BookDAO bookDAO = null;
    private static BibliosDAO bibliosDAO = null;
    private static PLibcodeDAO pLibcodeDAO = null;
    private static SmsReaderDAO smsReaderDAO = null;
    /**
     * This field shares its type's name; wherever the name is used as an expression, as in
     * getSearchBookDAO, Java resolves it to this variable rather than to the type.
     */
    private static SearchBookDAO SearchBookDAO = null;
    private static IntegralDAO integralDAO = null;
    private static ReaderActionDAO readerActionDAO = null;
    private static IntegralActSpecialDAO integralActSpecialDAO = null;
    private static POperatorDAO pOperatorDAO = null;
    private static ActionUserPermissionDAO actionUserPermissionDAO = null;
    private static PIntegralDAO pIntegralDAO = null;
    private static IntegralItemDAO integralItemDAO = null;
    private static IntegralActCategoryDAO integralActCategoryDAO = null;
    /**
     * Holds a TimeArrangeDAO under the name TimeSegmentDAO, returned by getTimeSegmentDAO.
     */
    private static TimeArrangeDAO TimeSegmentDAO = null;
    private static DepartmentDAO departmentDAO = null;
    private static IntegralLogDAO integralLogDAO = null;
    private static TmpReaderDAO tmpReaderDAO = null;
    private static ActionRemarkDAO actionRemarkDAO = null;
    private static DateArrangeDAO dateArrangeDAO = null;
    private static ActionEticketDAO actionEticketDAO = null;
    private static AdminDAO adminDAO = null;
    private static AdminPermissionDAO adminPermissionDAO = null;
    private static ActionPresentDAO actionPresentDAO = null;
    private static ActionSpecialHistoryDAO actionSpecialHistoryDAO = null;
    private static ActionCreditDAO actionCreditDAO = null;
    private static ActionPrizeDAO actionPrizeDAO = null;
    private static ParameterDAO parameterDAO = null;
    private static AdminGroupDAO adminGroupDAO = null;
    private static AdminGroupsDAO adminGroupsDAO = null;
    private static AdminGroupPermissionDAO adminGroupPermissionDAO = null;
    private static ActionGroupProjectDAO actionGroupProjectDAO = null;
    private static ActionScoreApiDAO actionScoreApiDAO = null;

    //初始化各DAO实现
    static {
        // Runs once during class initialization, before any getter can return. If a constructor
        // here throws, the access that started initialization fails with
        // ExceptionInInitializerError and later uses of DAOFactory fail with NoClassDefFoundError,
        // so no getter ever returns a partly filled set.
        readerDAO = new ReaderDAOImplJDBC();
        bookDAO = new BookDAOImplJDBC();
        bibliosDAO = new BibliosDAOImplJDBC();
        // The only PLibcodeDAOImplJDBC object made here; ConfigCache reads and sets the dirty flag
        // through static methods on that class, not through this object.
        pLibcodeDAO = new PLibcodeDAOImplJDBC();
        smsReaderDAO = new SmsReaderDAOImplJDBC();
        // SearchBookDAO here names the field, which receives a SeachBookDAOImplJDBC.
        SearchBookDAO = new SeachBookDAOImplJDBC();
        integralDAO = new IntegralDAOImplJDBC();
        readerActionDAO = new ReaderActionDAOImplJDBC();
        integralActSpecialDAO = new IntegralActSpecialDAOImplJDBC();
        pOperatorDAO = new POperatorDAOImplJDBC();
        actionUserPermissionDAO = new ActionUserPermissionDAOImplJDBC();
        pIntegralDAO = new PIntegralDAOImplJDBC();
        integralItemDAO = new IntegralItemDAOImplJDBC();
        integralActCategoryDAO = new IntegralActCategoryDAOImplJDBC();
        // The time-arrangement implementation goes into the field named TimeSegmentDAO.
        TimeSegmentDAO = new TimeArrangeDAOImplJDBC();
        departmentDAO = new DepartmentDAOImplJDBC();
        integralLogDAO = new IntegralLogDAOImplJDBC();
        tmpReaderDAO = new TmpReaderDAOImplJDBC();
        actionRemarkDAO = new ActionRemarkDAOImplJDBC();
        dateArrangeDAO = new DateArrangeDAOImplJDBC();
        actionEticketDAO = new ActionEticketDAOImplJDBC();
        adminDAO = new AdminDAOImplJDBC();
        adminPermissionDAO = new AdminPermissionDAOImplJDBC();
        actionPresentDAO = new ActionPresentDAOImplJDBC();
        actionSpecialHistoryDAO = new ActionSpecialHistoryDAOImplJDBC();
        actionCreditDAO = new ActionCreditDAOImplJDBC();
        actionPrizeDAO = new ActionPrizeDAOImplJDBC();
        parameterDAO = new ParameterDAOImplJDBC();
        adminGroupDAO = new AdminGroupDAOImplJDBC();
        adminGroupsDAO = new AdminGroupsDAOImplJDBC();
        adminGroupPermissionDAO = new AdminGroupPermissionDAOImplJDBC();
        actionGroupProjectDAO = new ActionGroupProjectDAOImplJDBC();
        actionScoreApiDAO = new ActionScoreApiDAOImplJDBC();
    }


    /**
     * 构造函数
     */
    private DAOFactory() {
    }

    /**
     * Returns the ActionGroupProjectDAOImplJDBC object created in the static block, typed as its
     * interface, so callers depend only on ActionGroupProjectDAO.
     */
    public static ActionGroupProjectDAO getActionGroupProjectDAO() {
        return actionGroupProjectDAO;
    }

    public static AdminGroupPermissionDAO getAdminGroupPermissionDAO() {
        return adminGroupPermissionDAO;
    }

    public static AdminGroupsDAO getAdminGroupsDAO() {
        return adminGroupsDAO;
    }

    public static AdminGroupDAO getAdminGroupDAO() {
        return adminGroupDAO;
    }

    /**
     * 获得活动类型表对象
     *
     * @return IntegralActCategoryDAO
     */
    public static IntegralActCategoryDAO getIntegralActCategoryDAO() {
        // Never null once the class has loaded, because the static block assigned it before any
        // getter could run; callers need no null check.
        return integralActCategoryDAO;
    }

    /**
     * 获得积分细项表对象
     *
     * @return IntegralItemDAO
     */
    public static IntegralItemDAO getIntegralItemDAO() {
        return integralItemDAO;
    }

    /**
     * 获得工作人员表对象
     *
     * @return POperatorDAO
     */
    public static POperatorDAO getPOperatorDAO() {
        return pOperatorDAO;
    }

    /**
     * 获得读者表对象
     *
     * @return ReaderDAO
     */
    public static ReaderDAO getReaderDAO() {
        // Returns the same ReaderDAOImplJDBC object on every call; no new instance is made per
        // request.
        return readerDAO;
    }

    /**
     * 获得书目信息表
     *
     * @return BibliosDAO
     */
    public static BibliosDAO getBibliosDAO() {
        return bibliosDAO;
    }

    /**
     * 获得藏书信息表
     *
     * @return BookDAO
     */
    public static BookDAO getBookDAO() {
        return bookDAO;
    }

    /**
     * 获得数据字典表
     *
     * @return PLibcodeDAO
     */
    public static PLibcodeDAO getPLibcode() {

        // Named without the DAO suffix the other getters use; ConfigCache calls it for
        // getActionConfigBeans, getActionLibcodeConfigBeans and getBeans.
        return pLibcodeDAO;
    }

    /**
     * 获得短信息表
     *
     * @return SmsReaderDAO
     */
    public static SmsReaderDAO getSmsReaderDAO() {
        return smsReaderDAO;
    }

    /**
     * 获得检索图书信息
     *
     * @return SearchBookDAO
     */
    public static SearchBookDAO getSearchBookDAO() {
        // The return names the field SearchBookDAO; if the field were renamed without changing
        // this line, the name would refer to the type and the line would not compile.
        return SearchBookDAO;
    }

    /**
     * 获得积分表对象
     *
     * @return IntegralDAO
     */
    public static IntegralDAO getIntegralDAO() {
        return integralDAO;
    }

    /**
     * 获得读者动作表对象
     *
     * @return ReaderActionDAO
     */
    public static ReaderActionDAO getReaderActionDAO() {
        return readerActionDAO;
    }

    /**
     * 获得活动特殊表对象
     *
     * @return IntegralActSpecialDAO
     */
    public static IntegralActSpecialDAO getIntegralActSpecialDAO() {
        return integralActSpecialDAO;
    }

    /**
     * 获得动作用户权限表对象
     *
     * @return ActionUserPermissionDAO
     */
    public static ActionUserPermissionDAO getActionUserPermissionDAO() {
        return actionUserPermissionDAO;
    }

    /**
     * 获得积分配置表对象
     *
     * @return PIntegralDAO
     */
    public static PIntegralDAO getPIntegralDAO() {
        return pIntegralDAO;
    }

    /**
     * 获得时间段表对象
     *
     * @return TimeSegmentDAO
     */
    public static TimeArrangeDAO getTimeSegmentDAO() {
        // Returns the TimeArrangeDAO held in the field TimeSegmentDAO, so the method name and the
        // return type differ.
        return TimeSegmentDAO;
    }

    /**
     * 部门表对象
     *
     * @return departmentDAO
     */
    public static DepartmentDAO getDepartmentDAO() {
        return departmentDAO;
    }

    /**
     * 获得特殊事件历史记录表对象
     *
     * @return ActionSpecialHistoryDAO
     */
    public static ActionSpecialHistoryDAO getActionSpecialHistoryDAO() {
        return actionSpecialHistoryDAO;
    }

    /**
     * 获得积分操作日志表
     *
     * @return integralLogDAO
     */
    public static IntegralLogDAO getIntegralLogDAO() {
        return integralLogDAO;
    }

    /**
     * 获的临时读者表
     *
     * @return tmpReaderDAO 实例化对象
     */
    public static TmpReaderDAO getTmpReaderDAO() {
        // Like every getter here, this only reads a static field, so calling it has no side
        // effects and needs no lock.
        return tmpReaderDAO;
    }

    /**
     * 获得动作批注表
     *
     * @return actionRemarkDAO 实例化对象
     */
    public static ActionRemarkDAO getActionRemarkDAO() {
        return actionRemarkDAO;
    }

    /**
     * 获取日期安排表
     *
     * @return dateArrangeDAO 实例化对象
     */
    public static DateArrangeDAO getDateArrangeDAO() {
        return dateArrangeDAO;
    }

    /**
     * 获得电子票表对象
     */
    public static ActionEticketDAO getActionEticketDAO() {
        return actionEticketDAO;
    }

    /**
     * 获得管理员表对象
     *
     * @return AdminDAO
     */
    public static AdminDAO getAdminDAO() {
        // The admin DAO is created in the same static pass as the group and permission DAOs
        // returned by the getters near the top of the class.
        return adminDAO;
    }

    /**
     * 获得管理员权限表对象
     *
     * @return AdminPermissionDAO
     */
    public static AdminPermissionDAO getAdminPermissionDAO() {
        return adminPermissionDAO;
    }

    /**
     * 获得赠予表对象
     *
     * @return ActionPresentDAO
     */
    public static ActionPresentDAO getActionPresentDAO() {
        return actionPresentDAO;
    }

    /**
     * 获得动作积分记录
     *
     * @return ActionCreditDAO
     */
    public static ActionCreditDAO getActionCreditDAO() {
        return actionCreditDAO;
    }

    /**
     * 获得奖品表记录
     *
     * @return ActionPrizeDAO
     */
    public static ActionPrizeDAO getActionPrizeDAO() {
        return actionPrizeDAO;
    }

    /**
     * Returns the shared ParameterDAOImplJDBC instance typed as ParameterDAO, so callers see only
     * the interface.
     */
    public static ParameterDAO getParameterDAO() {
        return parameterDAO;
    }

    /**
     * Returns the ActionScoreApiDAOImplJDBC object assigned last in the static block.
     */
    public static ActionScoreApiDAO getActionScoreApiDAO() {
        return actionScoreApiDAO;
    }


}
