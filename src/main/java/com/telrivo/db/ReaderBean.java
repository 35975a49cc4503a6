/*
 * Holds one reader's record as a plain mutable bean. Each private field has a getter that returns
 * it and a setter that overwrites it, with no checks, conversion or derived values. Nothing links
 * fields to one another, so code filling it from a query or a form must set every field it needs.
 * Unset object fields stay null, and unset int and double fields stay 0. Several fields overlap in
 * meaning but are stored apart, so writing one never updates the other.
 */
package com.telrivo.db;

import java.sql.Timestamp;
import java.util.Date;

public class ReaderBean {
	
	/**
	 * Kept apart from rdborndate, which is a java.util.Date. Setting one leaves the other
	 * unchanged, so code that reads a birth date must know which setter its source filled.
	 */
	private Timestamp birthday;
		

	public Timestamp getBirthday() {
		return birthday;
	}

	/**
	 * Stores the caller's Timestamp reference itself, not a copy, so later changes to that object
	 * show through getBirthday. The same holds for every Timestamp and Date setter in this bean.
	 */
	public void setBirthday(Timestamp birthday) {
		this.birthday = birthday;
	}

	/**
	 * An independent text field, not tied to rdid or workcardno. Setting any one of these card
	 * numbers leaves the others unchanged.
	 */
	private  String otherCardNo;
	
	
	public String getOtherCardNo() {
		return otherCardNo;
	}

	public void setOtherCardNo(String otherCardNo) {
		this.otherCardNo = otherCardNo;
	}

	/**
	 * Held as raw text. The bean neither parses nor validates it, so any structure inside is
	 * entirely up to the code that writes and reads it.
	 */
	private String jsonInfo;

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}
	/* 工作证的卡号 */
	private String workcardno;

	public String getWorkcardno() {
		return workcardno;
	}

	public void setWorkcardno(String workcardno) {
		this.workcardno = workcardno;
	}

	/* 父母卡的读者姓名 */
	private String parentRdname;

	public String getParentRdname() {
		return parentRdname;
	}

	public void setParentRdname(String parentRdname) {
		this.parentRdname = parentRdname;
	}

	/* 父母卡的卡号 */
	private String parentRdid;

	/**
	 * The bean keeps no link between a parent's record and a child's record. parentRdid,
	 * parentRdname and childRdid are just text copied in by the caller, and nothing checks that
	 * they name an existing reader.
	 */
	public String getParentRdid() {
		return parentRdid;
	}

	public void setParentRdid(String parentRdid) {
		this.parentRdid = parentRdid;
	}

	/* 子女的卡号 */
	private String childRdid;

	public String getChildRdid() {
		return childRdid;
	}

	public void setChildRdid(String childRdid) {
		this.childRdid = childRdid;
	}

	/* 年龄 */
	private int age;

	/**
	 * Returns only the stored value. It is not computed from birthday or rdborndate, so it stays 0
	 * unless setAge is called, even when a birth date is present.
	 */
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * A separate field from rdtype. Neither setter copies into the other, so code that reads a
	 * reader type must use the same one its source filled.
	 */
	private String rtype;

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	/**
	 * This is the id that the ReaderDAO methods take as rdid. The bean does not require it to be
	 * set, so a fresh bean returns null here.
	 */
	private String rdid;

	private String rdloginid;

	/**
	 * Stored and returned exactly as set. The bean itself does no hashing or comparison.
	 */
	private String rdpasswd;

	private String rdname;

	private String rdcertify;

	private int rdsex;

	private int rdcfstate;

	private String rdtype;

	private int rdglobal;

	private String rdlibtype;

	private String rdlib;

	private String spRule;

	private String rdemail;

	private String rdphone;

	/**
	 * This bean copy is not refreshed when ReaderDAO.increaseNotgetbooknum changes the stored
	 * count, because that method takes only an rdid. Load a new bean through getBean to see the
	 * new value.
	 */
	private int notgetbooknum;

	/* 读者当前积分 */
	private int rdscore;

	/**
	 * A double, so amounts are binary fractions. For example, 0.1 plus 0.2 gives
	 * 0.30000000000000004, which matters if callers add amounts or compare them exactly.
	 */
	private double money;

	/* 使用 wap 的手机号码* */
	private String wap;

	/* 读者证有效期到日期* */
	private Timestamp rdenddate;

	/* 读者累计借书数量* */
	private int totalloannum;

	/* 读者累计违章数量* */
	private int totalpeccancy;

	/* 读者累计预约图书数量* */
	private int totalresnum;

	/* 读者累计通借通还借书数量* */
	private int totalinterlibnum;

	/* 读者累计续借次数* */
	private int totalrenewnum;

	/* 读者证发证日期* */
	private Timestamp rdstartdate;

	/* 读者单位* */
	private String rdunit;

	/* 读者入馆时间* */
	private Timestamp rdintime;

	/* 读者出生日期* */
	private Date rdborndate;

	/* 读者名族* */
	private String rdnation;

	/* 读者籍贯* */
	private String rdnative;

	/* 读者家庭住址* */
	private String rdaddress;

	/* 读者邮政编码* */
	private String rdpostcode;

	private String rdsort1;

	private String rdsort2;

	private String rdsort3;

	private String rdsort4;

	private String rdsort5;

	private String rdinterest;

	private String rdspecialty;

	private String rdremark;

	private int userFlag;

	/** 读者状态 1 ---- 正常* */
	private int rdstate;

	/** 读者行为推荐 0 --- 没有执行 1 --- 正在执行 2 --- 执行马上结束* */
	private int actionState;

	/** 冻结日期 */
	private Timestamp freezeEndDay;

	private int tmpSpecialId;

	private String openid;

	private String tokenid;

	private int isSign;

	/**
	 * Stored apart from rdlib and rdlibtype, and the bean does not relate the three.
	 */
	private String libraryId;

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getTokenid() {
		return tokenid;
	}

	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}

	public int getTmpSpecialId() {
		return tmpSpecialId;
	}

	public void setTmpSpecialId(int tmpSpecialId) {
		this.tmpSpecialId = tmpSpecialId;
	}

	/**
	 * The same kind of value as ReaderFreeszeDayBean's freezeEndDay, but held separately. Filling
	 * one bean does not fill the other.
	 */
	public Timestamp getFreezeEndDay() {
		return freezeEndDay;
	}

	public void setFreezeEndDay(Timestamp freezeEndDay) {
		this.freezeEndDay = freezeEndDay;
	}

	/**
	 * A new bean reads 0 here, which is the value the field comment gives for not running.
	 */
	public int getActionState() {
		return actionState;
	}

	public void setActionState(int actionState) {
		this.actionState = actionState;
	}

	/**
	 * Defaults to 0 on a new bean, which is not the value 1 that the field comment gives for
	 * normal. Check that the bean was loaded before treating this as a status.
	 */
	public int getRdstate() {
		return rdstate;
	}

	public void setRdstate(int rdstate) {
		this.rdstate = rdstate;
	}

	public int getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(int userFlag) {
		this.userFlag = userFlag;
	}

	public String getRdaddress() {
		return rdaddress;
	}

	public void setRdaddress(String rdaddress) {
		this.rdaddress = rdaddress;
	}

	public String getRdpostcode() {
		return rdpostcode;
	}

	public void setRdpostcode(String rdpostcode) {
		this.rdpostcode = rdpostcode;
	}

	public String getRdsort1() {
		return rdsort1;
	}

	public void setRdsort1(String rdsort1) {
		this.rdsort1 = rdsort1;
	}

	public String getRdsort2() {
		return rdsort2;
	}

	public void setRdsort2(String rdsort2) {
		this.rdsort2 = rdsort2;
	}

	public String getRdsort3() {
		return rdsort3;
	}

	public void setRdsort3(String rdsort3) {
		this.rdsort3 = rdsort3;
	}

	public String getRdsort4() {
		return rdsort4;
	}

	public void setRdsort4(String rdsort4) {
		this.rdsort4 = rdsort4;
	}

	public String getRdsort5() {
		return rdsort5;
	}

	public void setRdsort5(String rdsort5) {
		this.rdsort5 = rdsort5;
	}

	public String getRdinterest() {
		return rdinterest;
	}

	public void setRdinterest(String rdinterest) {
		this.rdinterest = rdinterest;
	}

	public String getRdspecialty() {
		return rdspecialty;
	}

	public void setRdspecialty(String rdspecialty) {
		this.rdspecialty = rdspecialty;
	}

	public String getRdremark() {
		return rdremark;
	}

	public void setRdremark(String rdremark) {
		this.rdremark = rdremark;
	}

	public String getRdnation() {
		return rdnation;
	}

	public void setRdnation(String rdnation) {
		this.rdnation = rdnation;
	}

	public String getRdnative() {
		return rdnative;
	}

	public void setRdnative(String rdnative) {
		this.rdnative = rdnative;
	}

	/**
	 * Declared as java.util.Date, so it also accepts the java.sql.Date that
	 * ReaderDAO.createTmpReader takes and the Timestamp that createReader takes, since both are
	 * subclasses.
	 */
	public Date getRdborndate() {
		return rdborndate;
	}

	public void setRdborndate(Date rdborndate) {
		this.rdborndate = rdborndate;
	}

	public Timestamp getRdintime() {
		return rdintime;
	}

	public void setRdintime(Timestamp rdintime) {
		this.rdintime = rdintime;
	}

	public String getRdunit() {
		return rdunit;
	}

	public void setRdunit(String rdunit) {
		this.rdunit = rdunit;
	}

	/**
	 * @return* 读者累计借书数量*
	 */
	public int getTotalloannum() {

		return totalloannum;
	}

	/**
	 * @param totalloannum* 读者累计借书数量*
	 */
	public void setTotalloannum(int totalloannum) {

		this.totalloannum = totalloannum;
	}

	/**
	 * @return* 读者累计违章数量*
	 */
	public int getTotalpeccancy() {

		return totalpeccancy;
	}

	/**
	 * @param totalpeccancy* 读者累计违章数量*
	 */
	public void setTotalpeccancy(int totalpeccancy) {

		this.totalpeccancy = totalpeccancy;
	}

	/**
	 * @return* 读者累计预约图书数量*
	 */
	public int getTotalresnum() {

		return totalresnum;
	}

	/**
	 * @param totalresnum* 读者累计预约图书数量*
	 */
	public void setTotalresnum(int totalresnum) {

		this.totalresnum = totalresnum;
	}

	/**
	 * @return* 读者累计通借通还借书数量*
	 */
	public int getTotalinterlibnum() {

		return totalinterlibnum;
	}

	/**
	 * @param totalinterlibnum* 读者累计通借通还借书数量*
	 */
	public void setTotalinterlibnum(int totalinterlibnum) {

		this.totalinterlibnum = totalinterlibnum;
	}

	/**
	 * @return* 读者累计续借次数*
	 */
	public int getTotalrenewnum() {

		return totalrenewnum;
	}

	/**
	 * @param totalrenewnum* 读者累计续借次数*
	 */
	public void setTotalrenewnum(int totalrenewnum) {

		this.totalrenewnum = totalrenewnum;
	}

	/**
	 * @return 读者证发证日期*
	 */
	public Timestamp getRdstartdate() {
		return rdstartdate;
	}

	/**
	 * @param rdstartdate* 读者证发证日期*
	 */
	public void setRdstartdate(Timestamp rdstartdate) {
		this.rdstartdate = rdstartdate;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	/**
	 * @return 读者证有效期到日期*
	 */
	public Timestamp getRdenddate() {
		return rdenddate;
	}

	/**
	 * @param rdenddate* 读者证有效期到日期*
	 */
	public void setRdenddate(Timestamp rdenddate) {
		this.rdenddate = rdenddate;
	}

	/**
	 * @return* 使用 wap 的手机号码*
	 */
	public String getWap() {

		return wap;
	}

	/**
	 * @param wap* 使用 wap 的手机号码*
	 */

	public void setWap(String wap) {

		this.wap = wap;
	}

	/**
	 * @return 读者预约且尚未借到的册数，读者预约需要检查这个字段*
	 */
	public int getNotgetbooknum() {
		return notgetbooknum;
	}

	/**
	 * @param notgetbooknum* 读者预约且尚未借到的册数，读者预约需要检查这个字段*
	 */
	public void setNotgetbooknum(int notgetbooknum) {
		this.notgetbooknum = notgetbooknum;
	}

	/**
	 * @return 读者当前积分*
	 */
	public int getRdscore() {
		return rdscore;
	}

	/**
	 * @param rdscore* 读者当前积分*
	 */

	public void setRdscore(int rdscore) {

		this.rdscore = rdscore;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public String getRdloginid() {
		return rdloginid;
	}

	public void setRdloginid(String rdloginid) {
		this.rdloginid = rdloginid;
	}

	public String getRdpasswd() {
		return rdpasswd;
	}

	public void setRdpasswd(String rdpasswd) {
		this.rdpasswd = rdpasswd;
	}

	public String getRdname() {
		return rdname;
	}

	public void setRdname(String rdname) {
		this.rdname = rdname;
	}

	public String getRdcertify() {
		return rdcertify;
	}

	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
	}

	public int getRdsex() {
		return rdsex;
	}

	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}

	public int getRdcfstate() {
		return rdcfstate;
	}

	public void setRdcfstate(int rdcfstate) {
		this.rdcfstate = rdcfstate;
	}

	public String getRdtype() {
		return rdtype;
	}

	public void setRdtype(String rdtype) {
		this.rdtype = rdtype;
	}

	public int getRdglobal() {
		return rdglobal;
	}

	public void setRdglobal(int rdglobal) {
		this.rdglobal = rdglobal;
	}

	public String getRdlibtype() {
		return rdlibtype;
	}

	public void setRdlibtype(String rdlibtype) {
		this.rdlibtype = rdlibtype;
	}

	public String getRdlib() {
		return rdlib;
	}

	public void setRdlib(String rdlib) {
		this.rdlib = rdlib;
	}

	public String getSpRule() {
		return spRule;
	}

	public void setSpRule(String spRule) {
		this.spRule = spRule;
	}

	public String getRdemail() {
		return rdemail;
	}

	public void setRdemail(String rdemail) {
		this.rdemail = rdemail;
	}

	public String getRdphone() {
		return rdphone;
	}

	public void setRdphone(String rdphone) {
		this.rdphone = rdphone;
	}
}
