/*
 * Replies to a GET with a script that calls a function in the parent window, reporting what
 * PMUtil.isUpdateDBAvailable says about an update database. Its isUpdateDBAvailable, message and
 * isException properties become the three quoted arguments, with message defaulting to empty and
 * isException to "false". The function name comes from the feedbackfunction parameter; if it is
 * absent or not a plain name, the response body is empty.
 */
package com.adventnet.sd.pm.webclient.common;

import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VulDBVersionCheckServlet extends HttpServlet
{
  private Logger logger = Logger.getLogger(VulDBVersionCheckServlet.class.getName());
  private String feedbackfunction;

  public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
  {
    response.setContentType("text/html");
    String requestedFunction =  request.getParameter("feedbackfunction");
    // only a plain script function name may be written into the page
    if(requestedFunction != null && !requestedFunction.matches("[A-Za-z_$][A-Za-z0-9_$.]*"))
         requestedFunction = null;
    OutputStream outstream = response.getOutputStream();
    PrintWriter out = new PrintWriter(outstream);
    Properties prop = PMUtil.isUpdateDBAvailable();
    boolean isUpdateDBAvailable = false;

    if((prop.getProperty("isUpdateDBAvailable")!=null)&&(prop.getProperty("isUpdateDBAvailable").equals("true")))
      {
         isUpdateDBAvailable = true;
      }
    String message = prop.getProperty("message");
    if(message == null)
         message = "";
    String isException = "false";
     if(prop.getProperty("isException")!=null)
          isException = prop.getProperty("isException");

    String feedback;
    // All requests to this instance share the field; setting and reading it under one lock stops a
    // concurrent request from swapping in its own name between the two steps.
    synchronized(this)
    {
      feedbackfunction = requestedFunction;
      // The raw property is passed here, so when it is absent, string concatenation writes the
      // text null as the first argument.
      feedback = getFeedBackFunction(prop.getProperty("isUpdateDBAvailable"),message,isException);
    }
		// The body is written outside the lock, from the local copy.
		out.write(feedback);
    out.close();
  }
	private String getFeedBackFunction(String args)
	{
		if(feedbackfunction!=null)
			return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"');</script>";
		else return "";
	}

	private String getFeedBackFunction(String args,String args1,String args2)
	{
		if(feedbackfunction!=null)
			return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+args1+"','"+args2+"');</script>";
		else return "";
	} 
	private String getFeedBackFunction()
	{
		if(feedbackfunction!=null)
			return "<script language=\"javascript\">window.parent."+feedbackfunction+"();</script>";
		else return "";
	}  
}
