/*
 * Holds one prize reader record, plus display fields for the reader, the special and the prize
 * content, using plain getters and setters with no checks. The first group of fields lines up with
 * the arguments of ActionPrizeDAO.createReader. The later fields have no counterpart among those
 * arguments, so createReader never takes them. Unset ints read as 0, and unset Strings and
 * Timestamps as null.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * No constructor is declared, so only the implicit no-argument one exists and every new object
 * starts with all fields at their defaults.
 */
public class ActionPrizeReaderBean {
    
    /**
     * id is not an argument of createReader; deleteReader takes it as the key.
     */
    private int id;
    private int specialId;
    private String libcode;
    private String rdid;
    private int prizeRankId;
    /**
     * drawState and receiveState are plain ints; nothing here limits their values or ties one to
     * the other.
     */
    private int drawState;
    private int receiveState;
    private String createUser;
    /**
     * createTime holds the value that createReader takes under the name createDate.
     */
    private Timestamp createTime;
    
    /**
     * rdname through rdsex describe the reader for rdid and are not createReader arguments; rdsex
     * is an int, so an unset value reads as 0 rather than null.
     */
    private String rdname;
    private String rdtype;
    private String mobile;
    private String rdemail;
    private String rdcertify;
    private int rdsex;
    
    /**
     * specialName is kept separately from specialId, and nothing here checks that the two refer to
     * the same special.
     */
    private String specialName;
    
    /**
     * prizeContent sits beside prizeRankId but is stored independently; the bean does not look it
     * up or keep the two in step.
     */
    private String prizeContent;
    
    public String getPrizeContent() {
        return prizeContent;
    }
    
    public void setPrizeContent(String prizeContent) {
        this.prizeContent = prizeContent;
    }
    
    public String getSpecialName() {
        return specialName;
    }
    
    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }
    
    public int getRdsex() {
        return rdsex;
    }
    
    public void setRdsex(int rdsex) {
        this.rdsex = rdsex;
    }
    
    public String getRdname() {
        return rdname;
    }
    
    public void setRdname(String rdname) {
        this.rdname = rdname;
    }
    
    public String getRdtype() {
        return rdtype;
    }
    
    public void setRdtype(String rdtype) {
        this.rdtype = rdtype;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public String getRdemail() {
        return rdemail;
    }
    
    public void setRdemail(String rdemail) {
        this.rdemail = rdemail;
    }
    
    public String getRdcertify() {
        return rdcertify;
    }
    
    public void setRdcertify(String rdcertify) {
        this.rdcertify = rdcertify;
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getSpecialId() {
        return specialId;
    }
    
    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }
    
    public String getLibcode() {
        return libcode;
    }
    
    public void setLibcode(String libcode) {
        this.libcode = libcode;
    }
    
    public String getRdid() {
        return rdid;
    }
    
    public void setRdid(String rdid) {
        this.rdid = rdid;
    }
    
    public int getPrizeRankId() {
        return prizeRankId;
    }
    
    public void setPrizeRankId(int prizeRankId) {
        this.prizeRankId = prizeRankId;
    }
    
    public int getDrawState() {
        return drawState;
    }
    
    public void setDrawState(int drawState) {
        this.drawState = drawState;
    }
    
    public int getReceiveState() {
        return receiveState;
    }
    
    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }
    
    public String getCreateUser() {
        return createUser;
    }
    
    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
    
    public Timestamp getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
