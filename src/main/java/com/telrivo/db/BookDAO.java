package com.telrivo.db;

import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

/**
 * Reader-side queries for loans, reservations, prelends and fines, keyed by rdid, barcode or
 * bookrecno. Single-record lookups declare ObjectNotFoundException; most list, count and boolean
 * methods declare only DatabaseException, so an unknown key is not reported through that exception
 * there.
 */
public abstract interface BookDAO {
	public static final String TABLE_NAME = "";

	/**
	 * 获取在借书刊的讯息列表
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getLoanBookBeans(String rdid) throws DatabaseException;

	/**
	 * 获取读者预约信息列表
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getResBookBeans(String rdid) throws DatabaseException;

	/**
	 * 获取读者滞纳金
	 * 
	 * @param rdid
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract double getFinArrearage(String rdid) throws ObjectNotFoundException,DatabaseException;

	/**
	 * 是否有借阅过当前图书
	 * 
	 * @param rdid
	 * @param barcode
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isHaveLendBookBarcode(String rdid,String barcode) throws DatabaseException;

	/**
	 * 是否正在借阅当前的图书
	 * 
	 * @param bookrecno
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isHasLendBook(String bookrecno,String rdid) throws DatabaseException;

	/**
	 * 是否有过期的借阅
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isOverdateBorrow(String rdid) throws DatabaseException;

	/**
	 * 获取读者最大债务
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract double getReaderMaxduty(String rdid) throws DatabaseException;

	/**
	 * 获取库别最大债务
	 * 
	 * @param libcode
	 * @return
	 * @throws DatabaseException
	 */
	public abstract double getLibReaderMaxduty(String libcode) throws DatabaseException;

	/**
	 * 获取图书信息
	 * 
	 * @param barcode
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract HoldingBean getHoldingBean(String barcode) throws ObjectNotFoundException,DatabaseException;

	/**
	 * 获取当前暂留的图书
	 * 
	 * @param barcode
	 * @param rdid
	 * @return PrelendBookBean
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract PrelendBookBean getCurrentPrelendBookBean(String barcode,String rdid)throws ObjectNotFoundException, DatabaseException;

	/**
	 * 根据bookrecno获取图书信息
	 * 
	 * @param bookrecno
	 * @return Collection HoldingBean
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract Collection getHoldingBeanByBookrecno(String bookrecno) throws ObjectNotFoundException,DatabaseException;

	/**
	 * 获取过期图书数量
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract int overDateBooks(String rdid) throws DatabaseException;

	/**
	 * 获取读者借阅的图书笔数
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract int getLoanCount(String rdid) throws DatabaseException;

	/**
	 * 获取预约图书信息
	 * 
	 * @param barcode
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract LoanWorkBean getLoanWorkBean(String barcode) throws ObjectNotFoundException,DatabaseException;

	/**
	 * 是否可以超期借阅
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isOverdueLoanEnable(String rdid) throws DatabaseException;

	/**
	 * 判断图书是否超过应还日期
	 * 
	 * @param barcode
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isBookOverdue(String barcode) throws DatabaseException;

	/**
	 * 待续读者是否能成功进行预约
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isReservationLoanEnable(String rdid) throws DatabaseException;

	/**
	 * 获取读者是否已经预约了这本书
	 * 
	 * @param rdid
	 * @param bookrecno
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isHasReservation(String rdid,String bookrecno) throws DatabaseException;

	/**
	 * 当前的图书是否可以外借
	 * 
	 * @param barcode
	 * @param rdid
	 * @param rtn_lib
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isBookCanLoan(String barcode,String rdid,String rtn_lib) throws DatabaseException;

	/**
	 * 判断图书是否可以通过代借方式外借
	 * 
	 * @param barcode
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract boolean isCanResAndPreLend(String barcode,String rdid)throws DatabaseException;

	/**
	 * 获取借阅规则
	 * 
	 * @param rdtype
	 * @param holdingType
	 * @param lendLib
	 * @param rtn_lib
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract LoanRuleBean getLoanRuleBean(String rdtype,String holdingType,String lendLib,String rtn_lib)throws ObjectNotFoundException, DatabaseException;

	/**
	 * 预约中全部取消
	 * 
	 * @param rdid
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract String cancelAllResBooks(String rdid)throws ObjectNotFoundException,DatabaseException;

	/**
	 * 预约中单本取消
	 * 
	 * @param rdid
	 * @param barcode
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract String cancelOneResBook(String rdid,String barcode)throws ObjectNotFoundException, DatabaseException;
	
	/**
	 * 根据条码号获取图书名称
	 * 
	 * @param barcode
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract String getBookNameByBarcode(String barcode)throws ObjectNotFoundException, DatabaseException;

	/**
	 * 根据书目记录号获取图书名称
	 * 
	 * @param bookrecno
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract String getBookNameByBookrecno(String bookrecno)throws ObjectNotFoundException, DatabaseException;
	
	/**
	 * 是否有暂留记录
	 * 
	 * @param barcode
	 * @param rdid
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract boolean isBookPrelend(String barcode,String rdid) throws ObjectNotFoundException,DatabaseException;
	
	/**
	 * 注销预约信息
	 * 
	 * @param barcode
	 * @throws DatabaseException
	 */
	public abstract void updateLoanWork(String barcode)throws DatabaseException;
	
	/**
	 * 创建未缴清的滞纳金
	 * 
	 * @param rdid
	 * @throws DatabaseException
	 */
	public abstract void createCirFin(String rdid)throws DatabaseException;
	
	/**
	 * 登记预约图书
	 * 
	 * @param rdid
	 * @param bookrecno
	 * @param libcode
	 * @param barcode
	 * @param loanDays
	 * @throws DatabaseException
	 */
	public abstract void registerReserveBook(String rdid,String bookrecno,String libcode,String barcode,int loanDays)throws DatabaseException;
	
	/**
	 * 注册暂留图书
	 * 
	 * @param rdid
	 * @param bookrecno
	 * @param libcode
	 * @param barcode
	 * @param reservationState
	 * @param loanDays
	 * @throws DatabaseException
	 */
	public abstract void registerPrelendBook(String rdid,String bookrecno,String libcode,String barcode,String reservationState,int loanDays)throws DatabaseException;
	
	/**
	 * 更新预约注销状态
	 * 
	 * @param rdid
	 * @param barcode
	 * @param state
	 * @throws DatabaseException
	 */
	public abstract void updatePrelendCancelState(String rdid,String barcode,int state)throws DatabaseException;
	
	/**
	 * 更新图书借出状态
	 * 
	 * @param barcode
	 * @param loanFlag
	 * @throws DatabaseException
	 */
	public abstract void updateHoldingState(String barcode,int loanFlag)throws DatabaseException;

	/**
	 * 读者暂留登记
	 * 
	 * @param rdid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getPrelendBookBeans(String rdid)throws DatabaseException;

	/**
	 * 检索在借图书信息
	 * 
	 * @param loanid
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getBookLoanBeans(int loanid) throws DatabaseException;

	/**
	 * 获取存放地点
	 * 
	 * @param localcode
	 * @return
	 * @throws DatabaseException
	 */
	public abstract String getLocalNameByLocalcode(String localcode)throws DatabaseException;
	
	/**
	 * 获取图书类型
	 * 
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getBookTypeBeans()throws DatabaseException;

	/**
	 * 创建读者荐购信息
	 * 
	 * @param rdid
	 * @param bookname
	 * @param booktype
	 * @param press
	 * @param content
	 * @param author
	 * @param ts
	 * @param type
	 * @param hdyj
	 * @param rdjc
	 * @param bz
	 * @throws DatabaseException
	 */
	public abstract void createReaderCommend(String rdid,String bookname,String booktype,String press,String content,String author,String ts,String type,String hdyj,String rdjc,String bz)throws DatabaseException;
	
	/**
	 * 根据书目记录号获取图书bean信息
	 * 
	 * @param bookrecno
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public abstract BookBean getBookBean(String bookrecno)throws ObjectNotFoundException,DatabaseException;

	/**
	 * 获取图书借阅信息
	 * 
	 * @param period year, month or week
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getLoanRankingBeans(String period)throws DatabaseException;

	/**
	 * 获取捐赠图书
	 * 
	 * @param libcode
	 * @return
	 * @throws DatabaseException
	 */
	public abstract Collection getDonatedHoldingBeans(String libcode) throws DatabaseException;

}
