/*
 * Exports library data as four XML files into the directory given by
 * NetOfficeConfig.getExpXmlPath(): loan rankings for year, month and week; new books with their
 * holdings; recommended books with their holdings; and donated holdings. Each static method reads
 * rows through the DAOFactory DAOs and builds the XML text in a StringBuffer, passing free-text
 * fields through StringUtil.changeXMLChar. It then wraps the text in a root element, deletes any
 * earlier file of the same name and writes the result as UTF-8. The methods share no fields and
 * can be called in any order, each reading the path and data afresh. Most exceptions are absorbed,
 * so a failing record or section drops out instead of stopping the whole export.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.BibliosBean;
import com.telrivo.db.BookBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.HoldStateBean;
import com.telrivo.db.HoldingBean;
import com.telrivo.db.LoanRankingBean;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static export methods and no state, so nothing has to be constructed or initialised
 * before calling them.
 */
public class ExpXmlFile {
	
	/**
	 * 导出借阅排行
	 */
	public static void expLoanRanking(){
		// The file name is appended directly to this path, so it needs a trailing separator:
		// "/data/exp/" gives "/data/exp/loan_ranking.xml", while "/data/exp" would give
		// "/data/exploan_ranking.xml".
		String filePath = NetOfficeConfig.getExpXmlPath();
		
		// One buffer per period, each filled inside its own try block, so a failure while fetching
		// one period leaves only that section empty and the other two are still exported.
		StringBuffer yearLoanReankingBuff = new StringBuffer();
		StringBuffer monthLoanReankingBuff = new StringBuffer();
		StringBuffer weekLoanReankingBuff = new StringBuffer();
		
		try {

			// Rankings for the "year" period; showorder below is taken purely from iteration
			// order, so the rank written is whatever order the DAO returns the beans in.
			Collection yearLoanRankingBeans = DAOFactory
					.getBookDAO()
					.getLoanRankingBeans("year");
			
			// rows restarts at zero for each period and is incremented before use, so three beans
			// get showorder values 1, 2 and 3.
			int rows = 0;
			Iterator yearLoanRankingIter = yearLoanRankingBeans.iterator();
			while (yearLoanRankingIter.hasNext()) {
				LoanRankingBean loanRankingBean = (LoanRankingBean) yearLoanRankingIter.next();

				String bookrecno = loanRankingBean.getBookrecno();
				int total = loanRankingBean.getTotal();
				// The title starts out empty so that a failed name lookup still writes the book,
				// with an empty title element, instead of dropping it from the ranking.
				String title = "";
				try {
					title = DAOFactory.getBookDAO().getBookNameByBookrecno(bookrecno);
				} catch (Exception e) {
				}
				rows++;
				yearLoanReankingBuff.append("<book>\n");
				yearLoanReankingBuff.append("<showorder>" + rows + "</showorder>\n");
				yearLoanReankingBuff.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
				yearLoanReankingBuff.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
				yearLoanReankingBuff.append("<total>" + total + "</total>\n");
				yearLoanReankingBuff.append("</book>\n");
			}	

		} catch (Exception e) {
		}
		
		try {

			// Same steps as the year block, filling monthLoanReankingBuff from the "month" ranking
			// with its own showorder count starting at 1.
			Collection yearLoanRankingBeans = DAOFactory
					.getBookDAO()
					.getLoanRankingBeans("month");
			
			int rows = 0;
			Iterator yearLoanRankingIter = yearLoanRankingBeans.iterator();
			while (yearLoanRankingIter.hasNext()) {
				LoanRankingBean loanRankingBean = (LoanRankingBean) yearLoanRankingIter.next();

				String bookrecno = loanRankingBean.getBookrecno();
				int total = loanRankingBean.getTotal();
				String title = "";
				try {
					title = DAOFactory.getBookDAO().getBookNameByBookrecno(bookrecno);
				} catch (Exception e) {
				}
				rows++;
				monthLoanReankingBuff.append("<book>\n");
				monthLoanReankingBuff.append("<showorder>" + rows + "</showorder>\n");
				monthLoanReankingBuff.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
				monthLoanReankingBuff.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
				monthLoanReankingBuff.append("<total>" + total + "</total>\n");
				monthLoanReankingBuff.append("</book>\n");
			}	

		} catch (Exception e) {
		}
		
		try {

			// Same steps again for the "week" ranking, filling weekLoanReankingBuff.
			Collection yearLoanRankingBeans = DAOFactory
					.getBookDAO()
					.getLoanRankingBeans("week");
			
			int rows = 0;
			Iterator yearLoanRankingIter = yearLoanRankingBeans.iterator();
			while (yearLoanRankingIter.hasNext()) {
				LoanRankingBean loanRankingBean = (LoanRankingBean) yearLoanRankingIter.next();

				String bookrecno = loanRankingBean.getBookrecno();
				int total = loanRankingBean.getTotal();
				String title = "";
				try {
					title = DAOFactory.getBookDAO().getBookNameByBookrecno(bookrecno);
				} catch (Exception e) {
				}
				rows++;
				weekLoanReankingBuff.append("<book>\n");
				weekLoanReankingBuff.append("<showorder>" + rows + "</showorder>\n");
				weekLoanReankingBuff.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
				weekLoanReankingBuff.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
				weekLoanReankingBuff.append("<total>" + total + "</total>\n");
				weekLoanReankingBuff.append("</book>\n");
			}	

		} catch (Exception e) {
		}
		
		// All three period elements are always written, in year, month, week order, even when a
		// buffer is empty; an empty month gives "<month>\n</month>\n".
		String bookXml = "<?xml version=\"1.0\"?>\n"
				+ "<loanranking>\n"
				+ "<year>\n"
				+ yearLoanReankingBuff
				+ "</year>\n"
				+ "<month>\n"
				+ monthLoanReankingBuff
				+ "</month>\n"
				+ "<week>\n"
				+ weekLoanReankingBuff
				+ "</week>\n"
				+"</loanranking>\n";
		
		//如果已有导出的文件则先删除
		try {
			// A failed delete is ignored; opening the PrintWriter below truncates an existing file
			// anyway, so the old content is still replaced.
			File xmlFile = new File(filePath + "loan_ranking.xml");
			if (xmlFile.isFile()) {
				xmlFile.delete();
			}
		} catch (Exception e) {
		}
		 
		 //写入到xml文件中
		try {
			// With an empty configured path the write is skipped and no ranking file is produced.
			if (filePath.length() != 0) {
				// The XML declaration names no encoding, and UTF-8 is the XML default, so readers
				// decode this file correctly. PrintWriter.print reports no I/O errors by throwing,
				// so only a failure to open the file reaches the catch below.
				PrintWriter pw = new PrintWriter(filePath + "loan_ranking.xml", "UTF-8");
				pw.print(bookXml);
				pw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes new_book.xml: one biblios element for each bookrecno returned by
	 * getNewBibliosBookrecnos, holding its bibliographic fields and a holdings list in which
	 * library, location and state codes are resolved to names. Any exception while one book is
	 * being built rolls the buffer back to where that book started, so the file keeps only
	 * complete entries and the next book is still processed.
	 */
	public static void expNewBookXmlFile() {
		String filePath = NetOfficeConfig.getExpXmlPath();

		// If fetching the bookrecno list or the hold states fails, this outer catch ends the
		// method before the delete, so an existing new_book.xml is left as it was.
		try {
			//获取所有新书书目信息
			Vector bookrecnoV = DAOFactory.getBibliosDAO().getNewBibliosBookrecnos();
			
			//获取馆藏状态信息
			Collection holdStateBeans = DAOFactory.getPLibcode().getHoldStateBeans();

			StringBuffer bibliosXmlBuffer = new StringBuffer();
			// Each element of the Vector is cast to String, so a non-String entry throws outside
			// the per-book try and this outer catch ends the whole export.
			for (int i = 0; i < bookrecnoV.size(); i++) {
				String bookrecno = (String)bookrecnoV.get(i);
				// start records the buffer length before this book. If the buffer holds 1200
				// characters and a holdings query fails after 400 more were appended,
				// setLength(1200) in the catch discards those 400.
				int start = bibliosXmlBuffer.length();
				
				try {
					//获取每本书的信息
					BookBean bookBean = DAOFactory.getBookDAO().getBookBean(bookrecno);
					// A null bean from getBookBean throws here, before anything is appended for
					// this book, so that book is simply left out.
					int bookType = bookBean.getBookType();
					String title = bookBean.getTitle();
					String isbn = bookBean.getIsbn();
					String issn = bookBean.getIssn();
					String subject = bookBean.getSubject();
					String classNo = bookBean.getClassNo();
					String author = bookBean.getAuthor();
					String publisher = bookBean.getPublisher();
					String edition = bookBean.getEdition();
					String page = bookBean.getPage();
					
					// Null fields are turned into empty strings so that each element below is
					// still written, empty, for a record missing that field.
					if (title == null) {
						title = "";
					}
					if (isbn == null) {
						isbn = "";
					}
					if (issn == null) {
						issn = "";
					}
					if (subject == null) {
						subject = "";
					}
					if (classNo == null) {
						classNo = "";
					}
					if (author == null) {
						author = "";
					}
					if (publisher == null) {
						publisher = "";
					}
					if (edition == null) {
						edition = "";
					}
					if (page == null) {
						page = "";
					}
					
					//构建每本书的信息
					bibliosXmlBuffer.append("<biblios>\n");
					bibliosXmlBuffer.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
					bibliosXmlBuffer.append("<booktype>" + bookType + "</booktype>\n");
					bibliosXmlBuffer.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
					bibliosXmlBuffer.append("<isbn>" + StringUtil.changeXMLChar(isbn) + "</isbn>\n");
					bibliosXmlBuffer.append("<issn>" + StringUtil.changeXMLChar(issn) + "</issn>\n");
					bibliosXmlBuffer.append("<subject>" + StringUtil.changeXMLChar(subject) + "</subject>\n");
					bibliosXmlBuffer.append("<classno>" + StringUtil.changeXMLChar(classNo) + "</classno>\n");
					bibliosXmlBuffer.append("<author>" + StringUtil.changeXMLChar(author) + "</author>\n");
					bibliosXmlBuffer.append("<publisher>" + StringUtil.changeXMLChar(publisher) + "</publisher>\n");
					bibliosXmlBuffer.append("<page>" + StringUtil.changeXMLChar(page) + "</page>\n");
					bibliosXmlBuffer.append("<createtime>" + DateUtil.formatDate(bookBean.getCreateTime()) + "</createtime>\n");
					// The holdings element is opened before the holdings are queried; a failing
					// query is still covered by the rollback to start, so no unclosed element
					// remains.
					bibliosXmlBuffer.append("<holdings>\n");
					
					//获取每本书的馆藏信息
					Collection holdingBeans = DAOFactory
							.getBookDAO()
							.getHoldingBeanByBookrecno(bookrecno);
					Iterator holdingIter = holdingBeans.iterator();
					while (holdingIter.hasNext()) {
						HoldingBean holdingBean = (HoldingBean) holdingIter.next();

						String barcode = holdingBean.getBarcode();
						String curlocal = holdingBean.getCurlocal();
						String orglib = holdingBean.getOrglib();
						String orglocal = holdingBean.getOrglocal();
						String curlib = holdingBean.getCurlib();
						String callno = holdingBean.getCallno();
						String cirtype = holdingBean.getCirtype();
						int state = holdingBean.getState();
						
						// Null codes become empty strings before they are both written and passed
						// to the name lookups below.
						if (curlocal == null) {
							curlocal = "";
						}
						if (orglocal == null) {
							orglocal = "";
						}
						if (orglib == null) {
							orglib = "";
						}
						if (curlib == null) {
							curlib = "";
						}
						if (callno == null) {
							callno = "";
						}
						if (cirtype == null) {
							cirtype = "";
						}
						
						// Four name lookups per holding, each through the PLibcode DAO; three
						// holdings on one book make twelve lookups.
						String orglibName = DAOFactory.getPLibcode().getSimpleName(orglib);
						String curlibName = DAOFactory.getPLibcode().getSimpleName(curlib);
						String orglocalName = DAOFactory.getPLibcode().getLocalName(orglocal);
						String curlocalName = DAOFactory.getPLibcode().getLocalName(curlocal);
						
						// Linear scan for the first hold state whose stateType equals the
						// holding's state. With no match stateName stays empty while the number is
						// still written, so state 5 with no entry gives <state>5</state> and
						// <state_name></state_name>.
						String stateName = "";
						Iterator holdStateIter = holdStateBeans.iterator();
						while (holdStateIter.hasNext()) {
							HoldStateBean holdStateBean = (HoldStateBean) holdStateIter.next();
							if (holdStateBean.getStateType() == state) {
								stateName = holdStateBean.getName();
								break;
							}
						}
						
						bibliosXmlBuffer.append("<holding>\n");
						bibliosXmlBuffer.append("<barcode>" + barcode + "</barcode>\n");
						bibliosXmlBuffer.append("<orglib>" + orglib + "</orglib>\n");
						bibliosXmlBuffer.append("<orglib_name>" + orglibName + "</orglib_name>\n");
						bibliosXmlBuffer.append("<curlib>" + curlib + "</curlib>\n");
						bibliosXmlBuffer.append("<curlib_name>" + curlibName + "</curlib_name>\n");
						bibliosXmlBuffer.append("<orglocal>" + orglocal + "</orglocal>\n");
						bibliosXmlBuffer.append("<orglocal_name>" + orglocalName + "</orglocal_name>\n");
						bibliosXmlBuffer.append("<curlocal>" + curlocal + "</curlocal>\n");
						bibliosXmlBuffer.append("<curlocal_name>" + curlocalName + "</curlocal_name>\n");
						bibliosXmlBuffer.append("<callno>" + callno + "</callno>\n");
						bibliosXmlBuffer.append("<state>" + state + "</state>\n");
						bibliosXmlBuffer.append("<state_name>" + stateName + "</state_name>\n");
						bibliosXmlBuffer.append("<cirtype>" + cirtype + "</cirtype>\n");
						bibliosXmlBuffer.append("</holding>\n");
					}
					
					bibliosXmlBuffer.append("</holdings>\n");
					bibliosXmlBuffer.append("</biblios>\n");
				} catch (Exception e) {
					// Truncating to start removes this book's partial output, including an opened
					// biblios or holdings element, keeping the buffer well-formed.
					bibliosXmlBuffer.setLength(start);
				}
			}

			// The root element is book, with the biblios entries as its children in the order of
			// the bookrecno list.
			String bookXml = "<?xml version=\"1.0\" ?>\n"
					+ "<book>\n" + bibliosXmlBuffer
					+ "</book>\n";

			//如果有导出的新书文件则先把先删除
			try {
				// Same delete-then-write steps as the ranking export, here for new_book.xml.
				File xmlFile = new File(filePath + "new_book.xml");
				if (xmlFile.isFile()) {
					xmlFile.delete();
				}
			} catch (Exception e) {
			}
			//写入到xml文件中
			try {
				// An empty path again skips the write, so no file is created.
				if (filePath.length() != 0) {
					PrintWriter pw = new PrintWriter(filePath + "new_book.xml", "UTF-8");
					pw.print(bookXml);
					pw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Writes recommend_book.xml with the same per-book steps and rollback as the new-book export.
	 * The source here is a collection of BibliosBean, and each entry's rowid is written as the
	 * first child of its biblios element.
	 */
	public static void expRecommendBookXmlFile() {
		String filePath = NetOfficeConfig.getExpXmlPath();
		// A failure fetching the recommended list or the hold states ends the method here, leaving
		// any existing recommend_book.xml untouched.
		try {
			//获取所有推荐书目信息
			Collection bibliosBeans = DAOFactory.getBibliosDAO().getRecommendBookrecnos();
			
			//获取馆藏状态信息
			Collection holdStateBeans = DAOFactory.getPLibcode().getHoldStateBeans();
			
			StringBuffer bibliosXmlBuffer = new StringBuffer();

			Iterator bibliosIter = bibliosBeans.iterator();
			while (bibliosIter.hasNext()) {
				BibliosBean bibliosBean = (BibliosBean)bibliosIter.next();

				String bookrecno = bibliosBean.getBookrecno();
				// rowid comes from the recommendation bean, not from the book record, and is
				// written unchanged.
				String rowid = bibliosBean.getRowid();
				// Marks the rollback point for this book, as in the new-book export.
				int start = bibliosXmlBuffer.length();
				
				try {
					//获取每本书的信息
					BookBean bookBean = DAOFactory.getBookDAO().getBookBean(bookrecno);
					int bookType = bookBean.getBookType();
					String title = bookBean.getTitle();
					String isbn = bookBean.getIsbn();
					String issn = bookBean.getIssn();
					String subject = bookBean.getSubject();
					String classNo = bookBean.getClassNo();
					String author = bookBean.getAuthor();
					String publisher = bookBean.getPublisher();
					String edition = bookBean.getEdition();
					String page = bookBean.getPage();
					
					if (title == null) {
						title = "";
					}
					if (isbn == null) {
						isbn = "";
					}
					if (issn == null) {
						issn = "";
					}
					if (subject == null) {
						subject = "";
					}
					if (classNo == null) {
						classNo = "";
					}
					if (author == null) {
						author = "";
					}
					if (publisher == null) {
						publisher = "";
					}
					if (edition == null) {
						edition = "";
					}
					if (page == null) {
						page = "";
					}
					
					//构建每本书的信息
					bibliosXmlBuffer.append("<biblios>\n");
					bibliosXmlBuffer.append("<rowid>" + rowid + "</rowid>\n");
					bibliosXmlBuffer.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
					bibliosXmlBuffer.append("<booktype>" + bookType + "</booktype>\n");
					bibliosXmlBuffer.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
					bibliosXmlBuffer.append("<isbn>" + StringUtil.changeXMLChar(isbn) + "</isbn>\n");
					bibliosXmlBuffer.append("<issn>" + StringUtil.changeXMLChar(issn) + "</issn>\n");
					bibliosXmlBuffer.append("<subject>" + StringUtil.changeXMLChar(subject) + "</subject>\n");
					bibliosXmlBuffer.append("<classno>" + StringUtil.changeXMLChar(classNo) + "</classno>\n");
					bibliosXmlBuffer.append("<author>" + StringUtil.changeXMLChar(author) + "</author>\n");
					bibliosXmlBuffer.append("<publisher>" + StringUtil.changeXMLChar(publisher) + "</publisher>\n");
					bibliosXmlBuffer.append("<page>" + StringUtil.changeXMLChar(page) + "</page>\n");
					bibliosXmlBuffer.append("<createtime>" + DateUtil.formatDate(bookBean.getCreateTime()) + "</createtime>\n");
					bibliosXmlBuffer.append("<holdings>\n");
					
					//获取每本书的馆藏信息
					Collection holdingBeans = DAOFactory
							.getBookDAO()
							.getHoldingBeanByBookrecno(bookrecno);
					Iterator holdingIter = holdingBeans.iterator();
					while (holdingIter.hasNext()) {
						HoldingBean holdingBean = (HoldingBean) holdingIter.next();

						String barcode = holdingBean.getBarcode();
						String curlocal = holdingBean.getCurlocal();
						String orglib = holdingBean.getOrglib();
						String orglocal = holdingBean.getOrglocal();
						String curlib = holdingBean.getCurlib();
						String callno = holdingBean.getCallno();
						String cirtype = holdingBean.getCirtype();
						int state = holdingBean.getState();
						
						if (curlocal == null) {
							curlocal = "";
						}
						if (orglocal == null) {
							orglocal = "";
						}
						if (orglib == null) {
							orglib = "";
						}
						if (curlib == null) {
							curlib = "";
						}
						if (callno == null) {
							callno = "";
						}
						if (cirtype == null) {
							cirtype = "";
						}
						
						String orglibName = DAOFactory.getPLibcode().getSimpleName(orglib);
						String curlibName = DAOFactory.getPLibcode().getSimpleName(curlib);
						String orglocalName = DAOFactory.getPLibcode().getLocalName(orglocal);
						String curlocalName = DAOFactory.getPLibcode().getLocalName(curlocal);
						
						String stateName = "";
						// The same shared hold state list is scanned for every holding; an unknown
						// state leaves state_name empty.
						Iterator holdStateIter = holdStateBeans.iterator();
						while (holdStateIter.hasNext()) {
							HoldStateBean holdStateBean = (HoldStateBean) holdStateIter.next();
							if (holdStateBean.getStateType() == state) {
								stateName = holdStateBean.getName();
								break;
							}
						}
						
						bibliosXmlBuffer.append("<holding>\n");
						bibliosXmlBuffer.append("<barcode>" + barcode + "</barcode>\n");
						bibliosXmlBuffer.append("<orglib>" + orglib + "</orglib>\n");
						bibliosXmlBuffer.append("<orglib_name>" + orglibName + "</orglib_name>\n");
						bibliosXmlBuffer.append("<curlib>" + curlib + "</curlib>\n");
						bibliosXmlBuffer.append("<curlib_name>" + curlibName + "</curlib_name>\n");
						bibliosXmlBuffer.append("<orglocal>" + orglocal + "</orglocal>\n");
						bibliosXmlBuffer.append("<orglocal_name>" + orglocalName + "</orglocal_name>\n");
						bibliosXmlBuffer.append("<curlocal>" + curlocal + "</curlocal>\n");
						bibliosXmlBuffer.append("<curlocal_name>" + curlocalName + "</curlocal_name>\n");
						bibliosXmlBuffer.append("<callno>" + callno + "</callno>\n");
						bibliosXmlBuffer.append("<state>" + state + "</state>\n");
						bibliosXmlBuffer.append("<state_name>" + stateName + "</state_name>\n");
						bibliosXmlBuffer.append("<cirtype>" + cirtype + "</cirtype>\n");
						bibliosXmlBuffer.append("</holding>\n");
					}
					
					bibliosXmlBuffer.append("</holdings>\n");
					bibliosXmlBuffer.append("</biblios>\n");
				} catch (Exception e) {
					// Restores the buffer to its length before this book, dropping any partial
					// biblios element.
					bibliosXmlBuffer.setLength(start);
				}
			}

			String bookXml = "<?xml version=\"1.0\" ?>\n"
					+ "<book>\n" + bibliosXmlBuffer
					+ "</book>\n";

			//如果已有导出的推荐书文件则先删除
			try {
				// The old recommend file is removed first; a failed delete is ignored because the
				// write below replaces the content.
				File xmlFile = new File(filePath + "recommend_book.xml");
				if (xmlFile.isFile()) {
					xmlFile.delete();
				}
			} catch (Exception e) {
			}
			//写入到xml文件中
			try {
				if (filePath.length() != 0) {
					PrintWriter pw = new PrintWriter(filePath + "recommend_book.xml", "UTF-8");
					pw.print(bookXml);
					pw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes donated_book.xml: one holding element per donated holding, with its title looked up
	 * by bookrecno and its codes resolved to names. There is no per-book record here, so all other
	 * fields come straight from the HoldingBean itself.
	 */
	public static void expDonatedXmlFile() {
		String filePath = NetOfficeConfig.getExpXmlPath();
		// If the donated holdings or the hold states cannot be fetched, this outer catch ends the
		// method and any existing donated_book.xml stays in place.
		try {
			//获取所有捐赠书的馆藏信息
			Collection donatedHoldingBeans = DAOFactory.getBibliosDAO().getDonatedHoldingBeans();
			
			//获取馆藏状态信息
			Collection holdStateBeans = DAOFactory.getPLibcode().getHoldStateBeans();
			
			StringBuffer bibliosXmlBuffer = new StringBuffer();

			Iterator holdingIter = donatedHoldingBeans.iterator();
			while (holdingIter.hasNext()) {
				HoldingBean holdingBean = (HoldingBean) holdingIter.next();

				String bookrecno = holdingBean.getBookrecno();
				
				// The title and name lookups all run before the first append for this holding, so
				// a failure in any of them drops the whole holding and moves on to the next.
				try {
					//获取每本捐赠书到的信息
					String title = DAOFactory.getBookDAO().getBookNameByBookrecno(bookrecno);

					String barcode = holdingBean.getBarcode();
					String curlocal = holdingBean.getCurlocal();
					String orglib = holdingBean.getOrglib();
					String orglocal = holdingBean.getOrglocal();
					String curlib = holdingBean.getCurlib();
					String callno = holdingBean.getCallno();
					String cirtype = holdingBean.getCirtype();
					String memoinfo = holdingBean.getMemoinfo();
					int state = holdingBean.getState();
					
					if (curlocal == null) {
						curlocal = "";
					}
					if (orglocal == null) {
						orglocal = "";
					}
					if (orglib == null) {
						orglib = "";
					}
					if (curlib == null) {
						curlib = "";
					}
					if (callno == null) {
						callno = "";
					}
					if (cirtype == null) {
						cirtype = "";
					}
					// memoinfo is the only free-text holding field here that is null-checked and
					// later escaped for XML.
					if (memoinfo == null) {
						memoinfo = "";
					}
					
					String orglibName = DAOFactory.getPLibcode().getSimpleName(orglib);
					String curlibName = DAOFactory.getPLibcode().getSimpleName(curlib);
					String orglocalName = DAOFactory.getPLibcode().getLocalName(orglocal);
					String curlocalName = DAOFactory.getPLibcode().getLocalName(curlocal);
						
					// Same first-match scan of the shared hold state list; with no match the
					// numeric state is written with an empty state_name.
					String stateName = "";
					Iterator holdStateIter = holdStateBeans.iterator();
					while (holdStateIter.hasNext()) {
						HoldStateBean holdStateBean = (HoldStateBean) holdStateIter.next();
						if (holdStateBean.getStateType() == state) {
							stateName = holdStateBean.getName();
							break;
						}
					}
						
					bibliosXmlBuffer.append("<holding>\n");
					bibliosXmlBuffer.append("<bookrecno>" + bookrecno + "</bookrecno>\n");
					bibliosXmlBuffer.append("<title>" + StringUtil.changeXMLChar(title) + "</title>\n");
					bibliosXmlBuffer.append("<barcode>" + barcode + "</barcode>\n");
					bibliosXmlBuffer.append("<orglib>" + orglib + "</orglib>\n");
					bibliosXmlBuffer.append("<orglib_name>" + orglibName + "</orglib_name>\n");
					bibliosXmlBuffer.append("<curlib>" + curlib + "</curlib>\n");
					bibliosXmlBuffer.append("<curlib_name>" + curlibName + "</curlib_name>\n");
					bibliosXmlBuffer.append("<orglocal>" + orglocal + "</orglocal>\n");
					bibliosXmlBuffer.append("<orglocal_name>" + orglocalName + "</orglocal_name>\n");
					bibliosXmlBuffer.append("<curlocal>" + curlocal + "</curlocal>\n");
					bibliosXmlBuffer.append("<curlocal_name>" + curlocalName + "</curlocal_name>\n");
					bibliosXmlBuffer.append("<callno>" + callno + "</callno>\n");
					bibliosXmlBuffer.append("<state>" + state + "</state>\n");
					bibliosXmlBuffer.append("<state_name>" + stateName + "</state_name>\n");
					bibliosXmlBuffer.append("<cirtype>" + cirtype + "</cirtype>\n");
					bibliosXmlBuffer.append("<memoinfo>" + StringUtil.changeXMLChar(memoinfo) + "</memoinfo>\n");
					// The creation time comes from the holding itself, not from a book record as
					// in the two book exports.
					bibliosXmlBuffer.append("<createtime>" + DateUtil.formatDate(holdingBean.getCreateTime()) + "</createtime>\n");
					bibliosXmlBuffer.append("</holding>\n");
				} catch (Exception e) {
				}
			}

			// The donated holdings sit directly under a book root element, with no biblios or
			// holdings wrappers.
			String bookXml = "<?xml version=\"1.0\" ?>\n"
					+ "<book>\n" + bibliosXmlBuffer
					+ "</book>\n";

			//如果已有导出的捐赠书文件则先删除
			try {
				File xmlFile = new File(filePath + "donated_book.xml");
				if (xmlFile.isFile()) {
					xmlFile.delete();
				}
			} catch (Exception e) {
			}
			//写入到xml文件中
			try {
				// As in the other exports, an empty path means no donated file is written.
				if (filePath.length() != 0) {
					PrintWriter pw = new PrintWriter(filePath + "donated_book.xml", "UTF-8");
					pw.print(bookXml);
					pw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
		}
	}
}
