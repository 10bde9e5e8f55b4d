/*
 * Fetches the latest patch bulletin data for each bulletin type stored in BulletinDatastore from a
 * repository server and loads it into the local database, reporting progress to the MessageBoard
 * and to the task's PMTaskDetails row. executeTask drives the run: for each type it sends the
 * stored DATAVERSION to the server, which answers either with a status message or with a URL. A
 * URL is downloaded, decrypted with PC1_InputStream and gunzipped, then either applied as XML
 * through Persistence or written out as SQL and handed to CommandExecutor.dumpData through
 * populateSql. A static flag shared by every instance makes a run that finds it set report a busy
 * message instead of updating. Status writes go through getUpdateDetailsProp and
 * updatePMTaskDetails, and each run ends by posting a scan callback or by removing the task's
 * MessageBoard listener.
 */
package com.adventnet.sd.pm.server.task;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.util.CommandExecutor;
import com.adventnet.sd.pm.server.util.PC1_InputStream;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SSLUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;

/**
 * Takes all its input from the TaskContext's ObjectStore: taskId, isScheduledMode and isScan.
 * stopTask has an empty body.
 */
public class UpdateDBTask implements Task {

    private Logger logger = Logger.getLogger(UpdateDBTask.class.getName());
    /**
     * Static, so it is shared by all instances of the task. It is set when an update pass begins
     * and cleared after the loop or when a type fails.
     */
    private static boolean isUpdateRunning = false;

    public UpdateDBTask() {
    }

    /**
     * The ObjectStore must hold taskId as a Long. isScan may be absent, and a null isScan is
     * treated as false everywhere below.
     */
    public void executeTask(com.adventnet.workengine.task.internal.TaskContext taskContext) throws TaskExecutionException {

        logger.log(Level.INFO, "*********************Executing Update DB Task***************************");
        ObjectStore objStore = (ObjectStore)taskContext.getObjectStore();
        Long taskId = (Long)objStore.getObject("taskId");
        // Only scheduled runs have their PMTaskDetails row switched to RUNNING with a start time
        // here. A failure is only logged, and the update continues.
        if(objStore.getObject("isScheduledMode") != null){
       try{
       Persistence persistenceAPI = PMUtil.getPersistenceAPI();
       Row theRow = new Row("PMTaskDetails");
       theRow.set("TASKID", taskId);
       DataObject pmTaskDetailsDO = persistenceAPI.get("PMTaskDetails", theRow);       
       Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails") ;      
       String status = "RUNNING";
       Long startTime = new Long(System.currentTimeMillis()); 
       pmTaskDetailsRow.set("STATUS", status);
       pmTaskDetailsRow.set("STARTTIME", startTime);       
       pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
       persistenceAPI.update(pmTaskDetailsDO);
       }catch(Exception ex){
        logger.log(Level.INFO, "Exception : ", ex);
       }
        }
       

         Boolean isScan = (Boolean)objStore.getObject("isScan");

        Wield w = Wield.getInstance();
      String companyName = w.getCompanyName();
       
        
       // The license check runs before the running flag is touched, so a refused run neither sets
       // nor reads it. A company name whose lower-cased form starts with the checked prefix gets
       // refusal messages for both types and no update.
       if(companyName!=null && companyName.toLowerCase().startsWith("shock")){
          this.handleIllegitimateLicense(taskId, isScan);
          return;
       }
        String remarks="";
        DataInputStream in = null;
        String outFile = null;


       Properties prop = new Properties();

       // When the flag is already set, the else branch writes a COMPLETED record with a busy
       // message and skips every type.
       if(!this.isUpdateRunning){
           this.isUpdateRunning = true;
           DataObject dO = null;

            ArrayList typeList = this.getBulletinDataStoreType();
            int size = typeList.size();
            // An empty list, from no rows or from a failed lookup, posts a hide message for
            // Windows and Linux. The loop then does not run, and the flag is cleared after it.
            if(size<1){
            this.sendToMessageBoard(taskId, "hide", "Windows", "Bulletin type not available");
            this.sendToMessageBoard(taskId, "hide", "Linux", "Bulletin type not available");
        }

            // Each pass catches its own exceptions, so a failure for one type still lets the next
            // type run. remarks accumulates across passes, so each status write carries the whole
            // log so far.
            for( int i=0;i<size;i++){
                 String type = (String)typeList.get(i);
             logger.log(Level.INFO," Updating patch information for " + type + "...");
             remarks = remarks+"Updating patch information for " + type + "...\n";
             this.sendToMessageBoard(taskId, "start", type, "Updating patch information for " + type + "...");
          try {

           // Every type starts with a RUNNING record, and the task can reach COMPLETED only once a
           // pass finishes.
           prop = this.getUpdateDetailsProp("RUNNING",false,remarks, isScan);

        updatePMTaskDetails(taskId, prop);

       Persistence persistenceAPI = PMUtil.getPersistenceAPI();
       SelectQuery sq = new SelectQueryImpl(new Table("BulletinDatastore"));
       Column col = new Column("BulletinDatastore","DATAVERSION");
       sq.addSelectColumn(col);
       Column col1 = new Column("BulletinDatastore","TYPE");
       sq.addSelectColumn(col1);
       Criteria crt = new Criteria(new Column("BulletinDatastore","TYPE"), type, 0);
       sq.setCriteria(crt);
       DataObject dataobj = persistenceAPI.get(sq);
       String dataVersion = null;
       // The DATAVERSION of the first matching row is the version sent to the server. The type
       // came from this same table, so a row is expected.
       Row dataStoreRow = dataobj.getFirstRow("BulletinDatastore");
       dataVersion = (String) dataStoreRow.get("DATAVERSION");
       logger.log(Level.INFO,"Connecting to the Central Repository Server to fetch the latest information...");
       this.sendToMessageBoard(taskId, "start", type, "Connecting to the Central Repository Server to fetch the latest information...");
       String crsservername = PMUtil.getCRSServerName();
       String protocol="HTTPS";
       String connectionUrl = "https://"+crsservername+"/crs/updates.do";
       if(crsservername.indexOf("http") != -1){
        connectionUrl = crsservername+"/crs/updates.do";
       }
       SSLUtil.initSSLFactory();
        
        HTTPConnection connection = SSLUtil.getHttpsConnection(connectionUrl);
        NVPair form_data[] = new NVPair[5];
        form_data[0] = new NVPair("version",dataVersion);
        form_data[1] = new NVPair("ostype",type);

         // Spaces become '+' before the name is sent as cname. companyName is reassigned, so later
         // passes reuse the already converted value, and a null or empty name is sent as an empty
         // string.
         if(companyName!=null && !companyName.equals("")){
             companyName = companyName.replaceAll(" ","+");
         }else{
             companyName = "";
         }

        form_data[2] = new NVPair("cname",companyName);
        form_data[3] = new NVPair("pname","pq");
        form_data[4] = new NVPair("build" , PMUtil.getBuildProperties().getProperty("build.number"));
         logger.log(Level.INFO, "Company Name : "+companyName);
        HTTPResponse rsp = null;
        // Any failure of the HTTPS request switches to plain HTTP at the same path and records
        // protocol HTTP, which later downgrades the download URL as well. A failure of the second
        // request goes to the outer catch.
        try{
        rsp = connection.Get(new URL(connectionUrl).getFile(),form_data);
        }
        catch(Exception e){
             connection = null;
             protocol = "HTTP";
             logger.log(Level.INFO, "Failed to tunnel HTTPS request through NTLM proxy. Hence using http request");
             connectionUrl = "http://"+crsservername+"/crs/updates.do";
             connection = SSLUtil.getHttpsConnection(connectionUrl);
             rsp = connection.Get(new URL(connectionUrl).getFile(),form_data);
        }

        in = new DataInputStream(new BufferedInputStream(rsp.getInputStream()));

        logger.log(Level.INFO,"Connection established..." +connectionUrl);
        this.sendToMessageBoard(taskId, "stop", type, "Connection established...");

        String urlStr = null;
            // The whole response body is read at once and trimmed, and its first characters choose
            // the branch below.
            byte[] b = in.readAllBytes();
        in.close();
        urlStr = new String(b);
        urlStr = urlStr.trim();
        System.out.println("The urlStr is "+urlStr);

        // The server answers either with a status message or with the URL of the update file
        if(!urlStr.startsWith("http")){
            // The server's up-to-date message is replaced by a local in-sync message, and any
            // other text is shown as it is.
            if(urlStr.indexOf("Server is updated with latest data")!=-1)
                urlStr = "PatchQuest database is in sync with the latest patch information";

           logger.log(Level.INFO,"Message from Central Repository Server : "+urlStr);
           this.sendToMessageBoard(taskId, "hide", type, "Message from Central Repository Server : "+urlStr);
            remarks = remarks+"Message from Central Repository Server : " + urlStr +". \n";

            String status = "COMPLETED";
            boolean setCompletionTime = true;
            // Only the last type (i == size-1) writes COMPLETED with a completion time, while
            // earlier types keep RUNNING. For example, with two types the first pass writes
            // RUNNING and the second writes COMPLETED.
            if(i!=size-1){
                status = "RUNNING";
                setCompletionTime = false;
            }
            prop = this.getUpdateDetailsProp(status, setCompletionTime, remarks, isScan);

                updatePMTaskDetails(taskId, prop);
        }else{


           logger.log(Level.INFO,"Reading data from Central Repository Server, this may take some time...");
           this.sendToMessageBoard(taskId, "start", type, "Reading data from Central Repository Server, this may take some time...");
            if(protocol.equals("HTTP")){
                urlStr = urlStr.replaceAll("https://","http://");
            }
            System.out.println("Modified urlStr : "+urlStr);
            HTTPConnection xmlUrlConnection = SSLUtil.getHttpsConnection(urlStr);
            rsp = xmlUrlConnection.Get(new URL(urlStr).getFile());

             // indexOf > 0 means ".sql" found anywhere after the first character selects the SQL
             // path, and every other URL is treated as gzipped XML.
             if(urlStr.trim().indexOf(".sql")>0){
                // The substring keeps the leading slash, so a URL ending in /p.sql gives outFile
                // .//p.sql in the working directory. Its decrypted copy is .//p.sql_decrypted,
                // which are exactly the two names the finally block deletes.
                String file = urlStr.substring(urlStr.lastIndexOf("/"));
                outFile = "./"+file;
                String decryptedFile = outFile+"_decrypted";
                populateSql(rsp.getInputStream(),decryptedFile , outFile, taskId, type);
            }else{
                  
                String file = urlStr.substring(urlStr.lastIndexOf("/"));
                String decryptedFile = "./"+file+"_decrypted";
                outFile = "./"+file;
                // Decrypts byte by byte into decryptedFile, then reads that file back through
                // GZIPInputStream and parses it as XML.
                PC1_InputStream dec_in = new PC1_InputStream(rsp.getInputStream(),"<pc1-key-placeholder>".getBytes());
                OutputStream dec_out = new FileOutputStream(decryptedFile);
                int c = dec_in.read();
                while (c != -1) {
                        dec_out.write(c);
                        c = dec_in.read();
                }
                dec_in.close();
                dec_out.close();
                InputStream inXml = new GZIPInputStream(new FileInputStream(decryptedFile));
                Document doc = XmlUtil.parseAndCreateDocument(inXml);
                // The parsed root element becomes a WritableDataObject and is applied with
                // Persistence.update.
                DataObject doRead = new WritableDataObject(doc.getDocumentElement());
                   logger.log(Level.INFO,"Updating PatchQuest database with latest patch information...");
                    this.sendToMessageBoard(taskId, "start", type, "Updating PatchQuest database with latest patch information...");
                dO = persistenceAPI.update(doRead);

            }
           
                   // Reached after both the SQL and the XML paths. Again, only the last type marks
                   // the task COMPLETED.
                   logger.log(Level.INFO,"Patch information updated successfully for "+type+". \n");
                   this.sendToMessageBoard(taskId, "hide", type, "Patch information updated successfully for "+type);
                   remarks = remarks + " Patch information updated successfully for "+type+". \n\n";
                        String status = "COMPLETED";
                        boolean setCompletionTime = true;
                        if(i!=size-1){
                            status = "RUNNING";
                            setCompletionTime = false;
                        }
                    prop = this.getUpdateDetailsProp(status, setCompletionTime, remarks, isScan);
               updatePMTaskDetails(taskId, prop);
        }
        
          }catch (Exception ex) {
                ex.printStackTrace();
                   logger.log(Level.INFO,"Error occured ", ex);
              // Double quotes in the exception message are escaped with a backslash before
              // posting, and a null message is posted as the text null.
              String msg = ex.getMessage();
              if(msg != null){
              msg = msg.replaceAll("\"", "\\\\\"");
              }
              this.sendToMessageBoard(taskId, "hide", type, "Update of latest patch information failed : " + msg);
                 // Timeout and no-route failures add a hint about the proxy setting.
                 if(ex.getMessage()!=null && (ex.getMessage().startsWith("Connection timed out") || ex.getMessage().startsWith("No route to host"))){
         this.sendToMessageBoard(taskId, "hide", type, "Please ensure that the proxy server setting has been specified properly.");
         }
                   // The flag is cleared here and again after the loop. The failed type is
                   // recorded as COMPLETED with a completion time, even when later types remain.
                   this.isUpdateRunning = false;
                        remarks = remarks + " The update of latest patch information failed. " + ex.getMessage();
                        prop = this.getUpdateDetailsProp("COMPLETED",true,remarks,isScan);updatePMTaskDetails(taskId, prop);    
            }finally{
                // Runs after every pass: it closes the response stream and removes the downloaded
                // files. outFile keeps its value from an earlier pass when a later pass gets only
                // a message, and the exists checks make the repeated deletion a no-op.
                try{
                    if(in!=null){
                    in.close();
                    }
                }catch(Exception e){}
                  if (outFile != null)
                {
                    File toDelFile = new File(outFile);
                    if (toDelFile.exists())
                    {
                        toDelFile.delete();
                    }
                    toDelFile = new File(outFile+"_decrypted");
                    if (toDelFile.exists())
                    {
                        toDelFile.delete();
                    }
                }
            }
             }
                this.isUpdateRunning = false;
         }else{
             // Only the Windows progress bar receives the busy message.
             remarks = "Currently some other process is updating the PatchQuest database. Try again later.";
             this.sendToMessageBoard(taskId, "hide", "Windows", remarks);
             prop = this.getUpdateDetailsProp("COMPLETED", true, remarks, isScan);

                updatePMTaskDetails(taskId, prop);
         }
       // A scan run ends by posting the showScanStatus() callback and keeps its listener, while
       // every other run removes the task's MessageBoard listener.
       if(isScan != null && isScan){
         this.sendToMessageBoard(taskId, "showScanStatus()");

       }else{
        logger.log(Level.INFO,"Removing the MessageBoard Listener ");
        MessageBoard.getInstance().removeListener(taskId);
       }

        logger.log(Level.INFO,"*******************Completed execute of UpdateDBTask*****************************");

    }

    public void stopTask() throws TaskExecutionException {
    }

/**
 * Posts the refusal for Windows, then posts the same text with Windows replaced by Linux for
 * Linux, and writes the Linux text as the COMPLETED remarks. It ends the same way as executeTask,
 * with the scan callback or with listener removal.
 */
private void handleIllegitimateLicense( Long taskId, Boolean isScan){

          String remarks = "You are using illegitimate license. Hence vulnerability database for Windows will not be updated. Contact help@vendor.example to get the valid license.";
             this.sendToMessageBoard(taskId, "hide", "Windows", remarks);
              remarks = remarks.replaceAll("Windows", "Linux");

             this.sendToMessageBoard(taskId, "hide", "Linux", remarks);
             Properties prop = this.getUpdateDetailsProp("COMPLETED", true, remarks, isScan);

                updatePMTaskDetails(taskId, prop);
       if(isScan != null && isScan){
         this.sendToMessageBoard(taskId, "showScanStatus()");

       }else{
        logger.log(Level.INFO,"Removing the MessageBoard Listener ");
        MessageBoard.getInstance().removeListener(taskId);
       }

        logger.log(Level.INFO,"*******************Completed execute of UpdateDBTask*****************************");
}
   
/**
 * Wraps PMUtil.updatePMTaskDetails so that a failed status write is only logged and never stops
 * the update.
 */
private void updatePMTaskDetails(Long taskId, Properties prop){
             try{
                             PMUtil.updatePMTaskDetails(taskId, prop);
                        }catch (Exception ex1){
                            logger.log(Level.INFO,"Error occured ", ex1);
                        }
}



    /**
     * Reads the TYPE of every BulletinDatastore row, sorted on TYPE. This sort fixes the loop
     * order and decides which type counts as last. A DataAccessException is printed and the list
     * collected so far is returned. Each duplicate TYPE value appears once per row and is updated
     * each time.
     */
    private ArrayList getBulletinDataStoreType(){


        ArrayList list = new ArrayList();
       SelectQuery sq = new SelectQueryImpl(new Table("BulletinDatastore"));
       Column col = new Column("BulletinDatastore","TYPE");
       sq.addSelectColumn(col);
       SortColumn sortCol = new SortColumn(col, false);
       sq.addSortColumn(sortCol);
      try{
    Persistence perAPI  =  PMUtil.getPersistenceAPI();
     DataObject dObj = perAPI.get(sq);
     if (!dObj.isEmpty()) {
     String type = null;
     Iterator itr = dObj.getRows("BulletinDatastore");
     while (itr.hasNext()) {
      Row row = (Row)itr.next();
       type = (String)row.get("TYPE");
       list.add(type);
        }
          }
      }catch(DataAccessException dae){
       dae.printStackTrace();
       }

        logger.log(Level.INFO, "The Bulletin Type List : "+list);
        return list;
    }

    /**
     * With isScan true, a COMPLETED status is written as RUNNING, so a scan run's task record
     * stays running. COMPLETIONTIME is set only when setCompletionTime is true. For example,
     * ("COMPLETED", true, r, TRUE) gives STATUS RUNNING with a completion time.
     */
    private Properties getUpdateDetailsProp(String status, boolean setCompletionTime, String remarks, Boolean isScan){
        Properties prop = new Properties();
        if((isScan != null && isScan) && (status.equals("COMPLETED"))){
            status = "RUNNING";
        }
        if(setCompletionTime)
        prop.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
        prop.setProperty("STATUS", status);
        prop.put("REMARKS", remarks);

        return prop;
    }

     /**
      * Progress message for one type's progress bar. The pBarStatus values used in this file are
      * start, stop and hide.
      */
     private void sendToMessageBoard(Long taskId, String pBarStatus, String type, String remarks){
        java.util.Properties prop = new java.util.Properties();
        prop.put("taskType", "UpdateDB");
        prop.put("pBarStatus", pBarStatus);
        prop.put("type", type);
        prop.put("message",remarks);
        PMUtil.sendToMessageBoard(taskId.longValue(), prop);
    }

      /**
         * Sends the name of a callback function to the MessageBoard.
         */
    private void sendToMessageBoard(Long taskId, String callBackFN){
        java.util.Properties prop = new java.util.Properties();
        prop.put("taskType", "UpdateDB");
        prop.put("callBackFN", callBackFN);

        PMUtil.sendToMessageBoard(taskId.longValue(), prop);
    }



    /**
     * The working files are named from the file's name only, so they are written in the current
     * directory rather than beside the input. taskId is null, so no progress message is posted,
     * and both working files are deleted once the load returns normally.
     */
    public void populateSql(java.io.File encryptedFile) throws Exception {

        String decryptedFile = encryptedFile.getName()+"_decrypted";
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(encryptedFile);
            String outFile = encryptedFile.getName()+"_decrypted"+".sql";
            populateSql(fis,decryptedFile,outFile,null,null);
            File f = new File(decryptedFile);
            f.delete();
            f = new File(outFile);
            f.delete();
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
        }
    }

    /**
     * Works in two stages: it decrypts the stream into decryptedFile, then gunzips that into
     * outFile, and only then passes outFile to CommandExecutor.dumpData. Both files stay on disk,
     * and callers delete them. A progress message is posted only when taskId is not null.
     */
    public void populateSql(InputStream encryptedStream,String decryptedFile,String outFile,Long taskId, String taskType) throws Exception{

        PC1_InputStream dec_in = null;
        OutputStream dec_out = null;
        InputStream bis = null;
        BufferedOutputStream bos = null;
        try
        {
            dec_in = new PC1_InputStream(new BufferedInputStream(encryptedStream),"<pc1-key-placeholder>".getBytes());
            dec_out = new BufferedOutputStream(new FileOutputStream(decryptedFile));

            int c = dec_in.read();
            while (c != -1) {
                    dec_out.write(c);
                    c = dec_in.read();
            }
            // The decrypt streams are closed before the gzip read so that decryptedFile is
            // complete on disk, and the finally block closes them again.
            dec_in.close();
            dec_out.close();
            int by;
            bis = new BufferedInputStream(new GZIPInputStream(new FileInputStream(decryptedFile)));
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((by = bis.read()) != -1)
            {
                bos.write(by);
            }
        }
        finally
        {
            if (dec_in != null)
            {
                dec_in.close();
            }
            if (dec_out != null)
            {
                dec_out.close();
            }
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (Exception e)
                {
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        logger.log(Level.INFO,"Updating PatchQuest database with latest patch information...");
        if(taskId!=null){
            this.sendToMessageBoard(taskId, "start", taskType, "Updating PatchQuest database with latest patch information...");
        }
        // Runs only after every stream is closed, so outFile is complete when it is loaded.
        CommandExecutor.dumpData(outFile);



    }

}
