package com.telrivo.db;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * 会员管理类.
 */
public interface MemberDAO {
	/**
	 * This is the interface's only constant and every implementer inherits it. Changing it changes
	 * the table name seen by all implementations at once.
	 */
	public static final String TABLE_NAME = "member";

	/**
	 * 利用主键查询
	 *
	 * @param memberID 会员ID
	 * @exception ObjectNotFoundException 指定记录不存在时抛出该异常
	 * @exception DatabaseException 在数据操作过程中发生的异常由外部捕获异常处理
	 */
	public void findByPrimaryKey(int memberID) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * 通过多个键查询
	 *
	 * @param memberName 用户名
	 * @exception ObjectNotFoundException 找不到数据库记录时抛出该异常
	 * @exception DatabaseException  数据库操作过程出现异常时扔出该异常
	 */
	public void findByAlternateKey_memberName(String memberName) throws
			ObjectNotFoundException, DatabaseException;

	/**
	 * Returns void like the other find methods. A missing libCode can only show up as
	 * ObjectNotFoundException, so a normal return means a matching row exists.
	 */
	public void findByAlternateKey_libCode(String libCode) throws
			ObjectNotFoundException, DatabaseException;

	/**
	 * 添加记录
	 *
	 * @param memberName 用户名
	 * @param IDCard 身份证
	 * @param nickname 别名
	 * @param department 单位
	 * @param address 详细地址
	 * @param phone 固定电话
	 * @param mobilePhone 手机
	 * @param createTime 起始日期
	 * @param invalidTime 终止日期
	 * @param status 初始状态. 0-待批, 1-激活
	 * @param usedTime 剩余借阅时间
	 * @exception CreateException 逻辑错误时扔出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public void create(String memberName, String IDCard, String nickname,
										 String department, String address, String phone,
										 String mobilePhone,
										 String libCode,
										 Timestamp createTime, Timestamp invalidTime,
										 int status, int usedTime) throws
			CreateException,
			DatabaseException,
			DuplicateKeyException;

	/**
	 * 更新通过主键查找的记录
	 *
	 * @param department 单位
	 * @param address 详细地址
	 * @param phone 固定电话
	 * @param mobilePhone 手机电话
	 * @param libCode 物理编号
	 * @param cardCode 卡号
	 * @param invalidTime 终止日期
	 * @exception ObjectNotFoundException 找不到数据库记录时抛出该异常
	 * @exception DatabaseException 数据库操作过程出现异常时扔出该异常
	 */
	public void update(int memberID, String department, String address,
										 String phone,
										 String mobilePhone, String libCode,
										 String cardCode, Timestamp invalidTime) throws
			ObjectNotFoundException,
			DatabaseException,
			DuplicateKeyException;

	/**
	 * 删除利用主键查找的记录
	 *
	 * @param memberID 会员ID
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 * @exception ObjectNotFoundException 找不到记录时抛出该异常
	 */
	public void deleteByPrimaryKey(int memberID) throws DatabaseException,
			ObjectNotFoundException;

	/**
	 * 审批会员
	 * @param status
	 * @param memberID
	 * @throws DatabaseException
	 * @throws ObjectNotFoundException
	 */
	public void auditingByPrimaryKey(int status,int memberID) throws DatabaseException,
			ObjectNotFoundException;


	/**
	 * 批量查询用户.
	 * 场景: 用户管理
	 *
	 * @param select 控制结果集如何返回, 每一次返回的记录的数目
	 * @param offset select
	 * @param order 排序字段
	 * @param orderType 排序顺序
	 * @param where 查询条件
	 * @return 开发者自定义的集合. MemberListItemBean
	 * @exception IllegalArgumentException 非法参数时扔出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public Collection getMemberBeans_limit(int select, int offset, String order,
			String orderType, String where) throws IllegalArgumentException,
			DatabaseException;

	/**
	 * 更新会员的密码
	 *
	 * @param memberID 会员ID
	 * @param newPassword 新密码
	 * @exception ObjectNotFoundException 找不到记录时抛出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public void updatePassword(int memberID, String newPassword) throws
			ObjectNotFoundException,
			DatabaseException;

	/**
	 * 更新最后访问时间
	 *
	 * @param memberID 会员ID
	 * @param lastLogon 最后登陆时间.
	 * @exception ObjectNotFoundException 找不到记录时抛出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public void updateLastLogon(int memberID, Timestamp lastLogon) throws
			ObjectNotFoundException,
			DatabaseException;

	/**
	 * 获取用户密码.
	 *
	 * @param memberID 需要查询的会员id
	 * @return 返回指定密码
	 * @exception ObjectNotFoundException 找不到记录时抛出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public String getPassword(int memberID) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * 获取会员信息.
	 *
	 * @param memberID 需要查询的会员id
	 * @return 返回会员信息
	 * @exception ObjectNotFoundException 找不到记录时抛出该异常
	 * @exception DatabaseException 数据库访问出现异常时扔出该异常
	 */
	public MemberBean getBean(int memberID) throws ObjectNotFoundException,
			DatabaseException;

	/**
	 * 查看用户名是否已经存在
	 *
	 * @param memberName 会员名字
	 * @return 返回会员属性
	 * @exception DatabaseException 数据库操作异常
	 */
	public MemberBean getMemberBean_forName(String memberName) throws
			DatabaseException;

	/**
	 * 系统中会员总个数.
	 *
	 * @return 系统中会员个数
	 * @exception AssertionException 查找条件不唯一时扔出该异常
	 * @exception DatabaseException 数据库访问异常
	 */
	public int getNumberOfMembers() throws
			AssertionException,
			DatabaseException;

	/**
	 * 根据查询条件获取将得的会员个数
	 * @param where 查询条件
	 * @return 会员个数
	 * @throws AssertionException
	 * @throws DatabaseException
	 */
	public int getNumberOfMembersLimit(String where)throws
			AssertionException,
			DatabaseException;

	/**
	 * 查询所有会员.
	 * 场景: 采编系统 文献录入员的选择
	 *
	 * @return 开发者自定义的集合（EditMemberBean）
	 * @exception DatabaseException 数据库访问失败时扔出该异常
	 */
	public Collection getBeans() throws DatabaseException;

	/**
	 * 修改用户状态
	 * 场景: 外部用户管理(书车管理)
	 * @param id 会员的Id
	 * @param status 用户的状态
	 * @throws ObjectNotFoundException 找不到记录时抛出该异常
	 * @throws DatabaseException 数据库访问异常
	 */
	public void updateStatus(int id, int status) throws
			ObjectNotFoundException,
			DatabaseException;

	/**
	 * 增加会员的查看次数
	 *
	 * @param memberID 会员Id
	 * @throws DatabaseException 数据库访问异常
	 * @throws ObjectNotFoundException 指定Id范围找不到记录时抛出该异常
	 */
	public void increaseViewCount(int memberID) throws
			DatabaseException,
			ObjectNotFoundException;

	/**
	 * Declares ObjectNotFoundException, while getMemberBean_forName declares only
	 * DatabaseException. A caller relying on the exception to detect an unknown name must use this
	 * method.
	 */
	public int getMemberIDFromMemberName(String memberName) throws
			ObjectNotFoundException,
			DatabaseException;
}
