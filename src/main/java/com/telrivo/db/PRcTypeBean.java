/*
 * Holds one reader type's settings, identified by the readerType string, as a mutable bean with a
 * getter and setter per field and no logic. Setters store values unchecked. A new instance has its
 * two String fields null and its seven int fields at 0.
 */
package com.telrivo.db;

public class PRcTypeBean {
	private String readerType;
	private String descripe;
	private int ressign;
	/**
	 * maxlibres and maxresnum are separate ints; the bean does not require either one to bound the
	 * other.
	 */
	private int maxlibres;
	private int maxresnum;
	
	/**
	 * borrownum and the three fields after it are stored as given, with no check that they are
	 * non-negative.
	 */
	private int borrownum;
	private int resreturndate;
	private int prelenddate;
	private int prelendsign;
	
	
	/**
	 * The accessors are listed in a different order from the fields, but each pair touches only
	 * its own field.
	 */
	public String getReaderType() {
		return readerType;
	}
	public void setReaderType(String readerType) {
		this.readerType = readerType;
	}
	public String getDescripe() {
		return descripe;
	}
	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}
	public int getPrelendsign() {
		return prelendsign;
	}
	public void setPrelendsign(int prelendsign) {
		this.prelendsign = prelendsign;
	}
	public int getPrelenddate() {
		return prelenddate;
	}
	public void setPrelenddate(int prelenddate) {
		this.prelenddate = prelenddate;
	}
	public int getResreturndate() {
		return resreturndate;
	}
	public void setResreturndate(int resreturndate) {
		this.resreturndate = resreturndate;
	}
	public int getMaxresnum() {
		return maxresnum;
	}
	public void setMaxresnum(int maxresnum) {
		this.maxresnum = maxresnum;
	}
	public int getRessign() {
		return ressign;
	}
	public void setRessign(int ressign) {
		this.ressign = ressign;
	}
	public int getMaxlibres() {
		return maxlibres;
	}
	public void setMaxlibres(int maxlibres) {
		this.maxlibres = maxlibres;
	}
	public int getBorrownum() {
		return borrownum;
	}
	public void setBorrownum(int borrownum) {
		this.borrownum = borrownum;
	}
}
