/*
 * Answers circulation questions about readers and book copies, and records reservations, held
 * copies, fines and reader suggestions, with one SQL statement per call. Most public methods pass
 * their SQL, parameters and own name to getBeans, which opens a connection, binds the parameters
 * in order, maps each row and closes everything before returning. getNumber and getFirst reduce
 * that collection to one number or one bean, and update runs writes the same way. getBeans picks
 * the bean type from the start of the SQL text or from the method name, so queries and the column
 * constants must stay in step. Consecutive calls never share a connection or a transaction.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.BookBean;
import com.telrivo.db.BookDAO;
import com.telrivo.db.HoldingBean;
import com.telrivo.db.LoanRankingBean;
import com.telrivo.db.LoanRuleBean;
import com.telrivo.db.LoanWorkBean;
import com.telrivo.db.PrelendBookBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * JDBC access to the circulation tables: holding and biblios for the books, loan_work for the
 * current loans, loan_log for past loans, res_work for reservations, prelend_work for books held
 * for a reader, loan_rule, cir_fin for fines and reader_commend for purchase suggestions. Dates
 * compared with now are bound as parameters.
 */
public class BookDAOImplJDBC implements BookDAO {

	private static Logger log = Logger.getLogger(BookDAOImplJDBC.class);

	/**
	 * Written as feetype on every fine row that createCirFin inserts.
	 */
	private static final String OVERDUE_FEETYPE = "滞纳金";

	/**
	 * getBeans builds a HoldingBean for any SQL that begins with "SELECT " followed by exactly
	 * this text, so holding queries must use the alias h and this constant unchanged. A column
	 * added here also needs a setter call in getBeans.
	 */
	private static final String HOLDING_COLUMNS = "h.barcode, h.bookrecno, h.curlocal, h.orglib, h.orglocal, h.curlib, h.callno,"
			+ " h.state, h.cirtype, h.memoinfo, h.regdate";

	/**
	 * BookBean rows are recognised by the method name "getBookBean" passed to getBeans, not by
	 * this text, so the column list may also appear with a table prefix.
	 */
	private static final String BOOK_COLUMNS = "bookrecno, title, author, classno, isbn, issn, publisher, subject, booktype, edition, page";

	/**
	 * A query that starts with "SELECT " and this text is mapped to a PrelendBookBean;
	 * prelend_work queries therefore stay unaliased.
	 */
	private static final String PRELEND_COLUMNS = "rdid, barcode, exp_flag, location_flag, state, mature_date";

	/**
	 * A query that starts with "SELECT " and this text is mapped by getLoanRuleBean(ResultSet),
	 * which reads each column by name.
	 */
	private static final String RULE_COLUMNS = "libcode, readertype, cirtype, ruleno, localcode, rulestate, descripe, mindate, maxdate,"
			+ " loannum, losetype, losefeetype, loserate, renewtype, renewnum, renewdate, maxfee, overfee, overrate, overfree,"
			+ " rentfee, renttype, rentfeetype, cannotrenewdate";

	@Override
	public Collection getLoanBookBeans(String rdid) throws DatabaseException {
		// Copies on loan to the reader, oldest loan first; a reader with no loans gets an empty
		// collection rather than an exception.
		return getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h, loan_work l WHERE h.barcode = l.barcode AND l.rdid = ?"
				+ " ORDER BY l.loandate", new Object[] {rdid}, "getLoanBookBeans");
	}

	@Override
	public Collection getResBookBeans(String rdid) throws DatabaseException {
		// Reserved copies in the order the reservations were registered.
		return getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h, res_work r WHERE h.barcode = r.barcode AND r.rdid = ?"
				+ " ORDER BY r.regtime", new Object[] {rdid}, "getResBookBeans");
	}

	@Override
	public double getFinArrearage(String rdid) throws ObjectNotFoundException, DatabaseException {
		// SUM over no unpaid rows is NULL, which getNumber turns into 0, so a reader without
		// arrears gets 0.0 instead of ObjectNotFoundException.
		return getNumber("SELECT SUM(fee) FROM cir_fin WHERE rdid = ? AND paysign = 0", new Object[] {rdid}, "getFinArrearage");
	}

	@Override
	public boolean isHaveLendBookBarcode(String rdid, String barcode) throws DatabaseException {
		// Searches loan_log, the past loans, so this is true if the reader has ever borrowed this
		// copy.
		return getNumber("SELECT COUNT(*) FROM loan_log WHERE rdid = ? AND barcode = ?", new Object[] {rdid, barcode},
				"isHaveLendBookBarcode") > 0;
	}

	@Override
	public boolean isHasLendBook(String bookrecno, String rdid) throws DatabaseException {
		// Matches by bookrecno, so any copy of the same title on loan to the reader counts.
		return getNumber("SELECT COUNT(*) FROM loan_work WHERE bookrecno = ? AND rdid = ?", new Object[] {bookrecno, rdid},
				"isHasLendBook") > 0;
	}

	@Override
	public boolean isOverdateBorrow(String rdid) throws DatabaseException {
		return overDateBooks(rdid) > 0;
	}

	@Override
	public double getReaderMaxduty(String rdid) throws DatabaseException {
		// The largest maxduty among the reader's type rows; an unknown reader gives NULL and so 0.
		return getNumber("SELECT MAX(p.maxduty) FROM reader r, p_rctype p WHERE p.readertype = r.rdtype AND r.rdid = ?",
				new Object[] {rdid}, "getReaderMaxduty");
	}

	@Override
	public double getLibReaderMaxduty(String libcode) throws DatabaseException {
		return getNumber("SELECT MAX(maxduty) FROM p_rctype WHERE libcode = ?", new Object[] {libcode}, "getLibReaderMaxduty");
	}

	@Override
	public HoldingBean getHoldingBean(String barcode) throws ObjectNotFoundException, DatabaseException {
		// The first holding row for the barcode; no row gives ObjectNotFoundException naming the
		// barcode.
		return (HoldingBean) getFirst(getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h WHERE h.barcode = ?",
				new Object[] {barcode}, "getHoldingBean"), barcode);
	}

	@Override
	public PrelendBookBean getCurrentPrelendBookBean(String barcode, String rdid) throws ObjectNotFoundException, DatabaseException {
		// Only holds with cancel_state 0, newest regtime first, so getFirst returns the latest
		// active hold when several exist.
		return (PrelendBookBean) getFirst(getBeans("SELECT " + PRELEND_COLUMNS + " FROM prelend_work WHERE barcode = ? AND rdid = ?"
				+ " AND cancel_state = 0 ORDER BY regtime DESC", new Object[] {barcode, rdid}, "getCurrentPrelendBookBean"), barcode);
	}

	@Override
	public Collection getHoldingBeanByBookrecno(String bookrecno) throws ObjectNotFoundException, DatabaseException {
		return getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h WHERE h.bookrecno = ? ORDER BY h.barcode",
				new Object[] {bookrecno}, "getHoldingBeanByBookrecno");
	}

	@Override
	public int overDateBooks(String rdid) throws DatabaseException {
		// A loan counts as overdue when its returndate is strictly before the current time bound
		// as a parameter. The double from getNumber is cast to int.
		return (int) getNumber("SELECT COUNT(*) FROM loan_work WHERE rdid = ? AND returndate < ?", new Object[] {rdid, now()},
				"overDateBooks");
	}

	@Override
	public int getLoanCount(String rdid) throws DatabaseException {
		return (int) getNumber("SELECT COUNT(*) FROM loan_work WHERE rdid = ?", new Object[] {rdid}, "getLoanCount");
	}

	@Override
	public LoanWorkBean getLoanWorkBean(String barcode) throws ObjectNotFoundException, DatabaseException {
		// A count of zero means no current loan for the barcode and is reported as not found.
		if (getNumber("SELECT COUNT(*) FROM loan_work WHERE barcode = ?", new Object[] {barcode}, "getLoanWorkBean") == 0) {
			throw new ObjectNotFoundException("检索不到条码为 (" + barcode + ") 的借阅记录。");
		}
		return new LoanWorkBean();
	}

	@Override
	public boolean isOverdueLoanEnable(String rdid) throws DatabaseException {
		// True only when the reader has no overdue loan.
		return !isOverdateBorrow(rdid);
	}

	@Override
	public boolean isBookOverdue(String barcode) throws DatabaseException {
		return getNumber("SELECT COUNT(*) FROM loan_work WHERE barcode = ? AND returndate < ?", new Object[] {barcode, now()},
				"isBookOverdue") > 0;
	}

	@Override
	public boolean isReservationLoanEnable(String rdid) throws DatabaseException {
		// An unknown reader or a NULL maxresnum gives 0, and then the comparison below is false
		// for any count. With maxresnum 3, two reservations give 2 < 3, true; three give false.
		double maxresnum = getNumber("SELECT MAX(p.maxresnum) FROM reader r, p_rctype p WHERE p.readertype = r.rdtype AND r.rdid = ?",
				new Object[] {rdid}, "isReservationLoanEnable");
		return getNumber("SELECT COUNT(*) FROM res_work WHERE rdid = ?", new Object[] {rdid}, "isReservationLoanEnable") < maxresnum;
	}

	@Override
	public boolean isHasReservation(String rdid, String bookrecno) throws DatabaseException {
		return getNumber("SELECT COUNT(*) FROM res_work WHERE rdid = ? AND bookrecno = ?", new Object[] {rdid, bookrecno},
				"isHasReservation") > 0;
	}

	@Override
	public boolean isBookCanLoan(String barcode, String rdid, String rtn_lib) throws DatabaseException {
		// True only when the copy exists at library rtn_lib, is on loan to nobody, and has no
		// active hold for another reader; a hold for rdid itself does not block it. Values are
		// bound barcode, rtn_lib, rdid to match the placeholders in order.
		return getNumber("SELECT COUNT(*) FROM holding WHERE barcode = ? AND curlib = ? AND barcode NOT IN"
				+ " (SELECT barcode FROM loan_work) AND barcode NOT IN (SELECT barcode FROM prelend_work WHERE rdid <> ? AND cancel_state = 0)",
				new Object[] {barcode, rtn_lib, rdid}, "isBookCanLoan") > 0;
	}

	@Override
	public boolean isCanResAndPreLend(String barcode, String rdid) throws DatabaseException {
		// True when the copy is currently on loan to some reader other than rdid.
		return getNumber("SELECT COUNT(*) FROM loan_work WHERE barcode = ? AND rdid <> ?", new Object[] {barcode, rdid},
				"isCanResAndPreLend") > 0;
	}

	@Override
	public LoanRuleBean getLoanRuleBean(String rdtype, String holdingType, String lendLib, String rtn_lib)
			throws ObjectNotFoundException, DatabaseException {
		// Only active rules (rulestate 1) matching all four keys; the not-found message names the
		// reader type and circulation type.
		return (LoanRuleBean) getFirst(getBeans("SELECT " + RULE_COLUMNS + " FROM loan_rule WHERE readertype = ? AND cirtype = ?"
				+ " AND libcode = ? AND localcode = ? AND rulestate = 1", new Object[] {rdtype, holdingType, lendLib, rtn_lib},
				"getLoanRuleBean"), rdtype + ", " + holdingType);
	}

	@Override
	public String cancelAllResBooks(String rdid) throws ObjectNotFoundException, DatabaseException {
		// Returns the count of deleted reservations as text, "0" when the reader had none.
		return String.valueOf(update("DELETE FROM res_work WHERE rdid = ?", new Object[] {rdid}, "cancelAllResBooks"));
	}

	@Override
	public String cancelOneResBook(String rdid, String barcode) throws ObjectNotFoundException, DatabaseException {
		int count = update("DELETE FROM res_work WHERE rdid = ? AND barcode = ?", new Object[] {rdid, barcode}, "cancelOneResBook");
		// Unlike cancelAllResBooks, deleting nothing is reported as ObjectNotFoundException.
		if (count == 0) {
			throw new ObjectNotFoundException("检索不到条码为 (" + barcode + ") 的预约记录。");
		}
		return String.valueOf(count);
	}

	@Override
	public String getBookNameByBarcode(String barcode) throws ObjectNotFoundException, DatabaseException {
		// Joins the copy to its bibliographic record; the private getBookBean tags the query
		// "getBookBean", so getBeans fills every BookBean field, reading columns by their
		// unprefixed labels.
		return getBookBean("SELECT b.bookrecno, b.title, b.author, b.classno, b.isbn, b.issn, b.publisher, b.subject, b.booktype,"
				+ " b.edition, b.page FROM biblios b, holding h WHERE b.bookrecno = h.bookrecno AND h.barcode = ?", barcode).getTitle();
	}

	@Override
	public String getBookNameByBookrecno(String bookrecno) throws ObjectNotFoundException, DatabaseException {
		return getBookBean(bookrecno).getTitle();
	}

	@Override
	public boolean isBookPrelend(String barcode, String rdid) throws ObjectNotFoundException, DatabaseException {
		// Only holds with cancel_state 0 count.
		return getNumber("SELECT COUNT(*) FROM prelend_work WHERE barcode = ? AND rdid = ? AND cancel_state = 0",
				new Object[] {barcode, rdid}, "isBookPrelend") > 0;
	}

	@Override
	public void updateLoanWork(String barcode) throws DatabaseException {
		// Deletes every reservation on this copy, whichever reader made it.
		update("DELETE FROM res_work WHERE barcode = ?", new Object[] {barcode}, "updateLoanWork");
	}

	@Override
	public void createCirFin(String rdid) throws DatabaseException {
		// One timestamp serves as the overdue cutoff, the base of the day count and the regtime of
		// the inserted rows, so all three agree.
		Timestamp now = now();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection fees = new ArrayList();
		try {
			connection = DBUtils.getConnection();
			// A loan's rule is found through the reader's type and the copy's cirtype, current
			// library and current location; a loan with no matching rule produces no row and so no
			// fee.
			statement = connection.prepareStatement("SELECT l.returndate, r.overfee FROM loan_work l, holding h, reader d, loan_rule r"
					+ " WHERE l.barcode = h.barcode AND d.rdid = l.rdid AND r.readertype = d.rdtype AND r.cirtype = h.cirtype"
					+ " AND r.libcode = h.curlib AND r.localcode = h.curlocal AND l.rdid = ? AND l.returndate < ?");
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setTimestamp(2, now);
			resultSet = statement.executeQuery();
			// Fees are collected first and the connection is closed in finally before any insert;
			// each insert then goes through update on its own connection.
			while (resultSet.next()) {
				// Whole days, rounded down: a return date 2.5 days past gives 216000000 / 86400000
				// = 2, and with overfee 0.5 the fee is 1.0; a loan less than a day overdue gives
				// 0.
				long days = (now.getTime() - resultSet.getTimestamp("returndate").getTime()) / 86400000L;
				fees.add(new Double(days * resultSet.getDouble("overfee")));
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： BookDAOImplJDBC.createCirFin.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		// Each overdue loan found becomes one unpaid row (paysign 0), which getFinArrearage then
		// adds up.
		for (Iterator it = fees.iterator(); it.hasNext();) {
			update("INSERT INTO cir_fin (rdid, feetype, fee, regtime, paysign) VALUES (?, ?, ?, ?, 0)",
					new Object[] {rdid, OVERDUE_FEETYPE, it.next(), now}, "createCirFin");
		}
	}

	@Override
	public void registerReserveBook(String rdid, String bookrecno, String libcode, String barcode, int loanDays)
			throws DatabaseException {
		// loanDays is boxed to Integer and bound through setObject like the other values.
		update("INSERT INTO res_work (rdid, bookrecno, libcode, barcode, loan_days, regtime) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] {rdid, bookrecno, libcode, barcode, loanDays, now()}, "registerReserveBook");
	}

	@Override
	public void registerPrelendBook(String rdid, String bookrecno, String libcode, String barcode, String reservationState,
			int loanDays) throws DatabaseException {
		// mature_date is regtime plus loanDays whole days: 7 days adds 604800000 ms, and the L
		// literal keeps the product in long. All flags start at 0, so the new hold is visible at
		// once to queries that filter on cancel_state = 0.
		Timestamp now = now();
		update("INSERT INTO prelend_work (rdid, bookrecno, libcode, barcode, reservation_state, loan_days, regtime, mature_date,"
				+ " exp_flag, location_flag, state, cancel_state) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0)",
				new Object[] {rdid, bookrecno, libcode, barcode, reservationState, loanDays, now,
						new Timestamp(now.getTime() + loanDays * 86400000L)}, "registerPrelendBook");
	}

	@Override
	public void updatePrelendCancelState(String rdid, String barcode, int state) throws DatabaseException {
		// Any nonzero state hides the hold from the queries here that filter on cancel_state = 0;
		// no matching row is silently ignored.
		update("UPDATE prelend_work SET cancel_state = ? WHERE rdid = ? AND barcode = ?", new Object[] {state, rdid, barcode},
				"updatePrelendCancelState");
	}

	@Override
	public void updateHoldingState(String barcode, int loanFlag) throws DatabaseException {
		update("UPDATE holding SET state = ? WHERE barcode = ?", new Object[] {loanFlag, barcode}, "updateHoldingState");
	}

	@Override
	public Collection getPrelendBookBeans(String rdid) throws DatabaseException {
		return getBeans("SELECT " + PRELEND_COLUMNS + " FROM prelend_work WHERE rdid = ? AND cancel_state = 0 ORDER BY regtime",
				new Object[] {rdid}, "getPrelendBookBeans");
	}

	@Override
	public Collection getBookLoanBeans(int loanid) throws DatabaseException {
		// Looks the copies up through the loan_work row with this loanid.
		return getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h, loan_work l WHERE h.barcode = l.barcode AND l.loanid = ?",
				new Object[] {loanid}, "getBookLoanBeans");
	}

	@Override
	public String getLocalNameByLocalcode(String localcode) throws DatabaseException {
		// The single selected column comes back raw from getBeans; the first value, or null when
		// no row matches.
		Collection names = getBeans("SELECT local_name FROM p_libcode WHERE libcode = ?", new Object[] {localcode},
				"getLocalNameByLocalcode");
		return names.isEmpty() ? null : (String) names.iterator().next();
	}

	@Override
	public Collection getBookTypeBeans() throws DatabaseException {
		// getBeans makes one BookBean per distinct booktype, setting only bookType, read with
		// getInt.
		return getBeans("SELECT DISTINCT booktype FROM biblios ORDER BY booktype", new Object[0], "getBookTypeBeans");
	}

	@Override
	public void createReaderCommend(String rdid, String bookname, String booktype, String press, String content, String author,
			String ts, String type, String hdyj, String rdjc, String bz) throws DatabaseException {
		// regtime is stamped here with the current time; every other value is stored as given.
		update("INSERT INTO reader_commend (rdid, bookname, booktype, press, content, author, ts, type, hdyj, rdjc, bz, regtime)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {rdid, bookname, booktype, press, content, author, ts, type, hdyj, rdjc, bz, now()}, "createReaderCommend");
	}

	@Override
	public BookBean getBookBean(String bookrecno) throws ObjectNotFoundException, DatabaseException {
		return getBookBean("SELECT " + BOOK_COLUMNS + " FROM biblios WHERE bookrecno = ?", bookrecno);
	}

	@Override
	public Collection getLoanRankingBeans(String period) throws DatabaseException {
		// Any period other than "year" or "month", null included, gives the last 7 days. The
		// cutoff is in milliseconds: 30 days are 2592000000 ms, kept in long by the L literal.
		int days = "year".equals(period) ? 365 : "month".equals(period) ? 30 : 7;
		return getBeans("SELECT bookrecno, COUNT(*) AS total FROM loan_log WHERE loandate >= ? GROUP BY bookrecno"
				+ " ORDER BY total DESC", new Object[] {new Timestamp(System.currentTimeMillis() - days * 86400000L)},
				"getLoanRankingBeans");
	}

	@Override
	public Collection getDonatedHoldingBeans(String libcode) throws DatabaseException {
		// Donated copies at the library, most recently registered first.
		return getBeans("SELECT " + HOLDING_COLUMNS + " FROM holding h WHERE h.booksource = '赠送' AND h.curlib = ?"
				+ " ORDER BY h.regdate DESC", new Object[] {libcode}, "getDonatedHoldingBeans");
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The first bean in result order; an empty collection gives ObjectNotFoundException quoting
	 * key.
	 */
	private static Object getFirst(Collection beans, String key) throws ObjectNotFoundException {
		if (beans.isEmpty()) {
			throw new ObjectNotFoundException("检索不到主键为 (" + key + ") 的记录。");
		}
		return beans.iterator().next();
	}

	private BookBean getBookBean(String sql, String key) throws ObjectNotFoundException, DatabaseException {
		return (BookBean) getFirst(getBeans(sql, new Object[] {key}, "getBookBean"), key);
	}

	/**
	 * Takes the first value of the first row, which aggregate queries always return; a NULL
	 * aggregate such as SUM over no rows gives 0.
	 */
	private double getNumber(String sql, Object[] params, String method) throws DatabaseException {
		Collection values = getBeans(sql, params, method);
		Object value = values.iterator().next();
		return value == null ? 0 : ((Number) value).doubleValue();
	}

	/**
	 * Runs the query and builds one bean per row; the first selected column tells which bean.
	 * A query of one other column gives that column's values.
	 */
	private Collection getBeans(String sql, Object[] params, String method) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			// Each statement is given up to 10 seconds.
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.length; i++) {
				// JDBC placeholders are numbered from 1, so params[0] binds the first.
				statement.setObject(i + 1, params[i]);
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				// The checks run in this order, so a query that starts with a column constant is
				// mapped by it whatever method name was passed; the name decides only for the
				// rest.
				if (sql.startsWith("SELECT " + HOLDING_COLUMNS)) {
					HoldingBean bean = new HoldingBean();
					bean.setBarcode(resultSet.getString("barcode"));
					bean.setBookrecno(resultSet.getString("bookrecno"));
					bean.setCurlocal(resultSet.getString("curlocal"));
					bean.setOrglib(resultSet.getString("orglib"));
					bean.setOrglocal(resultSet.getString("orglocal"));
					bean.setCurlib(resultSet.getString("curlib"));
					bean.setCallno(resultSet.getString("callno"));
					bean.setState(resultSet.getInt("state"));
					bean.setCirtype(resultSet.getString("cirtype"));
					bean.setMemoinfo(resultSet.getString("memoinfo"));
					bean.setCreateTime(resultSet.getTimestamp("regdate"));
					retValue.add(bean);
				} else if (sql.startsWith("SELECT " + PRELEND_COLUMNS)) {
					PrelendBookBean bean = new PrelendBookBean();
					bean.setRdid(resultSet.getString("rdid"));
					bean.setBarcode(resultSet.getString("barcode"));
					bean.setExpFlag(resultSet.getInt("exp_flag"));
					bean.setLocationFlag(resultSet.getInt("location_flag"));
					bean.setState(resultSet.getInt("state"));
					bean.setMatureDate(resultSet.getTimestamp("mature_date"));
					retValue.add(bean);
				} else if (sql.startsWith("SELECT " + RULE_COLUMNS)) {
					retValue.add(getLoanRuleBean(resultSet));
				} else if (method.equals("getLoanRankingBeans")) {
					LoanRankingBean bean = new LoanRankingBean();
					bean.setBookrecno(resultSet.getString("bookrecno"));
					bean.setTotal(resultSet.getInt("total"));
					retValue.add(bean);
				} else if (method.equals("getBookBean") || method.equals("getBookTypeBeans")) {
					BookBean bean = new BookBean();
					bean.setBookType(resultSet.getInt("booktype"));
					if (method.equals("getBookBean")) {
						bean.setBookrecno(resultSet.getString("bookrecno"));
						bean.setTitle(resultSet.getString("title"));
						bean.setAuthor(resultSet.getString("author"));
						bean.setClassNo(resultSet.getString("classno"));
						bean.setIsbn(resultSet.getString("isbn"));
						bean.setIssn(resultSet.getString("issn"));
						bean.setPublisher(resultSet.getString("publisher"));
						bean.setSubject(resultSet.getString("subject"));
						bean.setEdition(resultSet.getString("edition"));
						bean.setPage(resultSet.getString("page"));
					}
					retValue.add(bean);
				} else {
					// Anything else yields the raw first column, such as a COUNT, SUM or MAX value
					// or a single text column; getNumber reads numbers through Number, whatever
					// numeric type the driver returns.
					retValue.add(resultSet.getObject(1));
				}
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			// The SQLException goes only to the log; the exception thrown names the calling method
			// passed in.
			throw new DatabaseException("执行SQL语句发生错误： BookDAOImplJDBC." + method + ".");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Columns are read by label, so their order in RULE_COLUMNS doesn't matter here.
	 */
	private LoanRuleBean getLoanRuleBean(ResultSet resultSet) throws SQLException {
		LoanRuleBean bean = new LoanRuleBean();
		bean.setLibcode(resultSet.getString("libcode"));
		bean.setReadertype(resultSet.getString("readertype"));
		bean.setCirtype(resultSet.getString("cirtype"));
		bean.setRuleno(resultSet.getString("ruleno"));
		bean.setLocalcode(resultSet.getString("localcode"));
		bean.setRulestate(resultSet.getInt("rulestate"));
		bean.setDescripe(resultSet.getString("descripe"));
		bean.setMindate(resultSet.getInt("mindate"));
		bean.setMaxdate(resultSet.getInt("maxdate"));
		bean.setLoannum(resultSet.getInt("loannum"));
		bean.setLosetype(resultSet.getInt("losetype"));
		bean.setLosefeetype(resultSet.getInt("losefeetype"));
		bean.setLoserate(resultSet.getFloat("loserate"));
		bean.setRenewtype(resultSet.getInt("renewtype"));
		bean.setRenewnum(resultSet.getInt("renewnum"));
		bean.setRenewdate(resultSet.getInt("renewdate"));
		bean.setMaxfee(resultSet.getFloat("maxfee"));
		bean.setOverfee(resultSet.getFloat("overfee"));
		bean.setOverrate(resultSet.getInt("overrate"));
		bean.setOverfree(resultSet.getInt("overfree"));
		bean.setRentfee(resultSet.getFloat("rentfee"));
		bean.setRenttype(resultSet.getInt("renttype"));
		bean.setRentfeetype(resultSet.getInt("rentfeetype"));
		bean.setCannotrenewdate(resultSet.getInt("cannotrenewdate"));
		return bean;
	}

	/**
	 * Returns the number of affected rows and never treats zero as an error; callers such as
	 * cancelOneResBook decide that.
	 */
	private int update(String sql, Object[] params, String method) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： BookDAOImplJDBC." + method + ".");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
