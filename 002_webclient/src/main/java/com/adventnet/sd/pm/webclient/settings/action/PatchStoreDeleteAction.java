/*
 * Deletes the patch–language pairs selected in the patch-store listing. The rowSelection values
 * are split by ClientCommonUtil into parallel comma-separated patch and language lists. The pair
 * at each index is passed to PMUtil.deletePatchFromStore. The first exception stops the loop and
 * forwards to failure, and deletions made before it are not undone.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PatchStoreDeleteAction  extends Action
{
	//Logger
	private Logger logger = Logger.getLogger(PatchStoreDeleteAction.class.getName());
	/**
	 * @param mapping <code>ActionMapping</code>
	 * @param form <code>form</code>
	 * @param request <code>HttpServletRequest</code>
	 * @param response <code>HttpServletResponse</code>
	 * @return <code>ActionForward</code>
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		
		String[] patchIds=request.getParameterValues("rowSelection");
		String patchStr=null;
		String languageStr=null;
		Properties prop=ClientCommonUtil.parsePatchAndLanguageToString(patchIds);
		
		patchStr= prop.getProperty("patchList");
		languageStr= prop.getProperty("languageList");
		String delm=",";

		ArrayList patchIdList=ClientCommonUtil.convertAsStringList(patchStr, delm);
		int len=patchIdList.size();
		ArrayList lanIdList=ClientCommonUtil.convertAsStringList(languageStr,delm);

		// With no selection the loop is skipped and the action still forwards to success.
		if(patchIds !=null )
		{
			try
			{
				// The loop is bounded by the patch list, so the language list needs at least as
				// many entries. Patch IDs must parse as Long and language IDs as Integer.
				for(int i=0;i<len;++i)
				{
					String patchId=(String)patchIdList.get(i);
					String languageId=(String)lanIdList.get(i);
					PMUtil.deletePatchFromStore(new Long(patchId),new Integer(languageId));
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"Exception : ",e);
				return mapping.findForward("failure");
			}
		}
	
		return mapping.findForward("success");
	}
}
