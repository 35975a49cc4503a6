/*
 * Forwards the request server-side to url; the servlet container requires this before the response
 * is committed.
 */
package com.telrivo.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 包括一些公用的web层方法 */
public class WebHandler {
  public static void findForward(HttpServletRequest request, HttpServletResponse response, String url)
      throws Exception {

    request.getRequestDispatcher(url).forward(request, response);
  }
}
