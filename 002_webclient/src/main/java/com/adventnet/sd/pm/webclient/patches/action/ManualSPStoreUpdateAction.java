/*
 * Verifies that a service-pack file named in the request exists in the store directory and, if so,
 * records its path with status AVAILABLE. The store directory comes from the patch store
 * configuration, and SPDownloadHelper derives the expected file url for the pack and language.
 * DownloadHelper.checkFileAvailable must pass, and fileName must resolve to a regular file under
 * the store directory, before storePathToDB runs. The outcome is put in the message attribute.
 * Every path ends at sendemailreport; without servicePackID only the title attributes are set.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.persistence.Persistence;
import com.adventnet.sd.pm.server.util.DownloadHelper;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManualSPStoreUpdateAction extends Action
{
	private Logger logger = Logger.getLogger(ManualSPStoreUpdateAction.class.getName());   

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String spId = request.getParameter("servicePackID");
		String fileName = request.getParameter("fileName");
		Persistence perAPI = PMUtil.getPersistenceAPI();
		if(spId!=null)
		{
			try
			{
				Integer intSPId = new Integer(spId);
				Integer languageId = new Integer(request.getParameter("languageId"));
				Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
				
				String storeDir = storeConfProp.getProperty("STOREDIR").toString();
				// Web paths are built under this prefix, e.g. fileName sp1.exe is recorded as
				// /store/sp1.exe.
				String webUrl = "/store";
				
				SPDownloadHelper spDH = new SPDownloadHelper(storeDir,webUrl);
				String path = spDH.getSPFileUrl(intSPId,languageId);
				
				boolean isSPAvailable = DownloadHelper.checkFileAvailable(spId,languageId.toString(),storeDir,path);
				
				// The conditions run left to right, so the containment check and the file test
				// happen only after the store check passes. An IOException from isInStoreDir lands
				// in the catch and produces the error message.
				if(isSPAvailable && isInStoreDir(storeDir,fileName) && new File(storeDir,fileName).isFile())
				{
				    String storeFilePath = new File(storeDir,fileName).getAbsolutePath();
				    String status = "AVAILABLE";
				    String webPathUrl = webUrl+"/"+fileName;
				   
				   spDH.storePathToDB(intSPId,languageId,webPathUrl,storeFilePath,status);
				   request.setAttribute("message","Verification successful. Service Pack file : "+fileName+" exists and has been updated in service pack store.");
				}
				else
				{
				    request.setAttribute("message","Verification failed. Service Pack file : "+fileName+" not found in service pack store.");
				}
			}
			catch(Exception e)
			{
				request.setAttribute("message","Error occured during verification and update of service pack store.");
				logger.log(Level.INFO,"Exception : ",e);
			}
		}
		request.setAttribute("title","Manual Service Pack Store Verification");
		request.setAttribute("infoWidth","70%");
		return mapping.findForward("sendemailreport");
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, and the loop walks
	 * the target's ancestors. With storeDir /data/store, "sp/x.exe" reaches /data/store and gives
	 * true, while "../x.exe" resolves to /data/x.exe, whose ancestors /data and / never match,
	 * giving false. An empty fileName resolves to the base itself, whose parent is not the base,
	 * so it also gives false.
	 */
	private boolean isInStoreDir(String storeDir, String fileName) throws IOException
	{
		File base = new File(storeDir,"").getCanonicalFile();
		File target = new File(storeDir,fileName).getCanonicalFile();
		for(File f = target.getParentFile(); f != null; f = f.getParentFile())
		{
			if(f.equals(base))
			{
				return true;
			}
		}
		return false;
	}
}
