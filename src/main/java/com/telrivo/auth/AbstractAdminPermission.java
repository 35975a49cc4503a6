/*
 * Holds an administrator's permission state as one boolean flag per operation and gives two ways
 * to test each flag: a can method that returns it and an ensure method that throws
 * AuthenticationException when it is false. Every flag starts false and nothing in this class sets
 * one to true, so a subclass or other code in this package must assign the protected fields before
 * any check can pass. Callers put an ensure call at the start of a guarded operation, so a missing
 * flag aborts it before any work is done. A static lookup turns numeric permission codes into
 * display labels, separately from the flags.
 */
package com.telrivo.auth;

import com.telrivo.exception.BadInputException;

/**
 * Abstract so it cannot be created directly; only a subclass instance carries a filled-in set of
 * flags, and the flags are per instance.
 */
public abstract class AbstractAdminPermission implements AdminPermission {
    /**
     * Holds a single code, 100, which getDescription labels as the system administrator
     * (superuser) entry.
     */
    public static final int[] globalCombinedPermissionArray = {100};
    /**
     * Empty, so any loop over it runs zero times.
     */
    public static final int[] globalIndividualPermissionArray = {};
	
	/**
	 * Whether the holder has been identified at all; ensureIsAuthenticated throws with numeric
	 * code 0 while this is false.
	 */
	protected boolean authenticated = false;
	
	/**
	 * Checked by ensureIsActivated, which fails with code 6; it is tested separately from
	 * authenticated, so one can be true while the other is false.
	 */
	protected boolean activated = false;
	
	/**
	 * Checked by ensureCanLogin, which fails with code 5.
	 */
	protected boolean login = false;
	
	/**
	 * Superuser flag; it is independent of every other flag here, so setting it true does not make
	 * any other can method return true.
	 */
	protected boolean adminSystem = false;
	
    /**
     * These four flags guard listing, adding, updating and deleting the integral parameter
     * settings; each is tested by its own can and ensure pair, with no implied order between them.
     */
    protected boolean integralList = false;
	
    protected boolean integralAdd = false;
	
    protected boolean integralUpdate = false;
	
    protected boolean integralDelete = false;
	
    /**
     * Flags for the integral items, each checked on its own, so list access grants nothing for
     * add, update or delete.
     */
    protected boolean integralItemsList = false;
	
    protected boolean integralItemsAdd = false;
	
    protected boolean integralItemsUpdate = false;
	
    protected boolean integralItemsDelete = false;
	
    /**
     * Flags for activity categories, checked by the canActCategory and ensureCanActCategory
     * methods.
     */
    protected boolean actCategoryList = false;
	
    protected boolean actCategoryAdd = false;
	
    protected boolean actCategoryUpdate = false;
	
    protected boolean actCategoryDelete = false;
	
    /**
     * Flags for special activities; actSpecialUpdate and actSpecialAllUpdate are separate flags,
     * so holding one does not pass the other's check.
     */
    protected boolean actSpecialList = false;
	
    protected boolean actSpecialAdd = false;
	
    protected boolean actSpecialUpdate = false;
	
    protected boolean actSpecialAllUpdate = false;
	
    protected boolean actSpecialDelete = false;
	
    /**
     * Flags for confirming sign-ups, attendance sign-in and grade management of activities.
     */
    protected boolean enterforValidate = false;
	
    protected boolean actRegister = false;
	
    protected boolean gradeManagement = false;
	
    /**
     * Flags for score rankings, score queries and the Excel export of reader scores.
     */
    protected boolean readerScoresList = false;
	
    protected boolean readerAddScoresList = false;
	
    protected boolean readerList = false;
	
    protected boolean readerExp = false;
	
    /**
     * Four department flags in the same list, add, update, delete pattern as the other groups.
     */
    protected boolean departmentList = false;
	
    protected boolean departmentAdd = false;
	
    protected boolean departmentUpdate = false;
	
    protected boolean departmentDelete = false;
	
    /**
     * Five e-ticket flags; sending is its own flag, separate from creating or updating a ticket.
     */
    protected boolean eticketList = false;
	
    protected boolean eticketAdd = false;
	
    protected boolean eticketUpdate = false;
	
    protected boolean eticketDelete = false;
	
    protected boolean eticketSend = false;
	
    /**
     * Flags for listing and deleting activity SMS records; bulk sending is governed by sendSms
     * further down.
     */
    protected boolean sendSmsList = false;
	
    protected boolean sendSmsDelete = false;
	
    /**
     * Flags for registered readers awaiting review: query, audit and delete.
     */
    protected boolean tmpReaderList = false;
	
    protected boolean tmpReaderAuditing = false;
	
    protected boolean tmpReaderDelete = false;
	
    /**
     * Flags for querying frozen readers and lifting a freeze; the field names are used as they
     * stand.
     */
    protected boolean readerFreeszeList = false;
	
    protected boolean readerFreeszeCancel = false;
	
    /**
     * Flags for activity schedule arrangements.
     */
    protected boolean dateArrangeList = false;
	
    protected boolean dateArrangeAdd = false;
	
    protected boolean dateArrangeUpdate = false;
	
    protected boolean dateArrangeDelete = false;
	
    /**
     * Flags for rank titles, permission management, integral logs and comment moderation.
     */
    protected boolean integralRank = false;
	
    protected boolean permissionList = false;
	
    protected boolean integralLogList = false;
	
    protected boolean integralLogManage = false;
	
    protected boolean actionCommentManage = false;
	
    /**
     * Flags for gift records and, from exPresentList on, for gift exchange records, including a
     * separate flag for handing a gift over.
     */
    protected boolean presentList = false;
	
    protected boolean presentAdd = false;
	
    protected boolean presentUpdate = false;
	
    protected boolean presentDelete = false;
	
    protected boolean exPresentList = false;
	
    protected boolean exPresentAdd = false;
	
    protected boolean exPresentReceive = false;
	
    protected boolean exPresentDelete = false;
	
    /**
     * Flags for bulk SMS, system messages, supplementary attendance points, report statistics,
     * look-back management and attendance batch jobs.
     */
    protected boolean sendSms = false;
	
    protected boolean messageManage = false;
	
    protected boolean actScoreSupply = false;
	
    protected boolean actReportStat = false;
	
    protected boolean lookBackManage = false;
	
    protected boolean attendanceBatch = false;
	
    /**
     * Flags for batch-deleting sign-up records, raising activity quotas, prize draws and book
     * review pictures.
     */
    protected boolean enterForBatchDelete = false;
	
    protected boolean enterForAddNum = false;
	
    protected boolean drawPrize = false;
	
    protected boolean bookReviewPicture = false;
	
    /**
     * Flags for readers bound through WeChat and for the bad attendance, bad credit and blacklist
     * records.
     */
    protected boolean listWeixinReader = false;
	
    protected boolean listBadAttendance = false;
	
    protected boolean badAttendanceDelete = false;
	
    protected boolean listBadCredit = false;
	
    protected boolean badCreditDelete = false;
	
    protected boolean listBlacklist = false;
	
    protected boolean blacklistDelete = false;
	
    /**
     * Flags for reader history, reader statistics and editing the bad credit and blacklist rules;
     * the two rule flags have no can or ensure method in this class.
     */
    protected boolean listReaderTiming = false;
	
    protected boolean listReaderStat = false;
	
    protected boolean editBadCreditRule = false;
	
    protected boolean editBlacklistRule = false;
	
    /**
     * Flags for activity statistics, attachments, the system log and front-end visit and login
     * logs.
     */
    protected boolean listActionStat = false;
	
    protected boolean actionStat = false;
	
    protected boolean listAttachment = false;
	
    protected boolean listSystemLog = false;
	
    protected boolean visitLogSearch = false;
	
    protected boolean loginSearch = false;
	
    protected boolean visitListSearch = false;
	
    protected boolean visitListStat = false;
	
    /**
     * Flags for sign-in messages and pinning an activity to the top of the ordering.
     */
    protected boolean listSignMessage = false;
	
    protected boolean showTop = false;
    
    /**
     * Leaves every flag at its false default; the protected access means only subclasses and
     * classes in this package can call it.
     */
    protected AbstractAdminPermission() {}
	
	/**
	 * Looks up a display label for a numeric permission code; it reads no instance state, so the
	 * answer is the same for every holder.
	 */
	public static String getDescription(int permission) throws BadInputException {
		// Stays as the result for any code the switch does not match, for example 155, 171 or 300.
		String desc = "";
        // The codes are not contiguous: they run from 100 to 154 with 101 and 102 absent, then 161
        // to 164, a few in the 170s, 201 to 203, and 317.
        switch(permission) {
            // The one code also listed in globalCombinedPermissionArray.
            case 100: desc = "系统管理员（超级用户）"; break;
            case 103: desc = "显示积分参数配置"; break;
            case 104: desc = "添加积分参数配置"; break;
            case 105: desc = "修改积分参数配置"; break;
            case 106: desc = "删除积分参数配置"; break;
            case 107: desc = "显示积分项目"; break;
            case 108: desc = "添加积分项目"; break;
            case 109: desc = "修改积分项目"; break;
            case 110: desc = "删除积分项目"; break;
            case 111: desc = "显示积分栏目分类"; break;
            case 112: desc = "添加积分栏目分类"; break;
            case 113: desc = "修改积分栏目分类"; break;
            case 114: desc = "删除积分栏目分类"; break;
            case 115: desc = "显示专题活动信息"; break;
            case 116: desc = "添加专题活动信息"; break;
            case 117: desc = "修改专题活动信息"; break;
            case 118: desc = "删除专题活动信息"; break;
            case 119: desc = "活动报名确认"; break;
            case 120: desc = "活动签到"; break;
            case 121: desc = "活动成绩管理"; break;
            case 122: desc = "读者积分排行榜"; break;
            case 123: desc = "读者积分增加排行榜"; break;
            case 124: desc = "读者积分查询"; break;
            case 125: desc = "读者积分导出EXCEL"; break;
            case 126: desc = "显示部门名称"; break;
            case 127: desc = "添加部门名称"; break;
            case 128: desc = "修改部门名称"; break;
            case 129: desc = "删除部门名称"; break;
            case 130: desc = "显示电子票列表"; break;
            case 131: desc = "产成电子票"; break;
            case 132: desc = "修改电子票"; break;
            case 133: desc = "删除电子票"; break;
            case 134: desc = "发送电子票"; break;
            case 135: desc = "显示活动短信列表"; break;
            case 136: desc = "删除活动短信"; break;
            case 137: desc = "注册读者查询"; break;
            case 138: desc = "注册读者审核"; break;
            case 139: desc = "注册读者删除"; break;
            case 140: desc = "读者冻结查询"; break;
            case 141: desc = "读者解冻"; break;
            case 142: desc = "显示活动时间安排"; break;
            case 143: desc = "添加活动时间安排"; break;
            case 144: desc = "修改活动时间安排"; break;
            case 145: desc = "删除活动时间安排"; break;
            case 146: desc = "积分头衔管理"; break;
            case 147: desc = "权限管理"; break;
            case 148: desc = "读者积分日志查询"; break;
            case 149: desc = "读者积分管理"; break;
            case 150: desc = "活动评论管理"; break;
            case 151: desc = "显示礼品信息"; break;
            case 152: desc = "添加礼品信息"; break;
            case 153: desc = "修改礼品信息"; break;
            case 154: desc = "删除礼品信息"; break;
            // The gift exchange codes start at 161, so 155 through 160 have no label.
            case 161: desc = "显示礼品兑换信息"; break;
            case 162: desc = "登记礼品兑换信息"; break;
            case 163: desc = "领取礼品"; break;
            case 164: desc = "删除礼品兑换信息"; break;
            // 171 and 175 are skipped, so those codes yield the default.
            case 170: desc = "群发手机短信"; break;
            case 172: desc = "系统消息管理"; break;
            case 173: desc = "考勤补充加分"; break;
            case 174: desc = "活动总体概况统计"; break;
            case 176: desc = "活动回顾管理"; break;
            case 177: desc = "考勤批处理"; break;
            // These three codes line up with the flags for updating all activities, batch-deleting
            // sign-ups and adding quota.
            case 201: desc = "修改所有活动信息"; break;
            case 202: desc = "批删除报名记录"; break;
            case 203: desc = "增加活动名额"; break;
            // Code 317 labels pinning activities to the top, matching the showTop flag and its
            // message.
            case 317: desc = "活动排序置顶"; break;
        }
		// No default branch exists, so an unknown code reaches this line with the value set at the
		// start rather than raising an error.
		return desc;
	}
    
	/**
	 * Plain getter, so callers can branch on it instead of catching the exception that
	 * ensureIsAuthenticated throws.
	 */
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	/**
	 * Meant to run before the other ensure calls in a request; none of them checks authentication
	 * itself.
	 */
	public void ensureIsAuthenticated() throws AuthenticationException {
		if(! authenticated) {
			// Passes numeric code 0 rather than a message, unlike the permission checks further
			// down that pass text.
			throw new AuthenticationException(0);
		}
	}
	
	public boolean isActivated() {
		return activated;
	}
	
	/**
	 * Throws with code 6 when the flag is false; it does not look at authenticated.
	 */
	public void ensureIsActivated() throws AuthenticationException {
		if (! activated) {
            throw new AuthenticationException(6);
		}
	}
	
	public boolean canLogin() {
		return login;
	}
	
	/**
	 * Throws with code 5 when login is false, independent of the authenticated and activated
	 * flags.
	 */
	public void ensureCanLogin() throws AuthenticationException {
		if (! login) {
            throw new AuthenticationException(5);
		}
	}
	
	public boolean canAdminSystem() {
		return adminSystem;
	}
	
	/**
	 * Throws with a fixed Chinese message; it does not check any of the narrower flags.
	 */
	public void ensureCanAdminSystem() throws AuthenticationException {
		if (! adminSystem) {
			throw new AuthenticationException("你没有系统管理员权限！");
		}
	}
	
    public boolean canIntegralList() {
		return integralList;
	}
	
    /**
     * Every ensure method from here on follows this shape: test one flag and, if false, throw
     * AuthenticationException with a message naming the missing right, otherwise return normally
     * with no side effect.
     */
    public void ensureCanIntegralList() throws AuthenticationException {
		if (! integralList) {
			throw new AuthenticationException("你没有显示分馆积分参数的权限！");
		}
	}
	
    public boolean canIntegralAdd() {
		return integralAdd;
	}
	
    public void ensureCanIntegralAdd() throws AuthenticationException {
		if (! integralAdd) {
			throw new AuthenticationException("你没有添加分馆积分参数的权限！");
		}
	}
	
    public boolean canIntegralUpdate() {
		return integralUpdate;
	}
	
    public void ensureCanIntegralUpdate() throws AuthenticationException {
		if (! integralUpdate) {
			throw new AuthenticationException("你没有修改分馆积分参数的权限！");
		}
	}
	
    public boolean canIntegralDelete() {
		return integralDelete;
	}
	
    /**
     * Deletion is gated only by its own flag, so holding list or update rights for integral
     * parameters does not allow this.
     */
    public void ensureCanIntegralDelete() throws AuthenticationException {
		if (! integralDelete) {
			throw new AuthenticationException("你没有删除分馆积分参数的权限！");
		}
	}
	
    public boolean canIntegralItemsList() {
		return integralItemsList;
	}
	
    public void ensureCanIntegralItemsList() throws AuthenticationException {
		if (! integralItemsList) {
			throw new AuthenticationException("你没有显示积分项目的权限！");
		}
	}
	
    public boolean canIntegralItemsAdd() {
		return integralItemsAdd;
	}
	
    public void ensureCanIntegralItemsAdd() throws AuthenticationException {
		if (! integralItemsAdd) {
			throw new AuthenticationException("你没有添加积分项目的权限！");
		}
	}
	
    public boolean canIntegralItemsUpdate() {
		return integralItemsUpdate;
	}
	
    public void ensureCanIntegralItemsUpdate() throws AuthenticationException {
		if (! integralItemsUpdate) {
			throw new AuthenticationException("你没有修改积分项目的权限！");
		}
	}
	
    public boolean canIntegralItemsDelete() {
		return integralItemsDelete;
	}
	
    /**
     * Example: with integralItemsUpdate true and integralItemsDelete false, canIntegralItemsUpdate
     * returns true while this call throws.
     */
    public void ensureCanIntegralItemsDelete() throws AuthenticationException {
		if (! integralItemsDelete) {
			throw new AuthenticationException("你没有删除积分项目的权限！");
		}
	}
	
    public boolean canActCategoryList() {
		return actCategoryList;
	}
	
    public void ensureCanActCategoryList() throws AuthenticationException {
		if (! actCategoryList) {
			throw new AuthenticationException("你没有显示积分栏目分类的权限！");
		}
	}
	
    public boolean canActCategoryAdd() {
		return actCategoryAdd;
	}
	
    public void ensureCanActCategoryAdd() throws AuthenticationException {
		if (! actCategoryAdd) {
			throw new AuthenticationException("你没有添加积分栏目分类的权限！");
		}
	}
	
    public boolean canActCategoryUpdate() {
		return actCategoryUpdate;
	}
	
    public void ensureCanActCategoryUpdate() throws AuthenticationException {
		if (! actCategoryUpdate) {
			throw new AuthenticationException("你没有修改积分栏目分类的权限！");
		}
	}
	
    public boolean canActCategoryDelete() {
		return actCategoryDelete;
	}
	
    public void ensureCanActCategoryDelete() throws AuthenticationException {
		if (! actCategoryDelete) {
			throw new AuthenticationException("你没有删除积分栏目分类的权限！");
		}
	}
	
    public boolean canActSpecialList() {
		return actSpecialList;
	}
	
    public void ensureCanActSpecialList() throws AuthenticationException {
		if (! actSpecialList) {
			throw new AuthenticationException("你没有显示专题活动信息的权限！");
		}
	}
	
    public boolean canActSpecialAdd() {
		return actSpecialAdd;
	}
	
    public void ensureCanActSpecialAdd() throws AuthenticationException {
		if (! actSpecialAdd) {
			throw new AuthenticationException("你没有添加专题活动信息的权限！");
		}
	}
	
    public boolean canActSpecialUpdate() {
		return actSpecialUpdate;
	}
	
    /**
     * The message here names activity information in general, and the check reads only
     * actSpecialUpdate, not actSpecialAllUpdate.
     */
    public void ensureCanActSpecialUpdate() throws AuthenticationException {
		if (! actSpecialUpdate) {
			throw new AuthenticationException("你没有修改活动信息的权限！");
		}
	}
	
    public boolean canActSpecialAllUpdate() {
		return actSpecialAllUpdate;
	}
	
    /**
     * A holder with only actSpecialUpdate fails this check, and one with only actSpecialAllUpdate
     * fails ensureCanActSpecialUpdate.
     */
    public void ensureCanActSpecialAllUpdate() throws AuthenticationException {
		if (! actSpecialAllUpdate) {
			throw new AuthenticationException("你没有修改所有活动信息的权限！");
		}
	}
	
    public boolean canActSpecialDelete() {
		return actSpecialDelete;
	}
	
    public void ensureCanActSpecialDelete() throws AuthenticationException {
		if (! actSpecialDelete) {
			throw new AuthenticationException("你没有删除专题活动信息的权限！");
		}
	}
	
    public boolean canEnterforValidate() {
		return enterforValidate;
	}
	
    public void ensureCanEnterforValidate() throws AuthenticationException {
		if (! enterforValidate) {
			throw new AuthenticationException("你没有活动报名确认的权限！");
		}
	}
	
    public boolean canActRegister() {
		return actRegister;
	}
	
    public void ensureCanActRegister() throws AuthenticationException {
		if (! actRegister) {
			throw new AuthenticationException("你没有活动签到的权限！");
		}
	}
	
    public boolean canGradeManagement() {
		return gradeManagement;
	}
	
    public void ensureCanGradeManagement() throws AuthenticationException {
		if (! gradeManagement) {
			throw new AuthenticationException("你没有活动成绩管理的权限！");
		}
	}
	
    public boolean canReaderScoresList() {
		return readerScoresList;
	}
	
    public void ensureCanReaderScoresList() throws AuthenticationException {
		if (! readerScoresList) {
			throw new AuthenticationException("你没有读者积分排行榜的权限！");
		}
	}
	
    public boolean canReaderAddScoresList() {
		return readerAddScoresList;
	}
	
    public void ensureCanReaderAddScoresList() throws AuthenticationException {
		if (! readerAddScoresList) {
			throw new AuthenticationException("你没有读者积分增加排行榜的权限！");
		}
	}
	
    public boolean canReaderList() {
		return readerList;
	}
	
    /**
     * Guards the reader score query; the message text names that query rather than a general
     * reader list.
     */
    public void ensureCanReaderList() throws AuthenticationException {
		if (! readerList) {
			throw new AuthenticationException("你没有读者积分查询的权限！");
		}
	}
	
    public boolean canReaderExp() {
		return readerExp;
	}
	
    public void ensureCanReaderExp() throws AuthenticationException {
		if (! readerExp) {
			throw new AuthenticationException("你没有读者积分导出EXCEL的权限！");
		}
	}
	
    public boolean canDepartmentList() {
		return departmentList;
	}
	
    public void ensureCanDepartmentList() throws AuthenticationException {
		if (! departmentList) {
			throw new AuthenticationException("你没有显示部门名称的权限！");
		}
	}
	
    public boolean canDepartmentAdd() {
		return departmentAdd;
	}
	
    public void ensureCanDepartmentAdd() throws AuthenticationException {
		if (! departmentAdd) {
			throw new AuthenticationException("你没有添加部门名称的权限！");
		}
	}
	
    public boolean canDepartmentUpdate() {
		return departmentUpdate;
	}
	
    public void ensureCanDepartmentUpdate() throws AuthenticationException {
		if (! departmentUpdate) {
			throw new AuthenticationException("你没有修改部门名称的权限！");
		}
	}
	
    public boolean canDepartmentDelete() {
		return departmentDelete;
	}
	
    public void ensureCanDepartmentDelete() throws AuthenticationException {
		if (! departmentDelete) {
			throw new AuthenticationException("你没有删除部门名称的权限！");
		}
	}
	
    public boolean canEticketList() {
		return eticketList;
	}
	
    public void ensureCanEticketList() throws AuthenticationException {
		if (! eticketList) {
			throw new AuthenticationException("你没有显示电子票列表的权限！");
		}
	}
	
    public boolean canEticketAdd() {
		return eticketAdd;
	}
	
    /**
     * The message speaks of generating e-tickets for the eticketAdd flag.
     */
    public void ensureCanEticketAdd() throws AuthenticationException {
		if (! eticketAdd) {
			throw new AuthenticationException("你没有生成电子票的权限！");
		}
	}
	
    public boolean canEticketUpdate() {
		return eticketUpdate;
	}
	
    public void ensureCanEticketUpdate() throws AuthenticationException {
		if (! eticketUpdate) {
			throw new AuthenticationException("你没有修改电子票的权限！");
		}
	}
	
    public boolean canEticketDelete() {
		return eticketDelete;
	}
	
    public void ensureCanEticketDelete() throws AuthenticationException {
		if (! eticketDelete) {
			throw new AuthenticationException("你没有删除电子票的权限！");
		}
	}
	
    public boolean canEticketSend() {
		return eticketSend;
	}
	
    public void ensureCanEticketSend() throws AuthenticationException {
		if (! eticketSend) {
			throw new AuthenticationException("你没有发送电子票的权限！");
		}
	}
	
    public boolean canSendSmsList() {
		return sendSmsList;
	}
	
    /**
     * Covers only the activity SMS list; sending bulk SMS is checked by ensureCanSendSms.
     */
    public void ensureCanSendSmsList() throws AuthenticationException {
		if (! sendSmsList) {
			throw new AuthenticationException("你没有显示活动短信列表的权限！");
		}
	}
	
    public boolean canSendSmsDelete() {
		return sendSmsDelete;
	}
	
    public void ensureCanSendSmsDelete() throws AuthenticationException {
		if (! sendSmsDelete) {
			throw new AuthenticationException("你没有删除活动短信的权限！");
		}
	}
	
    public boolean canTmpReaderList() {
		return tmpReaderList;
	}
	
    public void ensureCanTmpReaderList() throws AuthenticationException {
		if (! tmpReaderList) {
			throw new AuthenticationException("你没有注册读者查询的权限！");
		}
	}
	
    public boolean canTmpReaderAuditing() {
		return tmpReaderAuditing;
	}
	
    /**
     * Audit and delete of registered readers are separate flags, so approving a reader does not
     * grant removing one.
     */
    public void ensureCanTmpReaderAuditing() throws AuthenticationException {
		if (! tmpReaderAuditing) {
			throw new AuthenticationException("你没有注册读者审核的权限！");
		}
	}
	
    public boolean canTmpReaderDelete() {
		return tmpReaderDelete;
	}
	
    public void ensureCanTmpReaderDelete() throws AuthenticationException {
		if (! tmpReaderDelete) {
			throw new AuthenticationException("你没有注册读者删除的权限！");
		}
	}
	
    public boolean canReaderFreeszeList() {
		return readerFreeszeList;
	}
	
    public void ensureCanReaderFreeszeList() throws AuthenticationException {
		if (! readerFreeszeList) {
			throw new AuthenticationException("你没有读者冻结查询的权限！");
		}
	}
	
    public boolean canReaderFreeszeCancel() {
		return readerFreeszeCancel;
	}
	
    /**
     * Lifting a freeze needs readerFreeszeCancel even when the frozen list can be viewed.
     */
    public void ensureCanReaderFreeszeCancel() throws AuthenticationException {
		if (! readerFreeszeCancel) {
			throw new AuthenticationException("你没有读者解冻的权限！");
		}
	}
	
    public boolean canDateArrangeList() {
		return dateArrangeList;
	}
	
    public void ensureCanDateArrangeList() throws AuthenticationException {
		if (! dateArrangeList) {
			throw new AuthenticationException("你没有显示活动时间安排的权限！");
		}
	}
	
    public boolean canDateArrangeAdd() {
		return dateArrangeAdd;
	}
	
    public void ensureCanDateArrangeAdd() throws AuthenticationException {
		if (! dateArrangeAdd) {
			throw new AuthenticationException("你没有添加活动时间安排的权限！");
		}
	}
	
    public boolean canDateArrangeUpdate() {
		return dateArrangeUpdate;
	}
	
    public void ensureCanDateArrangeUpdate() throws AuthenticationException {
		if (! dateArrangeUpdate) {
			throw new AuthenticationException("你没有修改活动时间安排的权限！");
		}
	}
	
    public boolean canDateArrangeDelete() {
		return dateArrangeDelete;
	}
	
    public void ensureCanDateArrangeDelete() throws AuthenticationException {
		if (! dateArrangeDelete) {
			throw new AuthenticationException("你没有删除活动时间安排的权限！");
		}
	}
	
    public boolean canIntegralRank() {
		return integralRank;
	}
	
    public void ensureCanIntegralRank() throws AuthenticationException {
		if (! integralRank) {
			throw new AuthenticationException("你没有积分头衔管理的权限！");
		}
	}
	
    public boolean canPermissionList() {
		return permissionList;
	}
	
    /**
     * Guards permission management itself; adminSystem is not consulted, so a superuser still
     * needs this flag set.
     */
    public void ensureCanPermissionList() throws AuthenticationException {
		if (! permissionList) {
			throw new AuthenticationException("你没有权限管理的权限！");
		}
	}
	
    public boolean canIntegralLogList() {
		return integralLogList;
	}
	
    public void ensureCanIntegralLogList() throws AuthenticationException {
		if (! integralLogList) {
			throw new AuthenticationException("你没有读者积分日志查询的权限！");
		}
	}
	
    public boolean canIntegralLogManage() {
		return integralLogManage;
	}
	
    /**
     * Shares the integral log area with integralLogList but is checked separately from viewing the
     * log.
     */
    public void ensureCanIntegralLogManage() throws AuthenticationException {
		if (! integralLogManage) {
			throw new AuthenticationException("你没有读者积分管理的权限！");
		}
	}
	
    public boolean canActionCommentManage() {
		return actionCommentManage;
	}
	
    public void ensureCanActionCommentManage() throws AuthenticationException {
		if (! actionCommentManage) {
			throw new AuthenticationException("你没有活动评论管理的权限！");
		}
	}
	
    public boolean canPresentList() {
		return presentList;
	}
	
    public void ensureCanPresentList() throws AuthenticationException {
		if (! presentList) {
			throw new AuthenticationException("你没有显示礼品信息的权限！");
		}
	}
	
    public boolean canPresentAdd() {
		return presentAdd;
	}
	
    public void ensureCanPresentAdd() throws AuthenticationException {
		if (! presentAdd) {
			throw new AuthenticationException("你没有添加礼品信息的权限！");
		}
	}
	
    public boolean canPresentUpdate() {
		return presentUpdate;
	}
	
    public void ensureCanPresentUpdate() throws AuthenticationException {
		if (! presentUpdate) {
			throw new AuthenticationException("你没有修改礼品信息的权限！");
		}
	}
	
    public boolean canPresentDelete() {
		return presentDelete;
	}
	
    public void ensureCanPresentDelete() throws AuthenticationException {
		if (! presentDelete) {
			throw new AuthenticationException("你没有删除礼品信息的权限！");
		}
	}
	
    public boolean canExPresentList() {
		return exPresentList;
	}
	
    public void ensureCanExPresentList() throws AuthenticationException {
		if (! exPresentList) {
			throw new AuthenticationException("你没有显示礼品兑换信息的权限！");
		}
	}
	
    public boolean canExPresentAdd() {
		return exPresentAdd;
	}
	
    public void ensureCanExPresentAdd() throws AuthenticationException {
		if (! exPresentAdd) {
			throw new AuthenticationException("你没有添加礼品兑换信息的权限！");
		}
	}
	
    public boolean canExPresentReceive() {
		return exPresentReceive;
	}
	
    /**
     * Handing over a gift is a separate flag from registering the exchange, so the two steps can
     * be granted to different admins.
     */
    public void ensureCanExPresentReceive() throws AuthenticationException {
		if (! exPresentReceive) {
			throw new AuthenticationException("你没有礼品领取的权限！");
		}
	}
	
    public boolean canExPresentDelete() {
		return exPresentDelete;
	}
	
    public void ensureCanExPresentDelete() throws AuthenticationException {
		if (! exPresentDelete) {
			throw new AuthenticationException("你没有删除礼品兑换信息的权限！");
		}
	}
	
    public boolean canSendSms() {
		return sendSms;
	}
	
    public void ensureCanSendSms() throws AuthenticationException {
		if (! sendSms) {
			throw new AuthenticationException("你没有群发手机短信的权限！");
		}
	}
	
    public boolean canMessageManage() {
		return messageManage;
	}
	
    /**
     * The message speaks of bulk system messages while the flag is named messageManage.
     */
    public void ensureCanMessageManage() throws AuthenticationException {
		if (! messageManage) {
			throw new AuthenticationException("你没有群发系统消息的权限！");
		}
	}
	
    public boolean canActScoreSupply() {
		return actScoreSupply;
	}
	
    public void ensureCanActScoreSupply() throws AuthenticationException {
		if (! actScoreSupply) {
			throw new AuthenticationException("你没有考勤补充加分的权限！");
		}
	}
	
    public boolean canActReportStat() {
		return actReportStat;
	}
	
    /**
     * The message refers to statistics on readers taking part in activities.
     */
    public void ensureCanActReportStat() throws AuthenticationException {
		if (! actReportStat) {
			throw new AuthenticationException("你没有参与活动读者情况统计的权限！");
		}
	}
	
    public boolean canLookBackManage() {
		return lookBackManage;
	}
	
    public void ensureCanLookBackManage() throws AuthenticationException {
		if (! lookBackManage) {
			throw new AuthenticationException("你没有活动回顾管理的权限！");
		}
	}
	
    public boolean canAttendanceBatch() {
		return attendanceBatch;
	}
	
    public void ensureCanAttendanceBatch() throws AuthenticationException {
		if (! attendanceBatch) {
			throw new AuthenticationException("你没有考勤批处理的权限！");
		}
	}
	
    public boolean canEnterForBatchDelete() {
		return enterForBatchDelete;
	}
	
    public void ensureCanEnterForBatchDelete() throws AuthenticationException {
		if (! enterForBatchDelete) {
			throw new AuthenticationException("你没有批删除报名记录的权限！");
		}
	}
	
    public boolean canEnterForAddNum() {
		return enterForAddNum;
	}
	
    /**
     * Checked alone; nothing here caps how large a quota increase may be.
     */
    public void ensureCanEnterForAddNum() throws AuthenticationException {
		if (! enterForAddNum) {
			throw new AuthenticationException("你没有增加活动名额的权限！");
		}
	}
	
    public boolean canDrawPrize() {
		return drawPrize;
	}
	
    /**
     * Guards prize-draw management; no code in the getDescription switch corresponds to this flag.
     */
    public void ensureCanDrawPrize() throws AuthenticationException {
		if (! drawPrize) {
			throw new AuthenticationException("你没有活动抽奖管理的权限！");
		}
	}
	
    public boolean canBookReviewPicture() {
		return bookReviewPicture;
	}
	
    public void ensureCanBookReviewPicture() throws AuthenticationException {
		if (! bookReviewPicture) {
			throw new AuthenticationException("你没有书评图片管理的权限！");
		}
	}
	
    public boolean canListWeixinReader() {
		return listWeixinReader;
	}
	
    public void ensureCanListWeixinReader() throws AuthenticationException {
		if (! listWeixinReader) {
			throw new AuthenticationException("你没有微信绑定读者查询的权限！");
		}
	}
	
    public boolean canListBadAttendance() {
		return listBadAttendance;
	}
	
    public void ensureCanListBadAttendance() throws AuthenticationException {
		if (! listBadAttendance) {
			throw new AuthenticationException("你没有不良考勤查询的权限！");
		}
	}
	
    public boolean canBadAttendanceDelete() {
		return badAttendanceDelete;
	}
	
    /**
     * Viewing bad attendance and deleting it are checked separately; the same split holds for bad
     * credit and blacklist records below.
     */
    public void ensureCanBadAttendanceDelete() throws AuthenticationException {
		if (! badAttendanceDelete) {
			throw new AuthenticationException("你没有不良考勤删除的权限！");
		}
	}
	
    public boolean canListBadCredit() {
		return listBadCredit;
	}
	
    public void ensureCanListBadCredit() throws AuthenticationException {
		if (! listBadCredit) {
			throw new AuthenticationException("你没有不良信用查询的权限！");
		}
	}
	
    public boolean canBadCreditDelete() {
		return badCreditDelete;
	}
	
    public void ensureCanBadCreditDelete() throws AuthenticationException {
		if (! badCreditDelete) {
			throw new AuthenticationException("你没有不良信用删除的权限！");
		}
	}
	
    public boolean canListBlacklist() {
		return listBlacklist;
	}
	
    public void ensureCanListBlacklist() throws AuthenticationException {
		if (! listBlacklist) {
			throw new AuthenticationException("你没有黑名单记录查询的权限！");
		}
	}
	
    public boolean canBlacklistDelete() {
		return blacklistDelete;
	}
	
    /**
     * The flag is named for deletion, but the message describes blacklist record management in
     * general.
     */
    public void ensureCanBlacklistDelete() throws AuthenticationException {
		if (! blacklistDelete) {
			throw new AuthenticationException("你没有黑名单记录管理的权限！");
		}
	}
	
    public boolean canListReaderTiming() {
		return listReaderTiming;
	}
	
    public void ensureCanListReaderTiming() throws AuthenticationException {
		if (! listReaderTiming) {
			throw new AuthenticationException("你没有活动读者历史查询的权限！");
		}
	}
	
    public boolean canListReaderStat() {
		return listReaderStat;
	}
	
    public void ensureCanListReaderStat() throws AuthenticationException {
		if (! listReaderStat) {
			throw new AuthenticationException("你没有活动读者详情统计的权限！");
		}
	}
	
    public boolean canListActionStat() {
		return listActionStat;
	}
	
    public void ensureCanListActionStat() throws AuthenticationException {
		if (! listActionStat) {
			throw new AuthenticationException("你没有活动详情统计的权限！");
		}
	}
	
    public boolean canActionStat() {
		return actionStat;
	}
	
    /**
     * actionStat and listActionStat are separate flags, one for the overall activity summary and
     * one for activity detail statistics.
     */
    public void ensureCanActionStat() throws AuthenticationException {
		if (! actionStat) {
			throw new AuthenticationException("你没有活动总体概况统计的权限！");
		}
	}
	
    public boolean canListAttachment() {
		return listAttachment;
	}
	
    public void ensureCanListAttachment() throws AuthenticationException {
		if (! listAttachment) {
			throw new AuthenticationException("你没有活动附件管理的权限！");
		}
	}
	
    public boolean canListSystemLog() {
		return listSystemLog;
	}
	
    /**
     * Guards the back-office operation log, separate from the front-end visit and login log checks
     * that follow.
     */
    public void ensureCanListSystemLog() throws AuthenticationException {
		if (! listSystemLog) {
			throw new AuthenticationException("你没有系统操作日志查询的权限！");
		}
	}
	
    public boolean canVisitLogSearch() {
		return visitLogSearch;
	}
	
    public void ensureCanVisitLogSearch() throws AuthenticationException {
		if (! visitLogSearch) {
			throw new AuthenticationException("你没有前台访问日志查询的权限！");
		}
	}
	
    public boolean canLoginSearch() {
		return loginSearch;
	}
	
    /**
     * Covers the front-end login log only; visit logs are checked by ensureCanVisitLogSearch.
     */
    public void ensureCanLoginSearch() throws AuthenticationException {
		if (! loginSearch) {
			throw new AuthenticationException("你没有前台登录日志查询的权限！");
		}
	}
	
    public boolean canVisitListSearch() {
		return visitListSearch;
	}
	
    public void ensureCanVisitListSearch() throws AuthenticationException {
		if (! visitListSearch) {
			throw new AuthenticationException("你没有前台访问数量查询的权限！");
		}
	}
	
    public boolean canVisitListStat() {
		return visitListStat;
	}
	
    /**
     * Counting visits and producing visit statistics are two flags, so each needs its own grant.
     */
    public void ensureCanVisitListStat() throws AuthenticationException {
		if (! visitListStat) {
			throw new AuthenticationException("你没有前台访问数量统计的权限！");
		}
	}
	
    public boolean canListSignMessage() {
		return listSignMessage;
	}
	
    public void ensureCanListSignMessage() throws AuthenticationException {
		if (! listSignMessage) {
			throw new AuthenticationException("你没有签到留言管理的权限！");
		}
	}
	
    public boolean canShowTop() {
		return showTop;
	}
	
    /**
     * Last of the ensure methods; like the others it returns normally when showTop is true and has
     * no side effect.
     */
    public void ensureCanShowTop() throws AuthenticationException {
		if (! showTop) {
			throw new AuthenticationException("你没有设置活动排序置顶的权限！");
		}
	}
    
}
