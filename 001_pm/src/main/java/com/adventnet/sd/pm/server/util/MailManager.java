/*
 * Builds and sends MIME mail over SMTP through JavaMail, with bodies read from templates whose
 * $key$ placeholders are filled from a Properties object, JasperReports exports as attachments,
 * and images carried inline and referenced by Content-ID. There are three send paths: a template
 * mail with an optional audit-report PDF and a logo; sendMail1, a template mail with plain file
 * attachments; and a report mail that exports a JasperPrint and either inlines HTML with its
 * images or zips large HTML with its images under a temp directory. Each path takes the SMTP host
 * from the "smtpServer" config property, defaulting to "smtp". When that property is set, it
 * connects explicitly with port, userName and password; otherwise it calls Transport.send. One
 * shared instance holds the fileContentType field, which the template loaders overwrite while
 * reading. Code that uses it, such as sendMail1 and attachFile, must therefore run after
 * getMailContent.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.sd.pm.server.jreport.TaskReportUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

/**
 *
 * This class is used for formatting and sending mails based on a particular
 * mail type.
 */
public final class MailManager
{
    private static Logger logger =  Logger.getLogger(MailManager.class.getName()   );

    //it is to identify whether a PM-Report has been successfully mailed

    private static final int MAIL_SENT_SUCCESSFULLY         = 1;
    /**
     * MAIL_SENT_SUCCESSFULLY is returned by every send method on success. PROBLEM_IN_SENDING_MAIL
     * is returned only by the report sendMail, which logs failures instead of throwing; the other
     * two send methods rethrow.
     */
    private static final int PROBLEM_IN_SENDING_MAIL        = 0;

    /**
     * Created on the first getInstance call and then handed to every caller. Because of that, the
     * fileContentType field is shared by all calls.
     */
    private static MailManager mailMan = null;

    //it is used for setting the file type while sending mail
    private String fileContentType = "text/plain";//default

    /**
     * Private so that instances come only from getInstance.
     */
    private MailManager()
    {
    }

    /**
     * Returns the same MailManager once the first call has created it.
     */
    public static MailManager getInstance()
    {
        if (mailMan == null)
        {
            mailMan = new MailManager();
        }
        return mailMan;
    }

    /**
     * Sends a multipart/related mail. The part order is an HTML body built from the template
     * directory, then the logo fetched from the local web URL, then a PDF audit report when
     * replaceProps holds "taskId". Returns MAIL_SENT_SUCCESSFULLY or propagates the exception.
     */
    public int sendMail(int mailType,String toAddress , String[] filesToAttach,Properties replaceProps,Properties configProps)throws Exception
    {
        // Used as the host whenever configProps has no "smtpServer" entry; it also selects the
        // Transport.send branch below.
        String mailServer = "smtp";
        if(configProps.getProperty("smtpServer")!= null)
        {
            mailServer = configProps.getProperty("smtpServer");
        }

        Properties mailProps = new Properties();
        // Transport.send reads the host from this session property; the explicit connect branch
        // passes mailServer directly.
        mailProps.put("mail.smtp.host", mailServer);

        // replaceProps serves double duty: "subject" gives the subject line, and every key can
        // also fill a $key$ placeholder in the body.
        String mailSubject = replaceProps.getProperty("subject");

        // A new session with no authenticator is built on each call, so credentials only take
        // effect through the explicit transport.connect below.
        Session session = Session.getInstance(mailProps, null);

        try
        {
         		Message mess = new MimeMessage(session);
         		
         		// When the admin address is null or empty, no From header is set on the message.
         		String fromAddress = PMUtil.loginUserEmailId("admin");
         		
         		if (fromAddress != null && !fromAddress.equals(""))
         		{
         			mess.setFrom(new InternetAddress(fromAddress));
         		}
         		mess.setSentDate(new Date());
         		mess.setSubject(mailSubject);
            mess.addHeader("MIME-Version", "1.0");
            
            // Splits the comma-separated list; a null toAddress yields null, and then no TO
            // recipients are added.
            InternetAddress[] address = getAddressArray(toAddress);
            if(address != null)
            {
                mess.addRecipients(Message.RecipientType.TO,address);
            }

            String txtMailFile = null;
            String htmlMailFile = null;
            String i18Nlanguage = null;
            String encoding = null;
            String mailContent = null;
            
            String[] txtTemplate = {"dummy.txt"};
            String[] htmlTemplate = {"mail.html"};
           
            int index =  0;
            
            // Template files are resolved as templatePath + separator + name, for example
            // <templatePath>/dummy.txt and <templatePath>/mail.html.
            String templatePath = PMUtil.getTemplatePath();
            System.out.println("Template Path : "+templatePath);
            txtMailFile = templatePath+File.separator+txtTemplate[index];
            htmlMailFile = templatePath+File.separator+htmlTemplate[index];
            
            // getMailContent tries the text template before the HTML one, first as HTTP URLs and
            // then as local files. It then substitutes $key$ values from replaceProps.
            String content = getMailContent(0, txtMailFile , htmlMailFile, replaceProps,encoding);
            logger.info("##### mail content >>> >>>> "+content);

            // The body part is labelled text/html whichever template supplied the text.
            DataSource dsBody = new ByteArrayDataSource("Body", content,"text/html");
            
            DataSource[] adsAttachment = new DataSource[1];
            // taskId must parse as a Long; "10" works, but a non-numeric value throws
            // NumberFormatException out of this method.
            if(replaceProps.getProperty("taskId")!= null)
            {
           		 // getAuditInfoDataSource returns null when report generation or export fails. The
           		 // null slot is skipped when parts are assembled, so the mail goes out without a
           		 // PDF.
           		 adsAttachment[0] = getAuditInfoDataSource("PQReport", "pdf", new Long(replaceProps.getProperty("taskId")));
           	}
            
            DataSource[] adsImage = new DataSource[1];
            String webURL = PMUtil.getLocalPQWebURL();
            
            // URLDataSource opens the URL only when the message is written, so the web server must
            // be reachable at send time, not just when this line runs.
            adsImage[0] = new URLDataSource(new URL(webURL+"/images/logo.gif"));

            // The body goes in first because a multipart/related message treats its first part as
            // the root document that the other parts support.
            Vector vBodyParts = new Vector();
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setHeader("X-Mailer", "controlweb");
            bodyPart.setDataHandler(new DataHandler(dsBody));
            vBodyParts.add(bodyPart);
            if (adsImage != null)
            {
                for (int i=0;i<adsImage.length;i++)
                {
                    bodyPart = new MimeBodyPart();
                    String strName = adsImage[i].getName();
                    bodyPart.setFileName(strName);
                    // The Content-ID is the data source name wrapped in angle brackets, so the
                    // HTML template has to reference the image through cid: with that same name.
                    bodyPart.setContentID("<"+strName+">");
                    bodyPart.setDataHandler(new DataHandler(adsImage[i]));
                    vBodyParts.add(bodyPart);
                }
            }
            if (adsAttachment != null)
            {
                for (int i = 0; i < adsAttachment.length; i++)
                {
                    if (adsAttachment[i] != null)
                    {
                    		logger.log(Level.INFO,"The attachment loop : "+i+" : "+adsAttachment[i].getName());
                        bodyPart = new MimeBodyPart();
                        bodyPart.setDataHandler(new DataHandler(adsAttachment[i]));
                        // Attachment disposition makes clients list the PDF as a file rather than
                        // render it inline.
                        bodyPart.setDisposition(Part.ATTACHMENT);
                        bodyPart.setFileName(adsAttachment[i].getName());                  
                        vBodyParts.add(bodyPart);
                    }
                }
            }
            
            // "related" lets the HTML body point at the inline image through its cid: reference.
            Multipart mp = new MimeMultipart("related");
            for (int i = 0; i < vBodyParts.size(); i++)
            {
                mp.addBodyPart((MimeBodyPart)vBodyParts.elementAt(i));
            }
            mess.setContent(mp);

            // With an explicit server, the port defaults to 25 unless "port" is given; a
            // non-numeric port throws NumberFormatException. userName and password may be absent.
            if (configProps.getProperty("smtpServer") != null)
            {
            	 int port = 25;
            	 if(configProps.getProperty("port") != null)
            	 {
            	 		port = Integer.parseInt(configProps.getProperty("port")); 
            	 }
                String userName = configProps.getProperty("userName");
                String password = configProps.getProperty("password");

                Transport transport = session.getTransport("smtp");
                // close runs in finally so the SMTP connection is released even when connect or
                // sendMessage throws.
                try
                {
                    transport.connect(mailServer,port, userName, password);
                    transport.sendMessage(mess, mess.getAllRecipients());
                }
                finally
                {
                    transport.close();
                }
            }
            else
            {
                // Uses only the session property mail.smtp.host and the default port, without
                // credentials.
                Transport.send(mess);
            }
            return MAIL_SENT_SUCCESSFULLY;

        }
        catch(Exception exp)
        {
            throw exp;
        }
    }
    
    
    
    /**
     * Builds the audit report for the task through TaskReportUtil and exports it. reportType "xls"
     * or "pdf" picks that format, and any other value gives HTML. The result is null when the
     * export fails.
     */
    public DataSource getAuditInfoDataSource(String reportName,String reportType,Long taskId)
    {
	 		JasperPrint jasperPrint =  TaskReportUtil.generateAuditInfoReport(taskId);
	 		return getDataSource(reportName,reportType,jasperPrint);
	 }

    /**
     * Template mail whose text comes from the "templates/" folder on the classpath. It is sent as
     * one part, or as a mixed multipart when filesToAttach is non-null. Failures are logged and
     * rethrown.
     */
    public int sendMail1(int mailType,String toAddress , String[] filesToAttach,Properties replaceProps,Properties configProps)throws Exception
    {
        //Default smtp server is smtp and port is 25 .
        String mailServer = "smtp";
        if(configProps.getProperty("smtpServer")!= null)
        {
            mailServer = configProps.getProperty("smtpServer");
        }

        Properties mailProps = new Properties();
        mailProps.put("mail.smtp.host", mailServer);

        String mailSubject = replaceProps.getProperty("subject");

        String content = null;

        try
        {
            Session session = Session.getInstance(mailProps, null);
            Message mess = new MimeMessage(session);
            mess.setSentDate(new Date());
            mess.setSubject(mailSubject);

            InternetAddress[] address = getAddressArray(toAddress);
            if(address != null)
            {
                mess.addRecipients(Message.RecipientType.TO,address);
            }

            String txtMailFile = null;
            String htmlMailFile = null;
            String i18Nlanguage = null;
            String encoding = null;
            String mailContent = null;
             String[] txtTemplate = {"mail.txt"};
            String[] htmlTemplate = {"mail.html"};
           
            int index =  0;
            // getResource returns null when "templates/" is not on the classpath, and then this
            // call throws NullPointerException. The returned path ends with '/', so the names
            // below are appended without a separator.
            String templatePath = getClass().getClassLoader().getResource("templates/").getPath();
            System.out.println("Template Path : "+templatePath);
            txtMailFile = templatePath+txtTemplate[index];
            htmlMailFile = templatePath+htmlTemplate[index];
            
            if(mailContent == null)
            {
                // mailType is forwarded, but the loaders choose between the text and HTML
                // templates only by whether each one can be read.
                content = getMailContent(mailType, txtMailFile ,htmlMailFile, replaceProps,encoding);
            }
            else
            {
                content = mailContent;
            }

            // With attachments the body becomes the first part of a multipart; otherwise the
            // string is the whole content.
            if(filesToAttach != null)
            {
                attachFile(mess,content,filesToAttach);
            }
            else
            {
                // fileContentType was just set by the template loader, for example "text/plain"
                // for a .txt file. UTF-8 is appended as the charset.
                mess.setContent(content,fileContentType+";charset=utf-8");
            }

            if (configProps.getProperty("smtpServer") != null)
            {
            	 int port = 25;
            	 if(configProps.getProperty("port") != null)
            	 {
            	 		port = Integer.parseInt(configProps.getProperty("port")); 
            	 }
                String userName = configProps.getProperty("userName");
                String password = configProps.getProperty("password");

                Transport transport = session.getTransport("smtp");
                try
                {
                    transport.connect(mailServer,port, userName, password);
                    transport.sendMessage(mess, mess.getAllRecipients());
                }
                finally
                {
                    transport.close();
                }
            }
            else
            {
                Transport.send(mess);

            }
            return MAIL_SENT_SUCCESSFULLY;
        }
        catch(Exception exp)
        {
            // Logged at INFO level and then rethrown unchanged to the caller.
            logger.log(Level.INFO,"Error sending mail : ",exp);
            throw exp;
        }
    }

    /**
     *
     * @param englishFile
     * @param i18n
     * @return the i18n filename for the given english file name
     *
     *
     */
    private String getI18NedFile(String englishFile,String i18n)
    {
        // Inserts "_" + i18n before the last dot. For example, "mail.html" with "fr" gives
        // "mail_fr.html", and a name without a dot gets the suffix at the end: "mail" gives
        // "mail_fr".
        String fileName = null;
        int index = englishFile.lastIndexOf(".");
        if(index != -1)
        {
            String end = englishFile.substring(index);
            englishFile  = englishFile.substring(0,index);
            fileName = englishFile+"_"+i18n+end;
        }
        else
        {
            fileName = englishFile+"_"+i18n;
        }
        return fileName;
    }

    /**
     * StringTokenizer drops empty tokens, so "a@x,,b@y" gives two addresses and "" gives an empty
     * array rather than null. An unparsable token makes the InternetAddress constructor throw
     * AddressException, which propagates.
     */
    private InternetAddress[]  getAddressArray(String mailString)throws Exception
    {
        if(mailString == null)
        {
            return null;
        }

        InternetAddress[] iaddress = null;

        try
        {
            StringTokenizer st = new StringTokenizer(mailString, ",");
            int size = st.countTokens();

            iaddress = new InternetAddress[size];

            for (int j=0; j<size; j++)
            {
                String str = st.nextToken();
                iaddress[j] = new InternetAddress(str);
            }
        }
        catch(Exception exp)
        {
            throw exp;
        }
        return iaddress;
    }

    /**
     * Builds a default (mixed) multipart: the text body first, then one part per path. Each part
     * is named by FileDataSource's bare file name, so "C:/sd/communication.xml" is attached as
     * "communication.xml".
     */
    private  void attachFile(Message msg,String content,String[] filesToAttach)throws Exception
    {
        try
        {
            // create the message part
            MimeBodyPart   msgBody = new MimeBodyPart();
            msgBody.setContent(content,fileContentType+";charset=utf-8");

            Multipart mp = new MimeMultipart();
            mp.addBodyPart(msgBody);

            int length = filesToAttach.length;
            for(int i=0;i<length;i++)
            {
                String fileName = filesToAttach[i];
                MimeBodyPart attach = new MimeBodyPart();

                // FileDataSource reads the file only when the message is written, so a missing
                // path fails at send time rather than here.
                FileDataSource fds = new FileDataSource(fileName);
                attach.setDataHandler(new DataHandler(fds));
                attach.setFileName(fds.getName());
                mp.addBodyPart(attach);
            }
            msg.setContent(mp);
        }
        catch(MessagingException exp)
        {
            throw exp;
        }
    }

    /**
     * Placeholders are the text between successive pairs of '$' characters, paired strictly left
     * to right. For "Hi $userName$, task $taskId$" the count is 4, giving totalParams 2. Loop
     * passes 0 and 1 collect "userName" and "taskId", and pass 2 finds no further '$' and breaks.
     * A stray literal '$' pairs with the next one and shifts every later pair.
     */
    private String getMailContent(int type,String txt,String html,Properties props,String encoding)throws Exception
    {
        StringBuffer strBuff = getFileBuffer(type,txt,html,encoding);
        String str = strBuff.toString();

        int count = 0;
        int length = str.length();

        for(int i=0;i<length;i++)
        {
            if(str.charAt(i) == '$')
            {
                count++;
            }
        }

        int totalParams = count/2;
        ArrayList paramProps = new ArrayList();

        int startIndex = 0;
        int endIndex = 0;
        // Runs totalParams + 1 passes, and the -1 check ends the loop as soon as no complete pair
        // remains.
        for(int j=0;j<=totalParams;j++)
        {
            startIndex = str.indexOf('$',startIndex);
            endIndex = str.indexOf('$',startIndex+1);

            if(startIndex == -1 || endIndex == -1)
            {
                break;
            }

            String param = str.substring(startIndex+1,endIndex);
            startIndex = endIndex+1;
            paramProps.add(param);
        }

        int size = paramProps.size();
        for(int k=0;k<size;k++)
        {
            String key = (String)paramProps.get(k);
            if(props!= null)
            {
                // Properties.get, not getProperty, so default properties are not consulted and a
                // non-String value causes ClassCastException. Keys with no value stay as literal
                // $key$ text.
                String value = (String)props.get(key);

                if(key != null && value != null)
                {
                    // Every occurrence is replaced at once. A repeated key therefore finds nothing
                    // on its later passes, and replaceString returns the string unchanged.
                    str = replaceString(str,"$"+key+"$",value,true);
                }
            }
        }
        return str;
    }

    /**
     * Tries the text path and then the HTML path as HTTP URLs, reading the first one that answers
     * 200 and recording its content type. Any exception falls through to the local-file branch,
     * including a malformed URL for a plain path or a ClassCastException for a non-HTTP URL. An
     * exception on the text URL skips the HTTP attempt for the HTML URL.
     */
    private StringBuffer getFileBuffer(int mType,String txtMailFile,String htmlMailFile,String encoding)throws Exception
    {
        StringBuffer strBuff =null;
         
        HttpURLConnection connection = null;
        URL httpUrl = null;
        try
        {
            httpUrl = new URL(txtMailFile);
            connection = (HttpURLConnection)httpUrl.openConnection();
            InputStream bis = connection.getInputStream();
            if(connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK && bis != null)
            {
                fileContentType = connection.getContentType();
                strBuff = getFileBuffer(bis);
                return strBuff;
            }

            httpUrl = new URL(htmlMailFile);
            connection = (HttpURLConnection)httpUrl.openConnection();
            bis = connection.getInputStream();
            if(connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK && bis != null)
            {
                fileContentType = connection.getContentType();
                strBuff = getFileBuffer(bis);
                return strBuff;
            }
        }
        catch(Exception exp)
        {
            //Nop
        }
        // Local fallback prefers the text file over the HTML file. When neither exists, the empty
        // buffer is returned and the mail body becomes empty.
        try
        {
            strBuff = new StringBuffer();
            
            System.out.println("txtMailFile : "+txtMailFile);
            if(new File(txtMailFile).exists())
            {
                strBuff = getBuffer(txtMailFile,encoding);
            }
            else if(new File(htmlMailFile).exists())
            {
                  strBuff = getBuffer(htmlMailFile,encoding);
            }    
            return strBuff;
        }    
        catch(Exception exp)
        {
            throw exp;
        }
    }

    /**
     * Reads the file line by line, so every line ending becomes '\n', including a final one. A
     * null encoding uses the platform default charset.
     */
    private StringBuffer getBuffer(String file ,String encoding)throws Exception
    {
        StringBuffer strBuff = new StringBuffer();
        URL url = (new File(file)).toURL();

        if(url == null)
        {
            return strBuff;
        }

        // A file: URL connection guesses the type from the file name, so a ".txt" template yields
        // "text/plain" and a ".html" template yields "text/html" for later Content-Type headers.
        fileContentType = url.openConnection().getContentType();
        FileInputStream fis = new FileInputStream(new File(file));
        InputStreamReader isr = null;
        if(encoding != null)
        {
            isr = new InputStreamReader(fis,encoding);
        }
        else
        {
            isr = new InputStreamReader(fis);
        }

        BufferedReader reader = new BufferedReader(isr);
        String line;

        while ((line = reader.readLine()) != null)
        {
            strBuff.append(line + '\n');
        }
        isr.close();
        reader.close();
        fis.close();

        return strBuff;
    }

    /**
     * Replaces o with n in str, either every occurrence or only the first when all is false. For
     * example, ("a$x$b$x$", "$x$", "1", true) gives "a1b1". A null argument or an empty o throws
     * IllegalArgumentException.
     */
    private String replaceString(String str, String o, String n, boolean all)
    {
        if (str == null  ||
            o == null    ||
            o.length() == 0 ||
            n == null    )
        {
            throw new IllegalArgumentException("null or empty String");
        }

        StringBuffer result = null;

        int oldpos = 0;
        for ( ; ; )
        {
            int pos = str.indexOf(o, oldpos);
            if (pos < 0)
            {
                break;
            }

            // The buffer is created only on the first match, so a string with no match costs no
            // copy.
            if (result == null)
            {
                result = new StringBuffer();
            }
            result.append(str.substring(oldpos, pos));
            result.append(n);
            pos += o.length();
            oldpos = pos;
            if (!all)
            {
                break;
            }
        }

        // Since o is non-empty, any match moves oldpos past zero; zero therefore means nothing
        // matched, and result is still null here.
        if (oldpos == 0)
        {
            // no match
            return str;
        }

        // more to process
        result.append(str.substring(oldpos));
        return new String(result);
    }

    /**
     * Returns true when the directory already exists; otherwise returns whether mkdirs created it
     * along with any missing parents.
     */
    private boolean createParentDirsIfNeeded(String dir)
    {
        File parentFile = new File(dir);

        if (parentFile == null)
	{
            return true;
	}
	
	if(parentFile.exists())
	{
            return true;
	}
        return parentFile.mkdirs();
    }

    /**
     * Reads the stream to the end in 1024-byte chunks, appending one char per byte, and closes the
     * stream once the end is reached.
     */
    public StringBuffer getFileBuffer(InputStream stream)throws Exception
    {

        StringBuffer strBuff = new StringBuffer();
        try
        {
            final int BUFSIZE = 1024;
            byte[] buf = new byte[BUFSIZE];
            int len;

            while ((len = stream.read(buf, 0, buf.length)) != -1)
            {
                for (int i = 0; i < len; i++)
                    strBuff.append((char)buf[i]);
            }
            stream.close();
            return strBuff;
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
    }

    /**
     * Exports the print to "xls", "pdf" or, for any other type, HTML, and names the file after the
     * report with spaces replaced by underscores. For example, "Audit Report" with "pdf" gives
     * "Audit_Report.pdf". A null print, a null type or an export error leads to a null return,
     * with the error printed.
     */
    public static DataSource getDataSource(String reportName,String reportType,JasperPrint jasperPrint)
    {
        DataSource[] attach = new DataSource[1];
        ByteArrayOutputStream bos = null;
        try
        {
            if (jasperPrint != null)
            {
                String attachName = reportName.replace(' ','_');
                if (reportType.equals("xls"))
                {
                    bos = new ByteArrayOutputStream();
                    JRXlsExporter xlsExporter = new JRXlsExporter();
                    xlsExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, bos);
                    // All pages go on one sheet, blank space between rows is removed, and the page
                    // background is white.
                    xlsExporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                    xlsExporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                    xlsExporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.TRUE);
                    xlsExporter.exportReport();
                    byte[] xls = bos.toByteArray();
                    attach[0] = new ByteArrayDataSource(attachName+".xls", xls, "application/vnd.ms-excel");
                }
                else if (reportType.equals("pdf"))
                {
                    JRExporter exporter = new JRPdfExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);

                    // The PDF bytes are produced directly by JasperExportManager into memory.
                    byte[] pdf = JasperExportManager.exportReportToPdf(jasperPrint);
                    attach[0] = new ByteArrayDataSource(attachName+".pdf", pdf, "application/pdf");
                }
                else
                {
                    bos = new ByteArrayOutputStream();
                    JRHtmlExporter htmlExporter = new JRHtmlExporter();
                    htmlExporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
                    htmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, bos);
                    HashMap imagesMap = new HashMap();
                    htmlExporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
                    // Image src attributes in the exported HTML are written as "/jrimage?image="
                    // plus the image name, and the image bytes are kept in imagesMap.
                    htmlExporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "/jrimage?image=");
                    htmlExporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, new java.lang.Boolean(false));
                    htmlExporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, new Boolean(false));
                    htmlExporter.exportReport();
                    attach[0] = new ByteArrayDataSource(attachName+".html",bos.toByteArray(),"text/html");
                }
                return attach[0] ;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Close errors are ignored because the bytes have already been copied into the data
            // source.
            if(bos != null)
            {
                try
                {
                    bos.close();
                }
                catch(Exception ex)
                {
                    //nop
                }
            }
        }
       return attach[0];
    }

    /**
     * Sends the report to the mail id.
     * @param toAddress address
     * @param mailSubject subject
     * @param mailContent contents
     * @param jp jasperPrint
     * @param reportType pdf/html/xls
     * @param reportName name of the file to be attached
     * @return
     * @throws java.lang.Exception
     */
    public int sendMail(String toAddress , String mailSubject,String mailContent,JasperPrint jp,String reportType,String reportName)throws Exception
    {
    	  // Delegates with an empty image list, so an HTML report carries only the logo as an
    	  // inline image.
    	  return sendMail(toAddress , mailSubject,mailContent,jp,reportType,reportName,new Vector());
    }

    /**
     * Sends the html report to the mail with all the image references replaced.
     * @param toAddress
     * @param mailSubject
     * @param mailContent
     * @param jp
     * @param reportType
     * @param reportName
     * @param imageURLs
     * @return
     * @throws java.lang.Exception
     */
    
    public int sendMail(String toAddress , String mailSubject,String mailContent,JasperPrint jp,String reportType,String reportName,Vector imageURLs)throws Exception
    {                
//       create a temporary directory to store img*.* under server dir
        String serverRoot = PMUtil.getServerRoot();
        // Working directory <serverRoot>/temp. Its img0.gif is a copy of the logo and is kept
        // between calls; cleanUp removes the other files.
        String tempDir = serverRoot +File.separator+"temp";
        File tempDirFile = new File(tempDir);
        logger.info("Temporary Directory:"+tempDir);
        // The logo copy is made only when img0.gif is missing. mkdir creates only the last
        // directory level, and when logo.gif does not exist no img0.gif is written.
        if(!new File(tempDir, "img0.gif").exists())
        {
            //create directory
            tempDirFile.mkdir();
            logger.info("Creating Temporary Directory:"+tempDir);
            
            // copy logo.gif to temp dir img0.gif
            String imageDir = serverRoot +File.separator+"webapps"+File.separator+"pqclient"+File.separator+"images";
            File logo = new File(imageDir+File.separator+"logo.gif");
            if(logo.exists())
            {
                FileInputStream fi = new FileInputStream(logo);
                FileOutputStream fo = new FileOutputStream(tempDir+File.separator+"img0.gif");
                try{
                    // Copies one byte at a time for as long as available() reports unread bytes in
                    // the local file; streams are closed in finally.
                    while(fi.available()>0)
                    {
                        fo.write(fi.read());
                    }                
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                     fi.close();
                     fo.close(); 
                }
            }
        }
        
       // SMTP settings here come from PMUtil's stored configuration rather than from the caller.
       Properties configProps = PMUtil.getSmtpConfigProp();
       
       //Default smtp server is smtp and port is 25.
       String mailServer = "smtp";
       if(configProps.getProperty("smtpServer")!= null)
       {
           mailServer = configProps.getProperty("smtpServer");
       }

       Properties mailProps = new Properties();
       mailProps.put("mail.smtp.host", mailServer);
       Session session = Session.getInstance(mailProps, null);

       try
       {
        		Message mess = new MimeMessage(session);
        		// The From header is set only when the admin address is non-empty, as in the
        		// template mail.
        		String fromAddress = PMUtil.loginUserEmailId("admin");
        		if (fromAddress != null && !fromAddress.equals(""))
        		{
        			mess.setFrom(new InternetAddress(fromAddress));
        		}
        		mess.setSentDate(new Date());
        		mess.setSubject(mailSubject);
        		mess.addHeader("MIME-Version", "1.0");
           
           InternetAddress[] address = getAddressArray(toAddress);
           if(address != null)
           {
               mess.addRecipients(Message.RecipientType.TO,address);
           }

           // Plain-text body by default. The HTML branch replaces it with an HTML body.
           DataSource dsBody = new ByteArrayDataSource("Body", mailContent,"text/plain");
           DataSource[] adsAttachment = new DataSource[1];
           DataSource[] adsImage = null;
           
           // Image slot 0 is always the logo. Entry i of imageURLs for i >= 1 becomes img<i>.jpg,
           // so entry 0 of the list is never fetched and only sizes the array.
           if (reportType.equals("html") && imageURLs.size()>0)
           {
               adsImage = new DataSource[imageURLs.size()];
           }
           else
           {
               adsImage = new DataSource[1];
           }
            
           // Non-HTML formats are attached as exported files; an HTML report is embedded or zipped
           // below instead.
           if(jp != null && !reportType.equals("html"))
           {
           		adsAttachment[0] = getDataSource(reportName,reportType,jp);
           }
           
           Vector v = new Vector();
           
           if (reportType.equals("html"))
           {
        	   		// The report is rendered to HTML and decoded with the platform default
        	   		// charset.
        	   		byte[] contents = getBytes(jp);
        	   		String htmlContent = new String(contents);
        	   		Vector lines = getVector(htmlContent);
        	   		Vector srcs = new Vector();
        	   		// Collects each value between `<img src="` and the next quote, line by line,
        	   		// in document order.
        	   		filter(srcs,lines,"<img src=\"","\"",null);
        	   		logger.info("Parsed Image Sources:"+srcs);
        	   		for(int i=0;i<srcs.size();i++)
        	   		{
        	   			String src = (String)srcs.get(i);
        	   			// The first src maps to img0.gif (the logo), and src number i maps to
        	   			// img<i>.jpg. Under 6,000,000 characters the target is a cid: reference to
        	   			// an inline part, for example "cid:img2.jpg"; above that, a bare file name
        	   			// resolved inside the zip. Every occurrence of a src is replaced, so a
        	   			// duplicate src finds nothing left on its turn.
        	   			if(i==0)
        	   			{
        	   				if(htmlContent.length() <6000000)
        	   				{
        	   					htmlContent = replaceString(htmlContent,src,"cid:img0.gif",true);
        	   				}else{
    	   					htmlContent = replaceString(htmlContent,src,"img0.gif",true);
        	   				}
        	   						
        	   			}
        	   			else{
        	   				if(htmlContent.length() <6000000)
        	   				{
        	   					htmlContent = replaceString(htmlContent,src,"cid:img"+i+""+".jpg",true);
        	   				}else{
        	   					htmlContent = replaceString(htmlContent,src,"img"+i+""+".jpg",true);
        	       	   	}
        	       	   
        	   			}
        	   			
        	   		}
        	   		logger.info("mail Content >>>"+mailContent);
        	   		// Line breaks become <br> so the caller's text keeps its layout inside HTML.
        	   		// "\r\n" becomes "<br><br>" because each character is replaced separately.
        	   		mailContent = mailContent.replaceAll("\n","<br>");
        	   			mailContent = mailContent.replaceAll("\r","<br>");
        	    	   		// The inline case puts the mail text just before the first "<table";
        	    	   		// HTML without a table is sent without the mail text.
        	    	   		if(htmlContent.length() <6000000)
        	   			{
        	   				int tableIndex = htmlContent.indexOf("<table");
        	   			if(tableIndex >= 0)
        	    			{
	         	   			String newHtml = htmlContent.substring(0,tableIndex)+mailContent+htmlContent.substring(tableIndex);
	    		    			htmlContent = newHtml;
	         	   			    			
            				}
        	   				dsBody = new ByteArrayDataSource("Body", htmlContent,"text/html");
 	    					}else{
        	   				// Large report: the body is only the mail text. The report goes into
        	   				// <temp>/<name>.zip with the HTML and img0.gif in a pqreport folder,
        	   				// followed by img1.jpg onward.
        	   				dsBody = new ByteArrayDataSource("Body", mailContent,"text/html");
        	   			String attachName = reportName.replace(' ','_');        	   		
        	   			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(tempDir+File.separator+attachName+".zip"));
        	   			ZipEntry entry = new ZipEntry("pqreport"+File.separator+attachName+".html");
        	   			ZipEntry imageEntry = new ZipEntry("pqreport"+File.separator+"img0.gif");
        	   			zout.putNextEntry(entry);
        	   			        	   			
        	   			// Written one byte at a time into the current entry, using the platform
        	   			// default charset.
        	   			byte[] data = htmlContent.getBytes();
        	   			for(int j=0;j<data.length;j++)
        	   			{
        	   				zout.write(data[j]);
        	   			}
        	   			
        	   			
        	   			zout.putNextEntry(imageEntry);
        	   			getFileContents(tempDir+File.separator+"img0.gif",zout);
        	   			for(int i=1;i<imageURLs.size();i++)
        	   			{
        	   				ZipEntry imageEntryN = new ZipEntry("pqreport"+File.separator+"img"+i+".jpg");
        	   				zout.putNextEntry(imageEntryN);
        	   				String imageUrl = (String)imageURLs.get(i);
        	   				// saveImage sends the request and discards the response.
        	   				// getFileContents then copies <temp>/img<i>.jpg into the entry, and a
        	   				// missing file leaves that entry empty.
        	   				saveImage(imageUrl,"img"+i+".jpg");
        	   				getFileContents(tempDir+File.separator+"img"+i+".jpg",zout);
        	   			}
        	   				// Closing finishes the zip file before FileDataSource points at it for
        	   				// the attachment.
        	   				zout.close();
        	   			adsAttachment= new DataSource[1];
        	   			adsAttachment[0] = new FileDataSource(tempDir+File.separator+attachName+".zip");  
        	   			}
        	   			
        	   			PMUtil.getPatchStoreConfiguration().get("PORT").toString();
        	   			if(htmlContent.length()<6000000)
        	   			{
        	   				// Inline case: slot 0 is the logo copy, and slots 1 onward are the
        	   				// fetched report images read from the temp directory.
        	   				adsImage[0] = new FileDataSource(tempDir+File.separator+"img0.gif");  	
        	 	   		for(int i=1;i<imageURLs.size();i++)
        	   			{
        	 	   			String imageUrl = (String)imageURLs.get(i);
        					saveImage(imageUrl,"img"+i+".jpg");
        	 	   			adsImage[i] = new FileDataSource(tempDir+File.separator+"img"+i+".jpg");
        	   			}
        	   			}else{
	        	   			// Zip case: no inline parts, because the images travel inside the
	        	   			// archive.
	        	   			adsImage = null;
        	   			}
           		
           }         
           // Part order is body, then attachments, then images, so the body stays the root of the
           // related multipart.
           Vector vBodyParts = new Vector();           
//           body                                                                                                                     
           MimeBodyPart bodyPart = new MimeBodyPart();
           bodyPart.setHeader("X-Mailer", "controlweb");
           bodyPart.setDataHandler(new DataHandler(dsBody));
           vBodyParts.add(bodyPart);
           
//           attachments
           if (adsAttachment != null)
           {
               for (int i = 0; i < adsAttachment.length; i++)
               {
                   if (adsAttachment[i] != null)
                   {
                       bodyPart = new MimeBodyPart();
                       bodyPart.setDataHandler(new DataHandler(adsAttachment[i]));
                       bodyPart.setDisposition(Part.ATTACHMENT);
                       bodyPart.setFileName(adsAttachment[i].getName());                  
                       vBodyParts.add(bodyPart);
                   }
               }
           }
           
//           images
           if (adsImage != null)
           {
               for (int i=0;i<adsImage.length;i++)
               {
                   if(adsImage[i] != null)
                   {
                       bodyPart = new MimeBodyPart();
                       String strName = adsImage[i].getName();
                       bodyPart.setFileName(strName);
                       // The first image gets Content-ID <img0.gif> to match "cid:img0.gif". The
                       // others use their file name, so img2.jpg gets <img2.jpg> to match
                       // "cid:img2.jpg".
                       if (i==0)
                       {
                       	bodyPart.setContentID("<img0.gif>");
                       }
                       else
                       {
                       	bodyPart.setContentID("<"+strName+">");
                       }
                       
                       logger.info("content ID::<"+strName+">");
                       bodyPart.setDataHandler(new DataHandler(adsImage[i]));
                       vBodyParts.add(bodyPart);
                   }
               }
           }
           
           
           Multipart mp = new MimeMultipart("related");
           for (int i = 0; i < vBodyParts.size(); i++)
           {
               mp.addBodyPart((MimeBodyPart)vBodyParts.elementAt(i));
           }
           mess.setContent(mp);
           
           // Same SMTP choice as the other send methods: explicit connect with port and
           // credentials when a server is configured, otherwise Transport.send.
           if (configProps.getProperty("smtpServer") != null)
           {
          	 int port = 25;
          	 if(configProps.getProperty("port") != null)
          	 {
          	 		port = Integer.parseInt(configProps.getProperty("port")); 
          	 }
              String userName = configProps.getProperty("userName");
              String password = configProps.getProperty("password");

              Transport transport = session.getTransport("smtp");
              try
              {
                  transport.connect(mailServer,port, userName, password);
                  transport.sendMessage(mess, mess.getAllRecipients());
              }
              finally
              {
                  transport.close();
              }
           }
           else
           {
              Transport.send(mess);
           }


           // Temp files are removed only after a successful HTML send; when any step throws, they
           // remain until a later cleanup.
           if(reportType.equals("html"))
           {
    	   		cleanUp(tempDir);
           }
           return MAIL_SENT_SUCCESSFULLY;
       }
       catch(Exception exp)
       {
           // Unlike the other send methods, errors are logged at WARNING and reported through the
           // PROBLEM_IN_SENDING_MAIL return value instead of being thrown.
           logger.log(Level.WARNING,"Error sending report mail : ",exp);
       }
       return PROBLEM_IN_SENDING_MAIL ;
    }
    
    /**
     * Deletes every entry of the temp directory except img0.gif, so the logo copy is reused next
     * time. Results of delete are not checked, and a non-empty subdirectory stays.
     */
    private void cleanUp(String tempDir)throws Exception
    {
        File tempDirFile = new File(tempDir);
        if (tempDirFile.exists())
        {
            File[] list = tempDirFile.listFiles();
            for(int i=0;i<list.length;i++)
            {
               if(list[i].getName().equals("img0.gif"))
               {
                   //forget it
               }
               else
               {
                   list[i].delete();
               }
            }
        }
    }
    
    /**
     * Renders the print to HTML with the same image URI and layout settings that getDataSource
     * uses for HTML. If the export throws, the stack trace is printed and a one-byte array is
     * returned.
     */
    public static byte[] getBytes(JasperPrint jasperPrint)throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            JRHtmlExporter htmlExporter = new JRHtmlExporter();
            htmlExporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
            htmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, bos);
            HashMap imagesMap = new HashMap();
            htmlExporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
            htmlExporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "/jrimage?image=");
            htmlExporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, new java.lang.Boolean(false));
            htmlExporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, new Boolean(false));
            htmlExporter.exportReport();
            return bos.toByteArray();
        }
        catch(Exception e)
        {
             e.printStackTrace();
        }
        finally
        {
            bos.close();
        }
        return new byte[1];
   }
    
     /**
      * Manual run of the template sendMail. The "taskId" property attaches the audit PDF for task
      * 10, and the other properties fill the template placeholders.
      */
     public static void main(String arV[])
     {
        try{
          File f = new File("Mail.txt");
          
          System.out.println("File : "+f.getAbsolutePath());
          System.out.println("Exist : "+f.exists());
            MailManager mManager = MailManager.getInstance();
            Properties prop = new Properties();
            prop.put("userName","jdoe");
            prop.put("taskType","Scan");
            prop.put("taskId","10");
            prop.put("serverName","server1.example");
            prop.put("creationTime","Tue Aug 24 19:01:05 GMT+05:30 2004");
            prop.put("completionTime","Tue Aug 25 20:01:05 GMT+05:30 2004");
            prop.put("remarks","Scan for all the devices completed successfully.");
            prop.put("subject","Deatils for Task Id 1");

            //smtp
            Properties smtpProp = new Properties();
            smtpProp.put("smtpServer","smtp");
            smtpProp.put("port","25");
            smtpProp.put("userName","jdoe");
            smtpProp.put("password","<password>");

            int status = mManager.sendMail(1,"jdoe@mail.example",new String[] { "C:/sd/communication.xml" },prop,smtpProp);
            System.out.println("Status : "+status);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
     }

     /**
      * Appends "&savingFileName=" plus the name, so urlStr must already carry a query string.
      * Reads the response while bytes are available and discards them. Returns 1 on success and -1
      * after logging any exception.
      */
     public int saveImage(String urlStr,String fileName)
     {
        try{
            URL url = new URL(urlStr+"&savingFileName="+fileName);
            URLConnection con = url.openConnection();
            InputStream ip = con.getInputStream();
            while (ip.available()>0)
            {
               ip.read();
            }
            ip.close();
            return 1;
        }
        catch(Exception e)
        {
            logger.info("Exception in saving the image file"+e);
            e.printStackTrace();
        }
        return -1;
     }

    /**
     * Splits on '\r' and on '\n' separately, so "a\r\nb\n" gives "a", "" and "b". Text after the
     * last line break is not added.
     */
    public Vector getVector(String s)
    {
        Vector v= new Vector();
        int len = s.length();
        String line ="";
        for(int i=0;i<len;i++)
        {
            int ch = s.charAt(i);            
            if(ch != '\r' && ch != '\n')
            {
                line += (char)ch;
            }
            else
            {
                v.add(line);
                line="";
            }
        }
        return v;
    }
    
    /**
     * Appends to v1 each span between skey and ekey, even when a span runs across several lines,
     * with delim after each piece when it is non-null. flag records an skey still waiting for its
     * ekey.
     */
    public static void filter(Vector v1, Vector v,String skey, String ekey,String delim) throws IOException 
    {
		String op = "";
		boolean flag=false;
		for(int i=0;i<v.size();i++)
		{
			String z1=v.get(i).toString();
			if(z1.indexOf(skey)>=0)
			{
				flag=true;	
				if(z1.indexOf(ekey)>=0)
				{
					int temp=z1.indexOf(skey)+skey.length();
					v1.add(z1.substring(temp,z1.indexOf(ekey, temp)));
					int endidx=z1.indexOf(ekey, temp)+ekey.length();
					if(delim!=null)
					{
					v1.add(delim);
					}
					flag=false;
					// When another skey follows on the same line, the line in v is overwritten
					// with the remainder and i-- processes it again. For `<img src="a"><img
					// src="b">` this yields "a" and then "b", and the caller's vector is modified.
					if(z1.indexOf(skey, endidx)>=0)
					{
						v.set(i,z1.substring(z1.indexOf(skey, endidx)));
						i--;
					}
				}
				else 
				{
				// An skey with no ekey on its line contributes the rest of the line, and later
				// lines are collected until ekey appears.
				v1.add(z1.substring(z1.indexOf(skey)+skey.length()));
				if(delim!=null)
				{
					v1.add(delim);
				}
				}
			}		
			else if(flag && (z1.indexOf(ekey)>=0)  )
			{				
                                // Closes an open span with the text before ekey on this line, then
                                // rescans the rest of the line for a new skey.
                                v1.add(z1.substring(0, z1.indexOf(ekey)));
                                if(delim!=null)
				{
					v1.add(delim);
				}
				flag=false;
				int endidx=z1.indexOf(ekey)+ekey.length();
				if(z1.indexOf(skey, endidx)>=0)
				{
						v.set(i, z1.substring(z1.indexOf(skey, endidx)));
						i--;
				}
			}
			else if(flag)
			{
                                // A line wholly inside an open span is added in full.
                                v1.add(z1);
                                if(delim!=null)
				{
					v1.add(delim);
				}
			}
		}
	}
    
    /**
     * Copies a file byte by byte into ous without closing ous, so the caller can keep writing, for
     * example more zip entries. Returns false when the file is missing or reading fails, and true
     * otherwise.
     */
    private boolean getFileContents(String fileName,OutputStream ous) throws Exception
    {
        File fi = new File(fileName);
        FileInputStream fis = null;
        BufferedInputStream bis =null;
        try{
            fis = new FileInputStream(fi);
            bis = new BufferedInputStream(fis);
        }
        catch(FileNotFoundException fnfe)
        {
            System.out.println(fnfe);
            return false;
        }
        try{
            int i;
            while ((i=bis.read())!=-1)
            {
                ous.write(i);
            }
        }
        catch(IOException ioe)
        {
            System.out.print(ioe);
            ioe.printStackTrace();
            return false;
        }
        finally
        { 
           // Both streams are closed whether the copy succeeds or fails.
           if(fis != null)
           {
               fis.close();
           }
           if(bis != null)
           {
               bis.close();
           }
        }
        return true;
    }

}
