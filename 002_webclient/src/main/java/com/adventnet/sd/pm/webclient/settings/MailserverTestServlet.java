package com.adventnet.sd.pm.webclient.settings;

import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Session;
import javax.mail.Transport;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MailserverTestServlet extends HttpServlet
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

    checkMailServer (out);
  }
  
  private void checkMailServer(PrintWriter out)
  {
    Transport transport = null;

    try{
      Properties configProps = PMUtil.getSmtpConfigProp();
      String mailServer = "smtp";
      
      if ( configProps.getProperty("smtpServer") != null ){
        mailServer = configProps.getProperty("smtpServer");
      }
      
      Properties mailProps = new Properties();
      mailProps.put("mail.smtp.host", mailServer);
      
      Session session = Session.getDefaultInstance(mailProps, null);
      transport = session.getTransport("smtp");
      
      if( configProps.getProperty("smtpServer") != null ){
        int port = 25;
        if ( configProps.getProperty("port") != null ){
          port = Integer.parseInt( configProps.getProperty("port"));
        }
        
        logger.log(Level.INFO, "Mail Server Name : "+mailServer+":"+port);

        String userName = configProps.getProperty("userName");
        String password = configProps.getProperty("password");
        transport.connect(mailServer, port, userName, password);
      }
      else{
        transport.connect();
      }
      transport.close();

      out.write(getFeedBackFunction( "success", "Mail Server connection established successfully."));
      out.flush();
    }
    catch(Exception ex){
      ex.printStackTrace();
      out.write(getFeedBackFunction( "failure", "Problem in connecting to mailserver"));
      out.write(ex.getMessage());
      out.flush();
    }
    catch(Throwable et){
      et.printStackTrace();
      out.write(getFeedBackFunction( "failure", "Problem in connecting to mailserver"));
      out.write(et.getMessage());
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
