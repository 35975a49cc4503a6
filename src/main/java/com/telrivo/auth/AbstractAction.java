/*
 * Base for Action implementations: a subclass fills the protected url and desc fields, and the
 * getters hand them back unchanged.
 */
package com.telrivo.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the link and description that a subclass sets for the user's current action.
 */
public abstract class AbstractAction implements Action {
	/**
	 * Relative link of the action; null when the action has no link.
	 */
	protected String url;

	/**
	 * Description of the action.
	 */
	protected String desc;

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The descriptions are written in the site's language, so this is the description itself.
	 */
	public String getLocalizedDesc(HttpServletRequest request) {
		// The request is not consulted, so every locale receives the same text.
		return desc;
	}
}
