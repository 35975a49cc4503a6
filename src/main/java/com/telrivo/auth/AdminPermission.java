package com.telrivo.auth;

/**
 * 管理员权限接口
 * 
 * 
 */
public interface AdminPermission {
	/**
	 * 权限表示整数的最小值
	 */
	public static final int ADMIN_PERMISSION_EMPTY = 0;
	
	/**
	 * 已认证权限
	 */
	public static final int ADMIN_PERMISSION_AUTHENTICATED = 1;
	
	/**
	 * 已认证但没有权限
	 */
	public static final int ADMIN_PERMISSION_NO_ADMIN_PERMISSIONS = 2;
	
	/**
	 * 已经激活或者已经登录权限
	 */
	public static final int ADMIN_PERMISSION_ACTIVATED = 3;
	
	/**
	 * 系统管理员．系统管理员拥有所有权限．
	 */
	public static final int ADMIN_PERMISSION_SYSTEM_ADMIN = 100;
	
	/**
	 * 组管理权限．组管理员拥有组负责的所有活动的权限．
	 */
	public static final int ADMIN_PERMISSION_GROUP_ADMIN = 101;
	
	/**
	 * 组值班员．组值班员与组管理员的区别在于他不能设定用户权限，不能修改组的信息．
	 */
	public static final int ADMIN_PERMISSION_GROUP_MODERATOR = 102;
		
	/**
	 * 积分规则查看．查看积分在哪些活动上存在规则．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_LIST = 103;
	
	/**
	 * 积分规则新增．为指定活动新增积分规则．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_ADD = 104;
	
	/**
	 * 积分规则更新．更新活动上定义的积分规则．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_UPDATE = 105;
	
	/**
	 * 积分规则删除．解除活动上定义的积分规则．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_DELETE = 106;
	
	/**
	 * 积分种类查看．查看系统中积分的种类及状态．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_ITEMS_LIST = 107;
	
	/**
	 * 积分种类新增．新建一种新的积分．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_ITEMS_ADD = 108;
	
	/**
	 * 积分种类更新．更新积分的名称及状态．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_ITEMS_UPDATE = 109;
	
	/**
	 * 积分种类删除．不允许删除涉及到积分规则数据的积分种类．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_ITEMS_DELETE = 110;
	
	/**
	 * 活动目录类别查询．只显示管理员负责的活动类别目录．
	 */
	public static final int ADMIN_PERMISSION_ACT_CATEGORY_LIST = 111;
	
	/**
	 * 活动目录类别新增．只能新增管理员负责的目录下面活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_CATEGORY_ADD = 112;
	
	/**
	 * 活动目录类别更新．只能更新管理员负责的目录下面活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_CATEGORY_UPDATE = 113;
	
	/**
	 * 活动目录类别删除．只能删除管理员负责的目录下面活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_CATEGORY_DELETE = 114;
	
	/**
	 * 活动查看．只能查看管理员负责的活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_SPECIAL_LIST = 115;
	
	/**
	 * 活动新增．只能新增活动到管理员担任负责人的组．
	 */
	public static final int ADMIN_PERMISSION_ACT_SPECIAL_ADD = 116;
	
	/**
	 * 活动信息更新．更新管理员担任负责人的活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_SPECIAL_UPDATE = 117;
	
	/**
	 * 活动删除．删除管理员担任负责人的活动．
	 */
	public static final int ADMIN_PERMISSION_ACT_SPECIAL_DELETE = 118;
	
	/**
	 * 入场登记．使用入场登记充当活动入场登记处．
	 */
	public static final int ADMIN_PERMISSION_ENTERFOR_VALIDATE = 119;
	
	/**
	 * 活动报名．制定读者报名活动，撤消活动报名．
	 */
	public static final int ADMIN_PERMISSION_ACT_REGISTER = 120;
	
	/**
	 * 成绩管理．
	 */
	public static final int ADMIN_PERMISSION_GRADE_MANAGEMENT = 121;
	
	/**
	 * 读者积分查看．
	 */
	public static final int ADMIN_PERMISSION_READER_SCORES_LIST = 122;
	
	/**
	 * 读者积分管理．
	 */
	public static final int ADMIN_PERMISSION_READER_ADD_SCORES_LIST = 123;
	
	/**
	 * 读者查询．(借书证上部分功能，无限制)
	 */
	public static final int ADMIN_PERMISSION_READER_LIST = 124;
	
	/**
	 * 读者过期处理．
	 */
	public static final int ADMIN_PERMISSION_READER_EXP = 125;
	
	/**
	 * 部门信息查看．
	 */
	public static final int ADMIN_PERMISSION_DEPARTMENT_LIST = 126;
	
	/**
	 * 部门新增．
	 */
	public static final int ADMIN_PERMISSION_DEPARTMENT_ADD = 127;
	
	/**
	 * 部门更新．
	 */
	public static final int ADMIN_PERMISSION_DEPARTMENT_UPDATE = 128;
	
	/**
	 * 部门删除．
	 */
	public static final int ADMIN_PERMISSION_DEPARTMENT_DELETE = 129;
	
	/**
	 * 票据查看．
	 */
	public static final int ADMIN_PERMISSION_ETICKET_LIST = 130;
	
	/**
	 * 票据新增．
	 */
	public static final int ADMIN_PERMISSION_ETICKET_ADD = 131;
	
	/**
	 * 票据更新．
	 */
	public static final int ADMIN_PERMISSION_ETICKET_UPDATE = 132;
	
	/**
	 * 票据删除．
	 */
	public static final int ADMIN_PERMISSION_ETICKET_DELETE = 133;
	
	/**
	 * 发送电子票据．
	 */
	public static final int ADMIN_PERMISSION_ETICKET_SEND = 134;
	
	/**
	 * 短信发送查看．
	 */
	public static final int ADMIN_PERMISSION_SEND_SMS_LIST = 135;
	
	/**
	 * 短信发送记录删除．
	 */
	public static final int ADMIN_PERMISSION_SEND_SMS_DELETE = 136;
	
	/**
	 * 临时用户查看．
	 */
	public static final int ADMIN_PERMISSION_TMPREADER_LIST = 137;
	
	/**
	 * 临时用户审核．
	 */
	public static final int ADMIN_PERMISSION_TMPREADER_AUDITING = 138;
	
	/**
	 * 临时用户删除．
	 */
	public static final int ADMIN_PERMISSION_TMPREADER_DELETE = 139;
	
	/**
	 * 读者冻结查看．
	 */
	public static final int ADMIN_PERMISSION_READER_FREESZE_LIST = 140;
	
	/**
	 * 读者解冻．
	 */
	public static final int ADMIN_PERMISSION_READER_FREESZE_CANCEL = 141;
	
	/**
	 * 日期安排查看．
	 */
	public static final int ADMIN_PERMISSION_DATE_ARRANGE_LIST = 142;
	
	/**
	 * 日期安排新增．
	 */
	public static final int ADMIN_PERMISSION_DATE_ARRANGE_ADD = 143;
	
	/**
	 * 日期安排更新．
	 */
	public static final int ADMIN_PERMISSION_DATE_ARRANGE_UPDATE = 144;
	
	/**
	 * 日期安排删除．
	 */
	public static final int ADMIN_PERMISSION_DATE_ARRANGE_DELETE = 145;
	
	/**
	 * 积分排行榜．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_RANK = 146;
	
	/**
	 * 权限查看．系统管理员拥有所有编辑权限．
	 */
	public static final int ADMIN_PERMISSION_PERMISSION_LIST = 147;
	
	/**
	 * 积分记录查看，理论上记录不可修改．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_LOG_LIST = 148;
	
	/**
	 * 积分记录管理．
	 */
	public static final int ADMIN_PERMISSION_INTEGRAL_LOG_MANAGE = 149;
	
	/**
	 * 评论管理．
	 */
	public static final int ADMIN_PERMISSION_ACTION_COMMENT_MANAGE = 150;
	
	/**
	 * 奖品查看．
	 */
	public static final int ADMIN_PERMISSION_PRESENT_LIST = 151;
	
	/**
	 * 奖品新增．
	 */
	public static final int ADMIN_PERMISSION_PRESENT_ADD = 152;
	
	/**
	 * 奖品更新．
	 */
	public static final int ADMIN_PERMISSION_PRESENT_UPDATE = 153;
	
	/**
	 * 奖品清除．
	 */
	public static final int ADMIN_PERMISSION_PRESENT_DELETE = 154;
	
	/**
	 * 授予奖品查看．
	 */
	public static final int ADMIN_PERMISSION_EXPRESENT_LIST = 161;
	
	/**
	 * 授予奖品新增．
	 */
	public static final int ADMIN_PERMISSION_EXPRESENT_ADD = 162;
	
	/**
	 * 授予奖品确认．
	 */
	public static final int ADMIN_PERMISSION_EXPRESENT_RECEIVE = 163;
	
	/**
	 * 授予奖品删除．
	 */
	public static final int ADMIN_PERMISSION_EXPRESENT_DELETE = 164;
	
	/**
	 * 发送通知短信．
	 */
	public static final int ADMIN_PERMISSION_SEND_SMS = 170;
	
	/**
	 * 留言管理．
	 */
	public static final int ADMIN_PERMISSION_MESSAGE_MANAGE = 172;
	
	/**
	 * 活动补录用户积分.
	 */
	public static final int ADMIN_PERMISSION_ACT_SCORE_SUPPLY = 173;

	/**
	 * 活动总结统计
	 */
	public static final int ADMIN_PERMISSION_ACT_REPORT_STAT = 174;
	/**
	 * 往期审阅
	 */
	public static final int ADMIN_PERMISSION_LOOK_BACK_MANAGE = 176;
	/**
	 * 出勤批量
	 */
	public static final int ADMIN_PERMISSION_ATTENDANCE_BATCH = 177;
	/**
	 * 抽奖
	 */
	public static final int ADMIN_PERMISSION_DRAW_PRIZE = 178;
	/**
	 * 书评图片操作
	 */
	public static final int ADMIN_PERMISSION_BOOK_REVIEW_PICTURE = 179;
	
	
	
	/**
	 * 活动修改．系统管理员
	 */
	public static final int ADMIN_PERMISSION_ACT_SPECIAL_ALL_UPDATE = 201;
	
	/**
	 * 批量删除报名人
	 */
	public static final int ADMIN_PERMISSION_ENTERFOR_BATCH_DELETE = 202;
	
	/**
	 * 人工补录报名人数
	 */
	public static final int ADMIN_PERMISSION_ENTERFOR_ADD_NUM = 203;
	
	/**
	 * 读者微信绑定查看权限
	 */
	public static final int ADMIN_PERMISSION_LIST_WEIXIN_READER = 300;
	
	/**
	 * bad attendance reader list
	 */
	public static final int ADMIN_PERMISSION_LIST_BAD_ATTENDANCE = 321;
	/**
	 * delete bad attendance reader
	 */
	public static final int ADMIN_PERMISSION_BAD_ATTENDANCE_DELETE = 301;
	
	/**
	 * bad credit reader list
	 */
	public static final int ADMIN_PERMISSION_LIST_BAD_CREDIT = 322;
	/**
	 * delete bad credit reader
	 */
	public static final int ADMIN_PERMISSION_BAD_CREDIT_DELETE = 302;
	
	/**
	 * black list
	 */
	public static final int ADMIN_PERMISSION_LIST_BLACKLIST = 323;
	/**
	 * delete black list
	 */
	public static final int ADMIN_PERMISSION_BLACKLIST_DELETE = 303;
	
	/**
	 * list reader timing
	 */
	public static final int ADMIN_PERMISSION_LIST_READER_TIMING = 304;
	
	/**
	 * list reader stat
	 */
	public static final int ADMIN_PERMISSION_LIST_READER_STAT = 305;
	
	/**
	 * list action stat
	 */
	public static final int ADMIN_PERMISSION_LIST_ACTION_STAT = 308;
	
	/**
	 * action stat
	 */
	public static final int ADMIN_PERMISSION_ACTION_STAT = 309;
	
	/**
	 * list attachment
	 */
	public static final int ADMIN_PERMISSION_LIST_ATTACHMENT = 310;
	
	/**
	 * list system log
	 */
	public static final int ADMIN_PERMISSION_LIST_SYSTEM_LOG = 311;
	
	/**
	 * visit log search
	 */
	public static final int ADMIN_PERMISSION_VISIT_LOG_SEARCH = 312;
	
	/**
	 * login search
	 */
	public static final int ADMIN_PERMISSION_LOGIN_SEARCH = 313;
	
	/**
	 * visit list search
	 */
	public static final int ADMIN_PERMISSION_VISIT_LIST_SEARCH = 314;
	
	/**
	 * visit list stat
	 */
	public static final int ADMIN_PERMISSION_VISIT_LIST_STAT = 315;
	
	/**
	 * sign(签到) message
	 */
	public static final int ADMIN_PERMISSION_LIST_SIGN_MESSAGE = 316;
	
	/**
	 * show top
	 */
	public static final int ADMIN_PERMISSION_SHOW_TOP = 317;
	/**
	 * 管理员是否已被认证
	 * @return 是否已被认证
	 */
	public boolean isAuthenticated();
	
	/**
	 * 确认管理员已被认证
	 * @throws AuthenticationException 
	 * 		认证不通过时抛出异常
	 */
	public void ensureIsAuthenticated() throws AuthenticationException;
	
	/**
	 * 管理员是否已被激活
	 * @return
	 */
	public boolean isActivated();
	
	/**
	 * 管理员是否已被激活，若未激活，抛出异常信息
	 * @throws AuthenticationException
	 */
	public void ensureIsActivated() throws AuthenticationException;
	
	/**
	 * 管理员是否可以登录后台
	 * 
	 * @return
	 * 		是否可以登录后台
	 */
	public boolean canLogin();
	
	/**
	 * 管理员是否可以登录后台，否则抛出异常
	 * @throws AuthenticationException 
	 * 		无权登录时抛出异常
	 */
	public void ensureCanLogin() throws AuthenticationException;
	
	/**
	 * 管理员是否为系统管理员
	 * 
	 * @return
	 * 		是否为系统管理员
	 */
	public boolean canAdminSystem();
	
	/**
	 * 确认管理员是否为系统管理员，否则抛出异常
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */
	public void ensureCanAdminSystem() throws AuthenticationException;
	
	/**
	 * 是否可以查看积分规划．
	 * 
	 * @return
	 */
	public boolean canIntegralList();
	
	/**
	 * 确认是否可以查看积分规划
	 * 
	 * @throws AuthenticationException
	 * 		无权查看积分规划
	 */	
	public void ensureCanIntegralList() throws AuthenticationException;
	
	/**
	 * 是否可以新建积分规划．
	 * 
	 * @return
	 */
	public boolean canIntegralAdd();
	
	/**
	 * 确认是否可以新建积分规划
	 * 
	 * @throws AuthenticationException
	 * 		无权新建积分规划
	 */	
	public void ensureCanIntegralAdd() throws AuthenticationException;
	
	/**
	 * 是否可以更新积分规划．
	 * 
	 * @return
	 */
	public boolean canIntegralUpdate();
	
	/**
	 * 确认是否可以更新积分规划
	 * 
	 * @throws AuthenticationException
	 * 		无权更新积分规划
	 */	
	public void ensureCanIntegralUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除积分规划．
	 * 
	 * @return
	 */
	public boolean canIntegralDelete();
	
	/**
	 * 确认是否可以删除积分规划
	 * 
	 * @throws AuthenticationException
	 * 		无权删除积分规划
	 */	
	public void ensureCanIntegralDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看积分种类．
	 * 
	 * @return
	 */
	public boolean canIntegralItemsList();
	
	/**
	 * 确认是否可以查看积分种类
	 * 
	 * @throws AuthenticationException
	 * 		无权查看积分种类
	 */	
	public void ensureCanIntegralItemsList() throws AuthenticationException;
	
	/**
	 * 是否可以新增积分种类．
	 * 
	 * @return
	 */
	public boolean canIntegralItemsAdd();
	
	/**
	 * 确认是否可以新增积分种类
	 * 
	 * @throws AuthenticationException
	 * 		无权新增积分种类
	 */	
	public void ensureCanIntegralItemsAdd() throws AuthenticationException;

	/**
	 * 是否可以更新积分种类．
	 * 
	 * @return
	 */
	public boolean canIntegralItemsUpdate();
	
	/**
	 * 确认是否可以更新积分种类
	 * 
	 * @throws AuthenticationException
	 * 		无权更新积分种类
	 */	
	public void ensureCanIntegralItemsUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除积分种类．
	 * 
	 * @return
	 */
	public boolean canIntegralItemsDelete();
	
	/**
	 * 确认是否可以删除积分种类
	 * 
	 * @throws AuthenticationException
	 * 		无权删除积分种类
	 */	
	public void ensureCanIntegralItemsDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看活动目录分类．
	 * 
	 * @return
	 */
	public boolean canActCategoryList();

	/**
	 * 确认是否可以查看活动目录分类
	 * 
	 * @throws AuthenticationException
	 * 		无权查看活动目录分类
	 */		
	public void ensureCanActCategoryList() throws AuthenticationException;	
	
	/**
	 * 是否可以新增活动目录分类．
	 * 
	 * @return
	 */
	public boolean canActCategoryAdd();	
	
	/**
	 * 确认是否可以新增活动目录分类
	 * 
	 * @throws AuthenticationException
	 * 		无权新增活动目录分类
	 */	
	public void ensureCanActCategoryAdd() throws AuthenticationException;
	
	/**
	 * 是否可以更新活动目录分类．
	 * 
	 * @return
	 */
	public boolean canActCategoryUpdate();	
	
	/**
	 * 确认是否可以更新活动目录分类
	 * 
	 * @throws AuthenticationException
	 * 		无权更新活动目录分类
	 */	
	public void ensureCanActCategoryUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除活动目录分类．
	 * 
	 * @return
	 */
	public boolean canActCategoryDelete();	
		
	/**
	 * 确认是否可以删除活动目录分类
	 * 
	 * @throws AuthenticationException
	 * 		无权删除活动目录分类
	 */	
	public void ensureCanActCategoryDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看活动．
	 * 
	 * @return
	 */
	public boolean canActSpecialList();	
	
	/**
	 * 是否可以查看活动
	 * 
	 * @throws AuthenticationException
	 * 		无权查看活动
	 */			
	public void ensureCanActSpecialList() throws AuthenticationException;	
	
	/**
	 * 是否可以添加新活动．
	 * 
	 * @return
	 */
	public boolean canActSpecialAdd();	

	/**
	 * 确认是否可以添加新活动
	 * 
	 * @throws AuthenticationException
	 * 		无权添加新活动
	 */	
	public void ensureCanActSpecialAdd() throws AuthenticationException;
	
	/**
	 * 是否可以修改活动
	 * 
	 * @return
	 */
	public boolean canActSpecialUpdate();	
	
	/**
	 * 是否可以修改用户开始与结束时间范围活动
	 * 
	 * @return
	 */
	public boolean canActSpecialAllUpdate();	
	
	/**
	 * 是否可以删除活动
	 * 
	 * @return
	 */
	public boolean canActSpecialDelete();	
	
	/**
	 * 是否可以修改活动
	 * 
	 * @throws AuthenticationException
	 * 		无权修改活动
	 */	
	public void ensureCanActSpecialUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以修改活动时间范围
	 * 
	 * @throws AuthenticationException
	 * 		无权修改活动时间范围
	 */	
	public void ensureCanActSpecialAllUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除活动
	 * 
	 * @throws AuthenticationException
	 * 		无权删除活动
	 */	
	public void ensureCanActSpecialDelete() throws AuthenticationException;
	
	/**
	 * 是否可以入场验证．
	 * 
	 * @return
	 */
	public boolean canEnterforValidate() ;
	
	/**
	 * 是否可以入场验证
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEnterforValidate() throws AuthenticationException;
	
	/**
	 * 是否可以活动报名．
	 * 
	 * @return
	 */
	public boolean canActRegister();

	/**
	 * 是否可以活动报名
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanActRegister() throws AuthenticationException;
	
	/**
	 * 是否可以成绩管理．
	 * 
	 * @return
	 */
	public boolean canGradeManagement();
	
	/**
	 * 是否可以成绩管理
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanGradeManagement() throws AuthenticationException;
	
	/**
	 * 是否可以查看读者积分信息．
	 * 
	 * @return
	 */
	public boolean canReaderScoresList();

	/**
	 * 是否可以查看读者积分信息
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderScoresList() throws AuthenticationException;
	
	
	/**
	 * 是否可以增加用户积分
	 * 
	 * @return
	 */
	public boolean canReaderAddScoresList();

	/**
	 * 是否可以增加用户积分
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderAddScoresList() throws AuthenticationException;
	
	/**
	 * 是否可以查看读者列表．
	 * 
	 * @return
	 */
	public boolean canReaderList();
	
	/**
	 * 是否可以查看读者列表
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderList() throws AuthenticationException;
	
	/**
	 * 是否可以处理读者过期．
	 * 
	 * @return
	 */
	public boolean canReaderExp();
	
	/**
	 * 是否可以处理读者过期
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderExp() throws AuthenticationException;
	
	/**
	 * 是否可以查看部门信息．
	 * 
	 * @return
	 */
	public boolean canDepartmentList();
	
	/**
	 * 是否可以查看部门信息
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDepartmentList() throws AuthenticationException;
	
	/**
	 * 是否可以新增部门信息．
	 * 
	 * @return
	 */
	public boolean canDepartmentAdd();	
	
	/**
	 * 是否可以新增部门信息
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDepartmentAdd() throws AuthenticationException;
	
	
	/**
	 * 是否可以更新部门信息．
	 * 
	 * @return
	 */
	public boolean canDepartmentUpdate();	
	
	/**
	 * 是否可以更新部门信息
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDepartmentUpdate() throws AuthenticationException;
	
	
	/**
	 * 是否可以删除部门信息．
	 * 
	 * @return
	 */
	public boolean canDepartmentDelete();
	
	/**
	 * 是否可以删除部门信息
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDepartmentDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查寻电子票据．
	 * 
	 * @return
	 */
	public boolean canEticketList();

	/**
	 * 是否可以查寻电子票据
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEticketList() throws AuthenticationException;	
	
	/**
	 * 是否可以新增电子票据．
	 * 
	 * @return
	 */
	public boolean canEticketAdd();	
	
	/**
	 * 是否可以新增电子票据
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEticketAdd() throws AuthenticationException;
	
	/**
	 * 是否可以修改电子票据．
	 * 
	 * @return
	 */
	public boolean canEticketUpdate();	
	
	/**
	 * 是否可以修改电子票据
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEticketUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除电子票据．
	 * 
	 * @return
	 */
	public boolean canEticketDelete();	
	
	/**
	 * 是否可以删除电子票据
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEticketDelete() throws AuthenticationException;
	
	/**
	 * 是否可以电子票据群发．
	 * 
	 * @return
	 */
	public boolean canEticketSend();
	
	/**
	 * 是否可以电子票据群发
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEticketSend() throws AuthenticationException;
	
	/**
	 * 是否可以查看短信发送历史．
	 * 
	 * @return
	 */
	public boolean canSendSmsList();	
	
	/**
	 * 是否可以查看短信发送历史
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanSendSmsList() throws AuthenticationException;
	
	/**
	 * 是否可以删除短信发送历史．
	 * 
	 * @return
	 */
	public boolean canSendSmsDelete();	
	
	
	/**
	 * 是否可以删除短信发送历史
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanSendSmsDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看临时读者．
	 * 
	 * @return
	 */
	public boolean canTmpReaderList();
	
	/**
	 * 是否可以查看临时读者
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanTmpReaderList() throws AuthenticationException;
	
	
	/**
	 * 是否可以临时读者审核．
	 * 
	 * @return
	 */
	public boolean canTmpReaderAuditing();
	
	/**
	 * 是否可以临时读者审核
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanTmpReaderAuditing() throws AuthenticationException;
	
	/**
	 * 是否可以删除临时读者．
	 * 
	 * @return
	 */
	public boolean canTmpReaderDelete();
	
	/**
	 * 是否可以删除临时读者
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanTmpReaderDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看读者冻结．
	 * 
	 * @return
	 */
	public boolean canReaderFreeszeList();

	/**
	 * 是否可以查看读者冻结．
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderFreeszeList() throws AuthenticationException;	
	
	/**
	 * 是否可以解除读者冻结．
	 * 
	 * @return
	 */
	public boolean canReaderFreeszeCancel();

	/**
	 * 是否可以解除读者冻结
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanReaderFreeszeCancel() throws AuthenticationException;
	
	/**
	 * 是否可以查看日期安排．
	 * 
	 * @return
	 */
	public boolean canDateArrangeList();
	
	/**
	 * 是否可以查看日期安排
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDateArrangeList() throws AuthenticationException;
	
	/**
	 * 是否可以增加日期安排．
	 * 
	 * @return
	 */
	public boolean canDateArrangeAdd();

	/**
	 * 是否可以增加日期安排
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDateArrangeAdd() throws AuthenticationException;
	
	/**
	 * 是否可以修改日期安排．
	 * 
	 * @return
	 */
	public boolean canDateArrangeUpdate();

	/**
	 * 是否可以修改日期安排
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDateArrangeUpdate() throws AuthenticationException;
	
	/**
	 * 是否可以删除日期安排．
	 * 
	 * @return
	 */
	public boolean canDateArrangeDelete();

	/**
	 * 是否可以删除日期安排
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDateArrangeDelete() throws AuthenticationException;
	
	/**
	 * 是否可以积分排行榜．
	 * 
	 * @return
	 */
	public boolean canIntegralRank();
	
	/**
	 * 是否可以积分排行榜
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanIntegralRank() throws AuthenticationException;
	
	/**
	 * 是否可以查看权限列表．
	 * 
	 * @return
	 */
	public boolean canPermissionList();
	
	/**
	 * 是否可以查看权限列表
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanPermissionList() throws AuthenticationException;
	
	/**
	 * 是否可以查看积分记录．
	 * 
	 * @return
	 */
	public boolean canIntegralLogList();
	
	/**
	 * 是否可以查看积分记录
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanIntegralLogList() throws AuthenticationException;
	
	/**
	 * 是否可以管理积分记录．
	 * 
	 * @return
	 */
	public boolean canIntegralLogManage();
	
	/**
	 * 是否可以管理积分记录
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanIntegralLogManage() throws AuthenticationException;
	
	/**
	 * 是否可以管理评论．
	 * 
	 * @return
	 */
	public boolean canActionCommentManage();
	
	/**
	 * 是否可以管理评论
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanActionCommentManage() throws AuthenticationException;
	
	/**
	 * 是否可以查看奖品．
	 * 
	 * @return
	 */
	public boolean canPresentList();
	
	/**
	 * 是否可以查看奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanPresentList() throws AuthenticationException;
	
	/**
	 * 是否可以新增奖品．
	 * 
	 * @return
	 */
	public boolean canPresentAdd();
	
	/**
	 * 是否可以新增奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanPresentAdd() throws AuthenticationException;
	
	/**
	 * 是否可以更新奖品．
	 * 
	 * @return
	 */
	public boolean canPresentUpdate();
	
	/**
	 * 是否可以更新奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanPresentUpdate() throws AuthenticationException;

	/**
	 * 是否可以删除奖品．
	 * 
	 * @return
	 */
	public boolean canPresentDelete();
	
	/**
	 * 是否可以删除奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanPresentDelete() throws AuthenticationException;
	
	/**
	 * 是否可以查看授予奖品．
	 * 
	 * @return
	 */
	public boolean canExPresentList();

	/**
	 * 是否可以查看授予奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanExPresentList() throws AuthenticationException;
	
	/**
	 * 是否可以授予奖品．
	 * 
	 * @return
	 */
	public boolean canExPresentAdd();
	
	/**
	 * 是否可以授予奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanExPresentAdd() throws AuthenticationException;
	
	/**
	 * 是否可以确认授予奖品．
	 * 
	 * @return
	 */
	public boolean canExPresentReceive();
	
	/**
	 * 是否可以确认授予奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanExPresentReceive() throws AuthenticationException;
	
	/**
	 * 是否可以取消授予奖品．
	 * 
	 * @return
	 */
	public boolean canExPresentDelete();
	
	/**
	 * 是否可以取消授予奖品
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanExPresentDelete() throws AuthenticationException;
	
	/**
	 * 是否可以发送通知短信．
	 * 
	 * @return
	 */
	public boolean canSendSms();
	
	/**
	 * 是否可以发送通知短信
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanSendSms() throws AuthenticationException;	
	
	/**
	 * 是否可以留言管理.
	 * @return
	 */
	public boolean canMessageManage();
	
	/**
	 * 是否可以留言管理
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanMessageManage() throws AuthenticationException;	
	
	/**
	 * 是否可以补录活动积分　
	 * 
	 * @return
	 */
	public boolean canActScoreSupply();
	
	/**
	 * 是否可以补录活动积分
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanActScoreSupply() throws AuthenticationException; 
	
	/**
	 * 是否可以活动总结统计
	 * 
	 * @return
	 */
	public boolean canActReportStat();
	
	/**
	 * 是否可以活动总结统计
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanActReportStat() throws AuthenticationException; 
	
	/**
	 * 往期审阅管理
	 * 
	 * @return
	 */
	public boolean canLookBackManage();
	
	/**
	 * 往期审阅管理
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanLookBackManage() throws AuthenticationException; 
	
	/**
	 * 考勤批量操作
	 * 
	 * @return
	 */
	public boolean canAttendanceBatch();
	
	/**
	 * 考勤批量操作
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanAttendanceBatch() throws AuthenticationException; 
	
	/**
	 * 批量删除报名人
	 * 
	 * @return
	 */
	public boolean canEnterForBatchDelete();
	
	/**
	 * 批量删除报名人
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEnterForBatchDelete() throws AuthenticationException; 
	
	/**
	 * 人工补录
	 * 
	 * @return
	 */
	public boolean canEnterForAddNum();
	
	/**
	 * 人工补录
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanEnterForAddNum() throws AuthenticationException;
	
	/**
	 *抽奖
	 * 
	 * @return
	 */
	public boolean canDrawPrize();
	
	/**
	 * 抽奖
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanDrawPrize() throws AuthenticationException;
	
	
	/**
	 *书评图片
	 * 
	 * @return
	 */
	public boolean canBookReviewPicture();
	
	/**
	 * 书评图片
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanBookReviewPicture() throws AuthenticationException;
	
	/**
	 * 查询微信读者
	 * 
	 * @return
	 */
	public boolean canListWeixinReader();
	
	/**
	 * 查询微信读者
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListWeixinReader() throws AuthenticationException;
	
	/**
	 * 不良考勤名单
	 * 
	 * @return
	 */
	public boolean canListBadAttendance();
	
	/**
	 * 不良考勤名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListBadAttendance() throws AuthenticationException;
	
	/**
	 * 删除不良考勤名单
	 * 
	 * @return
	 */
	public boolean canBadAttendanceDelete();
	
	/**
	 * 删除不良考勤名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanBadAttendanceDelete() throws AuthenticationException;
	
	/**
	 * 不良积分名单
	 * 
	 * @return
	 */
	public boolean canListBadCredit();
	
	/**
	 * 不良积分名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListBadCredit() throws AuthenticationException;
	
	/**
	 * 删除不良积分名单
	 * 
	 * @return
	 */
	public boolean canBadCreditDelete();
	
	/**
	 * 删除不良积分名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanBadCreditDelete() throws AuthenticationException;
	
	/**
	 * 黑名单
	 * 
	 * @return
	 */
	public boolean canListBlacklist();
	
	/**
	 * 黑名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListBlacklist() throws AuthenticationException;
	
	/**
	 * 删除黑名单
	 * 
	 * @return
	 */
	public boolean canBlacklistDelete();
	
	/**
	 * 删除黑名单
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanBlacklistDelete() throws AuthenticationException;
		
	/**
	 * 进馆时间统计
	 * 
	 * @return
	 */
	public boolean canListReaderTiming();
	
	/**
	 * 进馆时间统计
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListReaderTiming() throws AuthenticationException;
	
	/**
	 * 观影人数统计
	 * 
	 * @return
	 */
	public boolean canListReaderStat();
	
	/**
	 * 观影人数统计
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListReaderStat() throws AuthenticationException;
	
	/**
	 * 活动打赏
	 * 
	 * @return
	 */
	public boolean canListActionStat();
	
	/**
	 * 活动打赏
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListActionStat() throws AuthenticationException;
	
	/**
	 * 打赏记录
	 * 
	 * @return
	 */
	public boolean canActionStat();
	
	/**
	 * 打赏记录
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanActionStat() throws AuthenticationException;
	
	/**
	 * 查询附件
	 * 
	 * @return
	 */
	public boolean canListAttachment();
	
	/**
	 * 查询附件
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListAttachment() throws AuthenticationException;
	
	/**
	 * 查询日志
	 * 
	 * @return
	 */
	public boolean canListSystemLog();
	
	/**
	 * 查询日志
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListSystemLog() throws AuthenticationException;
	
	/**
	 * 点击量查询
	 * 
	 * @return
	 */
	public boolean canVisitLogSearch();
	
	/**
	 * 点击量查询
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanVisitLogSearch() throws AuthenticationException;

	/**
	 * 登陆查询
	 * 
	 * @return
	 */
	public boolean canLoginSearch();
	
	/**
	 * 登陆查询
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanLoginSearch() throws AuthenticationException;

	/**
	 * 访问查询
	 * 
	 * @return
	 */
	public boolean canVisitListSearch();
	
	/**
	 * 访问查询
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanVisitListSearch() throws AuthenticationException;
	
	/**
	 * 访问统计
	 * 
	 * @return
	 */
	public boolean canVisitListStat();
	
	/**
	 * 访问统计
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanVisitListStat() throws AuthenticationException;
	
	/**
	 * 签到
	 * 
	 * @return
	 */
	public boolean canListSignMessage();
	
	/**
	 * 签到
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanListSignMessage() throws AuthenticationException;
	
	/**
	 * 读者置顶
	 * 
	 * @return
	 */
	public boolean canShowTop();
	
	/**
	 * 读者置顶
	 * 
	 * @throws AuthenticationException
	 * 		无权限时抛出异常
	 */	
	public void ensureCanShowTop() throws AuthenticationException;
}
