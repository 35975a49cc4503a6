/*
 * Reply body for the query of returned messages: it adds a total count, starting at 0, and the mos
 * list, which stays null until set, to SmsResponseBaseInfo.
 */
package com.telrivo.dl;

import java.util.List;

public class MoSmsRespones  extends SmsResponseBaseInfo{
	private int total=0;
	private List<MoSmsResponesDetail> mos;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<MoSmsResponesDetail> getMos() {
		return mos;
	}
	public void setMos(List<MoSmsResponesDetail> mos) {
		this.mos = mos;
	}
	
	
}
