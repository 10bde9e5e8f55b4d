package com.adventnet.sd.pm.webclient.settings;

import com.adventnet.sd.pm.server.util.DownloadHelper;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProxyTestServlet extends HttpServlet
{
  private Logger logger = Logger.getLogger(ProxyTestServlet.class.getName());
  private String feedback;
  private final ThreadLocal<String> currentFeedbackFunction = new ThreadLocal<String>();
  private static boolean isupdate_running = false;

  public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
  {
    response.setContentType("text/html");
    
    String feedbackfunction = request.getParameter("feedbackfunction");
    // only a plain function name may be written into the script
    if (feedbackfunction != null && !feedbackfunction.matches("[A-Za-z_$][\\w$.]*")){
      feedbackfunction = null;
    }
    currentFeedbackFunction.set(feedbackfunction);
    feedback = "";

    OutputStream outstream = response.getOutputStream();
    PrintWriter out = new PrintWriter (outstream);

    String hurlstr = PMUtil.getSetting("proxytest.http.url", "http://www.softvendor.example/index.html");
    String furlstr = PMUtil.getSetting("proxytest.ftp.url", "ftp://ftp.redhat.com/");

    checkURL (out, "HTTP", hurlstr);
    try{
      Thread.sleep(1000);
    }
    catch(InterruptedException ee){
    }
    checkURL (out, "FTP", furlstr);
  }
  
  private void checkURL(PrintWriter out, String protocol, String hurlstr)
  {
    try{
      URL hurl = new URL(hurlstr);

      //Make the connection through the proxy server.
      URLConnection hurlc = hurl.openConnection();
      hurlc = DownloadHelper.setProxyAuthForConnection( hurlc, hurlstr);
      hurlc.setDoInput( true );

      InputStream in = hurlc.getInputStream();

      in.close();
      //just test if the proxy server is missing or not
      out.write(getFeedBackFunction( protocol+"success", protocol+" URLs accessed successfully."));
      out.write("got the connection<br>");
      out.flush();
    }
    catch(ConnectException cx){
      cx.printStackTrace();
      out.write(getFeedBackFunction( protocol+"failure", "Test Failed.Unable to access "+protocol+" URLs."));
      out.write(cx.getMessage());
      out.flush();
    }
    catch(Exception ex){
      ex.printStackTrace();
      out.write(getFeedBackFunction( protocol+"failure", "Problem in getting "+protocol+" connection."));
      out.write(ex.getMessage());
      out.flush();
    }
    catch(Throwable et){
      et.printStackTrace();
      out.write(getFeedBackFunction( protocol+"failure", "Problem in getting "+protocol+" connection."));
      out.write(et.getMessage());
      out.flush();
    }
  }
  private String getFeedBackFunction(String args, String type, String msg)
  {
    String feedbackfunction = currentFeedbackFunction.get();
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+type+"','"+msg+"');</script>";
    return "";
  }
  private String getFeedBackFunction(String args)
  {
    String feedbackfunction = currentFeedbackFunction.get();
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"');</script>";
    return "";
  }
  private String getFeedBackFunction(String args,String args1)
  {
    String feedbackfunction = currentFeedbackFunction.get();
    if(feedbackfunction != null) 
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+args1+"');</script>";
    return "";
  }
  private String getFeedBackFunction()
  {
    String feedbackfunction = currentFeedbackFunction.get();
    if(feedbackfunction != null)
    return "<script language=\"javascript\">window.parent."+feedbackfunction+"();</script>";
    return "";
  }
}
