/*
 * Holds one loan rule as plain fields, each with a getter and setter, and no logic or validation.
 * The fields group into keys that pick the rule, date limits and a loan count, and several sets of
 * type, rate and fee values. loserate, maxfee, overfee and rentfee are float, and every other
 * number is int. Until a setter runs, each field holds zero or null.
 */
package com.telrivo.db;

public class LoanRuleBean {
    /**
     * These five, with descripe, are the only object fields, so they are the only ones that can be
     * null; the numbers default to zero instead.
     */
    private String libcode;
    private String readertype;
    private String cirtype;
    private String ruleno;
    private String localcode;
    private int rulestate;
    private String descripe;

    /**
     * Nothing here checks that mindate is at most maxdate or that any of these is positive; the
     * bean stores whatever it is given.
     */
    private int mindate;
    private int maxdate;
    private int loannum;

    private int losetype;
    private int losefeetype;
    /**
     * loserate is a float while overrate further down is an int, so only loserate keeps a
     * fraction; assigning a computed double to overrate needs an explicit cast, which truncates.
     */
    private float loserate;

    private int renewtype;
    private int renewnum;
    private int renewdate;

    /**
     * A float keeps about seven significant digits, so a value such as 0.1 is stored as the
     * nearest binary float and can show a small error when summed or printed with many decimals.
     */
    private float maxfee;
    private float overfee;
    private int overrate;
    private int overfree;

    private float rentfee;
    private int renttype;
    private int rentfeetype;

    /**
     * Like the other ints, cannotrenewdate reads as zero when no setter has run.
     */
    private int cannotrenewdate;

    /**
     * Accessors follow the alphabetical order of the field names, not the field order above, so
     * match a getter to its field by name.
     */
    public int getCannotrenewdate() {
        return cannotrenewdate;
    }
    public void setCannotrenewdate(int cannotrenewdate) {
        this.cannotrenewdate = cannotrenewdate;
    }
    public String getCirtype() {
        return cirtype;
    }
    public void setCirtype(String cirtype) {
        this.cirtype = cirtype;
    }
    public String getDescripe() {
        return descripe;
    }
    public void setDescripe(String descripe) {
        this.descripe = descripe;
    }
    public String getLibcode() {
        return libcode;
    }
    public void setLibcode(String libcode) {
        this.libcode = libcode;
    }
    public int getLoannum() {
        return loannum;
    }
    public void setLoannum(int loannum) {
        this.loannum = loannum;
    }
    public String getLocalcode() {
        return localcode;
    }
    public void setLocalcode(String localcode) {
        this.localcode = localcode;
    }
    public int getLosefeetype() {
        return losefeetype;
    }
    public void setLosefeetype(int losefeetype) {
        this.losefeetype = losefeetype;
    }
    public float getLoserate() {
        return loserate;
    }
    public void setLoserate(float loserate) {
        this.loserate = loserate;
    }
    public int getLosetype() {
        return losetype;
    }
    public void setLosetype(int losetype) {
        this.losetype = losetype;
    }
    public int getMaxdate() {
        return maxdate;
    }
    public void setMaxdate(int maxdate) {
        this.maxdate = maxdate;
    }
    public float getMaxfee() {
        return maxfee;
    }
    public void setMaxfee(float maxfee) {
        this.maxfee = maxfee;
    }
    public int getMindate() {
        return mindate;
    }
    public void setMindate(int mindate) {
        this.mindate = mindate;
    }
    public float getOverfee() {
        return overfee;
    }
    public void setOverfee(float overfee) {
        this.overfee = overfee;
    }
    /**
     * overfree, overfee and overrate differ by a letter or two, and overfee is a float while the
     * other two are int, so check which one a caller means.
     */
    public int getOverfree() {
        return overfree;
    }
    public void setOverfree(int overfree) {
        this.overfree = overfree;
    }
    public int getOverrate() {
        return overrate;
    }
    public void setOverrate(int overrate) {
        this.overrate = overrate;
    }
    public String getReadertype() {
        return readertype;
    }
    public void setReadertype(String readertype) {
        this.readertype = readertype;
    }
    public int getRenewdate() {
        return renewdate;
    }
    public void setRenewdate(int renewdate) {
        this.renewdate = renewdate;
    }
    public int getRenewnum() {
        return renewnum;
    }
    public void setRenewnum(int renewnum) {
        this.renewnum = renewnum;
    }
    public int getRenewtype() {
        return renewtype;
    }
    public void setRenewtype(int renewtype) {
        this.renewtype = renewtype;
    }
    public float getRentfee() {
        return rentfee;
    }
    public void setRentfee(float rentfee) {
        this.rentfee = rentfee;
    }
    public int getRentfeetype() {
        return rentfeetype;
    }
    public void setRentfeetype(int rentfeetype) {
        this.rentfeetype = rentfeetype;
    }
    public int getRenttype() {
        return renttype;
    }
    public void setRenttype(int renttype) {
        this.renttype = renttype;
    }
    public String getRuleno() {
        return ruleno;
    }
    public void setRuleno(String ruleno) {
        this.ruleno = ruleno;
    }
    public int getRulestate() {
        return rulestate;
    }
    public void setRulestate(int rulestate) {
        this.rulestate = rulestate;
    }

}
