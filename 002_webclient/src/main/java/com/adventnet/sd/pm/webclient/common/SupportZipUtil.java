/*
 * Bundles the server's log files into a timestamped zip under a support directory one level above
 * the working directory. It then replies with a script that calls a function in the parent window,
 * passing either the zip path or a failure message. doGet gets a name from getFileName and has
 * createSupportZip write the archive, which streams each file through getFileContents. The
 * function name lives in the feedbackfunction field, which doGet sets on every request before any
 * getFeedBackFunction overload reads it. zipRecursively, getFileSize and writeToFile are helpers
 * that doGet never reaches.
 */
package com.adventnet.sd.pm.webclient.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SupportZipUtil extends HttpServlet
{
    private static boolean issupportfile_creating = false;
    /**
     * Every request to this servlet instance shares this field; doGet is synchronized so that one
     * request's name is not replaced by another's while its reply is being built.
     */
    private String feedbackfunction;

    /**This method is used to create support zip files from commands*/
    public synchronized void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
    {
        OutputStream outstream=response.getOutputStream();
        PrintWriter out=   new PrintWriter(outstream);
	 // A missing or non-matching name falls back to "feedback", so once doGet has run the field is
	 // never null and every reply carries a script call.
	 feedbackfunction =  request.getParameter("feedbackfunction");
        // only a plain script function name may be written into the page
        if(feedbackfunction==null || !feedbackfunction.matches("[A-Za-z_$][A-Za-z0-9_$.]*"))
			feedbackfunction="feedback";		
		String message="";
		// The name is built once and passed to createSupportZip, so the path reported below names
		// the file that was actually written.
		String filename = getFileName();
        try
        {
			// A null result means an IOException left the zip unopened or unwritten; other
			// exceptions from inside createSupportZip fall through to the catch below.
			String file=createSupportZip("Creating support files from command prompt. ",filename);
			String AM_HOME=".."+File.separator;
			// This resolves the same base directory that createSupportZip uses, so the reported
			// path points at the written zip.
			AM_HOME = new File(AM_HOME).getCanonicalPath()+File.separator;
	    	if(file!=null){
				// AM_HOME already ends in a separator, so the path has a doubled one: a base of
				// /opt/app gives /opt/app//support/<name>.zip, which the next two lines turn into
				// #opt#app##support#<name>.zip.
				message=AM_HOME+File.separator+"support"+File.separator+filename+".zip";
				// Both separator styles become '#', so no backslash reaches the single-quoted
				// script argument.
				message = message.replaceAll("\\\\","#");
				message = message.replaceAll("/","#");
				out.write(getFeedBackFunction(message));
		    	out.flush();
			}else{
				message="Failure in creating support zip file";
				out.write(getFeedBackFunction(message));
		    	out.flush();
			} 
        }
        catch (Exception e)
        {
		    message="Failure in creating support "+" file";
		    out.write(getFeedBackFunction(message));
		    out.flush();
        }	
        // Closing the writer also closes the response output stream underneath it.
        out.close();
    }

    /**
     * Returns "/support/" followed by the absolute zip path, or null when an IOException escapes,
     * such as the zip file not being creatable; doGet checks only for null.
     */
    private String createSupportZip(String messageToSupport,String fileName) throws Exception{
        String downLoadLink="/support/";
	
        try
        {
			String AM_HOME=".."+File.separator;
			AM_HOME = new File(AM_HOME).getCanonicalPath()+File.separator;
            String logs=AM_HOME+"logs";
			
            File supportDir=new File(".."+File.separator+"support");
            // The result of mkdirs is ignored; a directory that cannot be made shows up as an
            // IOException when the stream below is opened.
            supportDir.mkdirs();
            String uniqueStr=fileName;
	        fileName=fileName+".zip";
			// fileName now holds the absolute target path, and that same path is appended to the
			// returned link.
			fileName=AM_HOME+"support"+File.separator+fileName;
			ZipOutputStream zout= new ZipOutputStream(new FileOutputStream(fileName));
	
            try{
                File slog0 = new File(logs+File.separator+"serverout0.txt");
                File slog1 = new File(logs+File.separator+"serverout1.txt");
                File wrapper = new File(logs+File.separator+"wrapper.log");
                File logsDir = new File(logs);
	
                // Entries are named by absolute path, so extracting the zip recreates the full
                // directory layout. serverout0.txt is added without an existence check, so if it
                // is missing getFileContents returns false and the entry stays empty.
                ZipEntry je = new ZipEntry(slog0.getAbsolutePath());
	    	zout.putNextEntry(je);
                getFileContents(slog0.getAbsolutePath(), zout);
                if (slog1.exists())
                {
                    zout.putNextEntry(new ZipEntry(slog1.getAbsolutePath()));
                    getFileContents(slog1.getAbsolutePath(), zout);
                }
                if (wrapper.exists())
                {
                    zout.putNextEntry(new ZipEntry(wrapper.getAbsolutePath()));
                    getFileContents(wrapper.getAbsolutePath(), zout);
                }

                // add the remaining log files, skipping those already added, access logs and directories
                File[] logFile = logsDir.listFiles();
                // Files are filtered by prefix, so names such as serverout2.txt or wrapper.log.1
                // are skipped as well.
                for(int i = 0; i < logFile.length; i++) {
                    if (logFile[i].exists())
                    {
                        String logFileName = logFile[i].getName();
                        if((logFileName.startsWith("wrapper") || logFileName.startsWith("access")
                        || logFileName.startsWith("serverout")	|| logFile[i].isDirectory()))
                        {
                            continue;
                        } else {
                            zout.putNextEntry(new ZipEntry(logFile[i].getAbsolutePath()));
                            getFileContents(logFile[i].getAbsolutePath(), zout);
                        }
                    }
                }

            }catch(IOException ioe){
                // Errors while adding entries are only printed; the stream is still closed and the
                // link returned, so a partial zip counts as success.
                System.out.println(ioe);
            }
            // Closing writes the zip's central directory, and without it the archive cannot be
            // read.
            zout.close();
            downLoadLink+=fileName;
        }catch(IOException e){
            String message="There was a problem in creating the support file. Please zip it manually.";
            downLoadLink=null;
        }
        return downLoadLink;
    }
    
    /**
     * Walks the directory depth-first. Each directory becomes an entry named by its absolute path
     * with a trailing separator, which is how ZipEntry marks a directory, and each file's bytes
     * follow its own entry. A failed putNextEntry is printed and the walk continues.
     */
    private void zipRecursively(ZipOutputStream jos,String directory){

        File dir = new File(directory);
        File[] files = dir.listFiles();
        ZipEntry je = null;
        String fi = null;
        File file = null;
        for(int i=0;i<files.length;i++){
            file = files[i];
            fi = file.getAbsolutePath();
            if(file.isDirectory()){
                je=new ZipEntry(fi+File.separator);
                try{
                    jos.putNextEntry(je);
                }catch(IOException ioe){System.out.println(ioe);}
                zipRecursively(jos,file.getAbsolutePath());
            }else{
                je = new ZipEntry(fi);
                try{
                    jos.putNextEntry(je);
                }catch(IOException ioe){System.out.println(ioe);}
                getFileContents(file.getAbsolutePath(),jos);
            }
        }

    }

    /*
    * Method used to get the file contents
    * @param fileName relative or absolute path of the file
    * @param ous OutputStream object to which the content to be passed
    */
    private boolean getFileContents(String fileName, OutputStream ous){
        // Copies the file into ous one byte at a time through a buffer. It returns true after a
        // full copy and false if the file cannot be opened or read. It leaves ous open, so a
        // caller can add further zip entries after it.
        File fi = new File(fileName);
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try{
            fis = new FileInputStream(fi);
            bis = new BufferedInputStream(fis);
        }catch(FileNotFoundException fnfe){
            System.out.println(fnfe);
            return false;
        }

        int i;
        try{
            // read() returns -1 only at end of file, so every byte value from 0 to 255 is copied.
            while((i=bis.read())!=-1){
                ous.write(i);
            }
            if(fis!=null)
                fis.close();
            if(bis!=null)
                bis.close();
            return true;
        }catch(IOException ioe){
            System.out.print(ioe);
		ioe.printStackTrace();
            return false;
        }   
    }

    /**
     * Adds up file lengths under file on top of totalsize, recursing into directories. It stops a
     * directory's remaining entries once the running total passes 50 MiB (52,428,800 bytes). The
     * check runs before each entry, so a running total of 49 MiB plus a 10 MiB file returns 59
     * MiB.
     */
    private long getFileSize(File file, long totalsize)
    {
        if(file.isDirectory())
        {
            String entries[] = file.list();
            // list() returns null for a directory that cannot be read, and it is treated here as
            // empty.
            int maxlen = entries == null ? 0 : entries.length;
            for(int i = 0; i < maxlen; i++)
            {
                if(totalsize <= 50 * 1024 * 1024)
                {
                    File next = new File(file, entries[i]);
                    totalsize = getFileSize(next, totalsize);
                	} else
                	{
                    break;
                	}
            }

        } else
        if(file.isFile())
        {
            totalsize += file.length();
        }
        return totalsize;
    }
    /**
     * Months is indexed by Calendar.MONTH, which counts January as 0. Numbers are not zero-padded,
     * so minute 7 appears as _7_, and two calls within the same second give the same name.
     */
    private String getFileName(){
        String Months [] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        Calendar rightNow = Calendar.getInstance();
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DAY_OF_MONTH)+"_"+rightNow.get(Calendar.YEAR)
        +"_"+rightNow.get(Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)+"_"+rightNow.get(Calendar.SECOND);
        String fileName = "pq_logs_"+uniqueTimeStr;
        return fileName;
    }
    
    /**
     * Overwrites filename with the message in the platform default charset; any error is printed,
     * not thrown.
     */
    private void writeToFile(String message,String filename){
        FileOutputStream fout;
        try
        {
            fout = new FileOutputStream(filename);
            byte[] msg  = message.getBytes();
            fout.write(msg);
            fout.close();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
     }

    /**
     * Each argument is placed between single quotes as it is, so it must contain no quote or line
     * break for the script to parse.
     */
    private String getFeedBackFunction(String args,String type,String msg)
	{
		if(feedbackfunction!=null)
		return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"','"+type+"','"+msg+"');</script>";
		else return "";
	}
	private String getFeedBackFunction(String args)
	{
		if(feedbackfunction!=null)
			return "<script language=\"javascript\">window.parent."+feedbackfunction+"('"+args+"');</script>";
		else return "";
	}

	/**
	 * Emits a call with no arguments.
	 */
	private String getFeedBackFunction()
	{
		if(feedbackfunction!=null)
			return "<script language=\"javascript\">window.parent."+feedbackfunction+"();</script>";
		else return "";
	}  
}
