/*
 * Reruns the inherited tests through cmd's web/integral2.do prefix; class-guarded tests skip
 * themselves.
 */
package com.telrivo.action;

/** The tests of IntegralActionIT against web/integral2.do (Integral2Action), the other version of its jobs. */
public class Integral2ActionIT extends IntegralActionIT {
	@Override
	protected String cmd(String actionCmd) {
		return "web/integral2.do?actionCmd=" + actionCmd;
	}
}
