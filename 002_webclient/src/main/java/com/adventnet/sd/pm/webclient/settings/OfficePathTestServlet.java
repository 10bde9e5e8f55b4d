package com.adventnet.sd.pm.webclient.settings;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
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

public class OfficePathTestServlet extends HttpServlet
{
  private Logger logger = Logger.getLogger(MailserverTestServlet.class.getName());
  private String feedback;
  private String feedbackfunction;
  private static boolean isupdate_running = false;

  public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
  {
    response.setContentType("text/html");
    
    feedbackfunction = request.getParameter("feedbackfunction");
    // only a plain function name may be written into the script
    if (feedbackfunction != null && !feedbackfunction.matches("[A-Za-z_$][\\w$.]*")){
      feedbackfunction = null;
    }
    feedback = "";

    OutputStream outstream = response.getOutputStream();
    PrintWriter out = new PrintWriter (outstream);
    String strOEditionId = request.getParameter("oEditionId");
    String type = request.getParameter("type");
    Long oEditionId = new Long(strOEditionId);
    checkOfficePathConnectivity(out, oEditionId,type);
  }
  
  private void checkOfficePathConnectivity(PrintWriter out, Long oEditionId, String type)
  {
    String successMsg = "Connection to the specified path established successfully.";
    String failMsg = "Connection failed. Unable to access the specified media path.";
    try{
      Properties prop = PMUtil.getOfficeEditionProp(oEditionId,type);
      String path = prop.getProperty("path");
      if (path != null && path.startsWith("\\\\")){
        String userName = prop.getProperty("userName");
        String password = prop.getProperty("password");
        String domain = null;
        if (userName == null){
          userName = "";
        }
        else if (userName.indexOf("\\") != -1) {
          domain = userName.substring(0, userName.indexOf("\\"));
          userName = userName.substring(userName.indexOf("\\")+1); //No I18N
        }
        if (password == null){
          password = "";
        }
        String path1 = path.substring(path.indexOf("\\\\")+2);
        String host = path1.substring(0, path1.indexOf("\\"));
        String opath="";
        if (path1.endsWith("\\"))
          opath = path1.substring(path1.indexOf("\\")+1, path1.length()-1);
        else
          opath = path1.substring(path1.indexOf("\\")+1, path1.length());
        opath = opath.replaceAll("\\\\","/");
        System.out.println("The opath : "+opath);
        String smbUrl = WDCUtils.createSMBURL(domain,host,userName,password,opath);
        boolean b = WDCUtils.isExist(smbUrl);
        if (b) {
          out.write(getFeedBackFunction( "success", successMsg));
          out.flush();
        }
        else {
          out.write(getFeedBackFunction( "failure", failMsg));
          out.flush();
        }
      }
      else {
        out.write(getFeedBackFunction( "failure", failMsg));
        out.flush();
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
      out.write(getFeedBackFunction( "failure", failMsg));
      out.flush();
    }
    catch(Throwable et){
      et.printStackTrace();
      out.write(getFeedBackFunction( "failure", failMsg));
      out.flush();
    }
  }
  private String getFeedBackFunction(String args, String type, String msg)
  {
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+type+"','"+msg+"');</script>";
    return "";
  }
  private String getFeedBackFunction(String args)
  {
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"');</script>";
    return "";
  }
  private String getFeedBackFunction(String args,String args1)
  {
    if(feedbackfunction != null) 
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+args1+"');</script>";
    return "";
  }
  private String getFeedBackFunction()
  {
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"();</script>";
    return "";
  }
}
