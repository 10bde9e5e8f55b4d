/*
 * Prepares each HTTP request for localized handling before passing it down the filter chain. It
 * sets the request and response character encoding from the filter's init parameters and hands the
 * browser's preferred locales to I18N. It then reads three cookies to set the I18N mode, locale ID
 * and preview mode. Any of the three that is not supplied by a cookie is reset to a default, so
 * every request leaves I18N with an explicit value. Requests that are not HTTP skip all of this
 * and go straight to the chain.
 */
package com.adventnet.sd.pm.webclient.common.filter;

import com.adventnet.i18n.I18N;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class I18NFilter implements Filter {
    /**
     * Shared by all instances; the INFO messages mark the filter's start and end, and the FINE
     * messages trace each request.
     */
    private static Logger logger=Logger.getLogger(I18NFilter.class.getName());
    protected String encoding = null;
    protected String contentType = null;
    protected FilterConfig filterConfig = null;
    
    public void init(FilterConfig filterConfig){
        this.filterConfig = filterConfig;
        // Both init parameters may be absent, leaving them null; doFilter then skips the matching
        // step.
        encoding = filterConfig.getInitParameter("encoding");
        contentType = filterConfig.getInitParameter("contentType");
        logger.log(Level.INFO,"I18N Filter initialized["+encoding+","+contentType+"]");
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
    	logger.log(Level.FINE,"I18NFilter doFilter Called");
    	// Each flag records whether its cookie set a value during this request; a flag still at 0
    	// after the loop triggers the default for that setting.
    	int flag = 0;
    	int previewflag = 0;
    	int localeflag = 0;
    	if(request instanceof HttpServletRequest && response instanceof HttpServletResponse){
    		Enumeration locales = request.getLocales();
    		// Runs before the cookies are read, so the locale ID and preview settings below are
    		// applied after the browser locales.
    		I18N.setI18nCode(locales);
    		if (encoding != null) {
    			request.setCharacterEncoding(encoding);
    		}
    		if (contentType != null){
    			response.setContentType(contentType);
    			response.setCharacterEncoding(encoding);
    		}
    		Cookie[] cookies = ((HttpServletRequest)request).getCookies();
    		if(cookies != null){
    			for (int i = 0; i < cookies.length; i++){
    				if(cookies[i].getName().equals("__i18n")){
    					logger.log(Level.FINE,"I18NFilter Cookie FOUND");
    					I18N.setI18N(1);
    					flag = 1;
    				} else if(cookies[i].getName().equals("__locale_id")){
    					logger.log(Level.FINE,"Locale ID cookie present");
    					String value = cookies[i].getValue();
    					// The literal text "null" counts as absent. Any other value must parse as
    					// a long, or new Long throws NumberFormatException out of doFilter.
    					if(value != null && !value.equals("null")){
    						I18N.setLocaleID(new Long(value));
    						localeflag = 1;
    					}
    				} else if(cookies[i].getName().equals("__preview_mode")){
    					logger.log(Level.FINE,"preview mode cookie present");
    					String value = cookies[i].getValue();
    					// Preview mode is switched on by any value except null or "null"; for
    					// example a value of "false" still turns it on.
    					if(value != null && !value.equals("null")){
    						I18N.setPreviewMode(true);
    						previewflag = 1;
    					} else {
    						I18N.setPreviewMode(false);
    					}
    				}
    			}
    		}
    		if(flag == 0){
    			I18N.setI18N(0);
    		}
    		if(localeflag == 0){
    			// -1 is the locale ID used when no usable __locale_id cookie came with the
    			// request.
    			I18N.setLocaleID(new Long(-1));
    		}
    		if(previewflag == 0){
    			I18N.setPreviewMode(false);
    		}
    	}
    	// Called on every path, including non-HTTP requests, so the filter never stops a request.
    	chain.doFilter(request,response);
    }

    public void destroy() {
        this.encoding = null;
        this.filterConfig = null;
        logger.log(Level.INFO,"I18N Filter destroyed");
    }
}
