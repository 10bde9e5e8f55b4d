package com.adventnet.sd.pm.webclient.settings;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
import com.adventnet.sd.pm.webclient.settings.action.OfficeEditionPathAction;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShareOperationServlet extends HttpServlet
{
  private Logger logger = Logger.getLogger(MailserverTestServlet.class.getName());
  private String feedbackfunction="";

  public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
  {
    response.setContentType("text/html");
    
    feedbackfunction = request.getParameter("feedbackfunction");
    // only a plain function name may be written into the script
    if (feedbackfunction != null && !feedbackfunction.matches("[A-Za-z_$][\\w$.]*")){
      feedbackfunction = null;
    }

    OutputStream outstream = response.getOutputStream();
    PrintWriter out = new PrintWriter (outstream);
    String strOEditionId = request.getParameter("oEditionId");
    String type = request.getParameter("type");
    String operation = request.getParameter("operation");

    Long oEditionId = new Long(strOEditionId);

    shareOperation (out, oEditionId, type, operation);
  }
  
  private void shareOperation(PrintWriter out, Long oEditionId, String type, String operation)
  {
    String failMsg = "Share "+operation+" failed.";
    try{
      Properties prop = OfficeEditionPathAction.getShareConnectionProp(oEditionId,type);

      if ( prop == null ){
        out.write(getFeedBackFunction( "failure", failMsg + " Check the path specified"));
        out.flush();
      }
      else{

        String host=prop.getProperty("host");
        String userName=prop.getProperty("username");
        String password=prop.getProperty("password");

        int status = 0;

        if( operation.equals("enable") )
        status = WDCUtils.enableNullSessionShares( host, userName, password );
        else
        status = WDCUtils.disableNullSessionShares( host, userName, password );

        String msg = "";
        if ( status == 1 ){
          msg = "Share " + operation + "d successfully.";
        }
        else{
          msg = getNullSessionStatusValue( status, operation);
        }
        System.out.println("Status : " + status);
        System.out.println("The Message : " + msg);
        if ( status == 0 || status == 1){
          out.write(getFeedBackFunction( "success", msg));
        }
        else{
          out.write(getFeedBackFunction( "failure", msg));
        }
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
  private String getFeedBackFunction(String args, String operation, String msg)
  {
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+operation+"','"+msg+"');</script>";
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
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+escapeJs(args1)+"');</script>";
    return "";
  }
  private String getFeedBackFunction()
  {
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"();</script>";
    return "";
  }
  // the message carries request text, so it is escaped for a quoted script string
  private String escapeJs(String value)
  {
    if(value == null)
    return null;
    return value.replace("\\","\\\\").replace("'","\\'").replace("<","\\x3C").replace(">","\\x3E");
  }
  private String getNullSessionStatusValue( int status, String operation){
    if ( status == -1)
    return "Failed to "+operation+" share. Unable to establish connection to the specified path.";
    else if ( status == -2)
    return "Failed to "+operation+" share. Unable to write to the registry in the specified system.";
    else if ( status == -3)
    return "Failed to "+operation+" share. Error in restarting the specified system.";
    return "Operation unsuccessful.";
  }

}
