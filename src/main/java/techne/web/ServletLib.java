/*
 * Passes the request URI through StrLib.deletePrefix with the context path, the servlet path and
 * then "/", in that order.
 */
package techne.web;

import techne.StrLib;

public class ServletLib {
   public static String cleanRequestUri(String requestUri,String contextPath,String servletPath) {
      String separator="/";
      requestUri=StrLib.deletePrefix(requestUri,contextPath);
      requestUri=StrLib.deletePrefix(requestUri,servletPath);
      requestUri=StrLib.deletePrefix(requestUri,separator);
      return requestUri;
   }
}
