/*
 * Carries one tmp reader record for TmpReaderDAO, which extends BaseDAO with this class as its
 * bean type and String as its key type. Fields are Strings for identity, contact and
 * classification text, java.sql.Timestamp for rdborndate and creationdate, and ints for rdsex,
 * rdstate, rdscore and actionState. Each field has a plain getter and setter that store and return
 * the value unchanged with no checks. String and Timestamp fields stay null and int fields 0 until
 * set.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class TmpReaderBean {
    /**
     * rdid is the kind of String value TmpReaderDAO's update, auditing and lookup methods take as
     * rdid; createTmpReader has no rdid argument, so a new record's rdid is not supplied by that
     * caller.
     */
    private String rdid;
    private String rdloginid;
    /**
     * Stored and returned exactly as given, with no transformation in this class.
     */
    private String rdpasswd;
    private String rdname;
    private String rdcertify;
    /**
     * rdborndate and creationdate are mutable Timestamp objects, and their getters return the
     * stored reference itself, so changing a returned value changes the bean.
     */
    private java.sql.Timestamp rdborndate;
    /**
     * rdsex is an int code whose allowed values are not fixed in this class;
     * TmpReaderDAO.updateRdsex also passes it as a plain int.
     */
    private int rdsex;
    private String rdlib;
    private String rdaddress;
    private String rdpostcode;
    private String rdemail;
    private String rdphone;
    /**
     * rdunit can also be written on its own through TmpReaderDAO.updateRdunit, besides being a
     * createTmpReader argument.
     */
    private String rdunit;
    private String rdremark;
    private String rdinterest;
    private String rdspecialty;
    /**
     * rdsort1 to rdsort5 are five independent String slots; of these, only rdsort1 appears among
     * updateTmpReader's parameters.
     */
    private String rdsort1;
    private String rdsort2;
    private String rdsort3;
    private String rdsort4;
    private String rdsort5;
    private String rdnation;
    private String rdnative;
    private String operator;
    private java.sql.Timestamp creationdate;
    private String rdhostip;
    /**
     * rdstate is passed directly to createTmpReader as an int, so a new record's state comes from
     * the caller rather than a default here.
     */
    private int rdstate;
    /**
     * TmpReaderDAO.updateReaderScore writes this value by rdid as a plain int.
     */
    private int rdscore;
    /**
     * actionState has no same-named parameter in any TmpReaderDAO create or update method, so it
     * is set only through setActionState in the shown code.
     */
    private int actionState;

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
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

    public Timestamp getRdborndate() {
        return rdborndate;
    }

    public void setRdborndate(Timestamp rdborndate) {
        this.rdborndate = rdborndate;
    }

    public int getRdsex() {
        return rdsex;
    }

    public void setRdsex(int rdsex) {
        this.rdsex = rdsex;
    }

    public String getRdlib() {
        return rdlib;
    }

    public void setRdlib(String rdlib) {
        this.rdlib = rdlib;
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

    public String getRdunit() {
        return rdunit;
    }

    public void setRdunit(String rdunit) {
        this.rdunit = rdunit;
    }

    public String getRdremark() {
        return rdremark;
    }

    public void setRdremark(String rdremark) {
        this.rdremark = rdremark;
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

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Timestamp getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(Timestamp creationdate) {
        this.creationdate = creationdate;
    }

    public String getRdhostip() {
        return rdhostip;
    }

    public void setRdhostip(String rdhostip) {
        this.rdhostip = rdhostip;
    }

    public int getRdstate() {
        return rdstate;
    }

    public void setRdstate(int rdstate) {
        this.rdstate = rdstate;
    }

    /**
     * Stores any int, including negative values; the bean keeps no lower or upper bound on
     * rdscore.
     */
    public void setRdscore(int rdscore) {
        this.rdscore = rdscore;
    }

    public int getRdscore() {
        return rdscore;
    }
}
