/*
 * Deletes the selected stored service-pack files: for each chosen pack and language it removes the
 * file on disk and then its ServicePackStoreLocation rows. The "rowSelection" values are split by
 * ClientCommonUtil into parallel comma-separated pack and language lists, so the i-th entry of one
 * pairs with the i-th of the other. The outcome is reported only through the forward chosen.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.io.File;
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

public class SPDeleteAction extends Action 
{
    private Logger logger = Logger.getLogger(SPDeleteAction.class.getName());
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        String spIds[] = request.getParameterValues("rowSelection");
        String spStr = null;
        String languageStr = null;
        // The returned properties hold "patchList" and "languageList"; both are split on commas
        // below, and the loop runs over the length of the pack list.
        Properties prop = ClientCommonUtil.parsePatchAndLanguageToString(spIds);
        spStr = prop.getProperty("patchList");
        languageStr = prop.getProperty("languageList");
        String delm = ",";
        ArrayList spIdList =  ClientCommonUtil.convertAsStringList(spStr,delm);
        int len=spIdList.size();
        ArrayList lanIdList =  ClientCommonUtil.convertAsStringList(languageStr,delm);
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        if(spIds!=null) 
        {
            try
            {
                DataAccess.constructDataObject();
                // Each pass reads the location row first, because STOREPATH is needed to find the
                // file before the row is removed.
                for(int i=0;i<len;i++)
                {
                    String spId = (String)spIdList.get(i);
                    String lanId = ((String)lanIdList.get(i));
                    Column col = new Column("ServicePackStoreLocation", "SERVICEPACKID");
                    Criteria cri = new  Criteria(col,spId, QueryConstants.EQUAL);
                    // The language id is compared as an Integer, while the pack id is used as the
                    // string from the list.
                    Criteria criLang = new Criteria( new Column("ServicePackStoreLocation","LANGUAGEID"),new Integer(lanId),QueryConstants.EQUAL);
                    cri =  cri.and(criLang);
                    DataObject dobj = persistenceAPI.get("ServicePackStoreLocation",cri);
                    // The first matching row's STOREPATH names the file to remove.
                    Row delRow = dobj.getFirstRow("ServicePackStoreLocation");
                    String location = ((String)delRow.get("STOREPATH"));
                    File spFile = new File(location);
                    // File.delete signals failure only by returning false, so the row delete below
                    // runs either way.
                    spFile.delete();
                    // Removes every row matching the same pack-and-language criteria.
                    persistenceAPI.delete(cri);
                }
            }
            catch(Exception e)
            {
                // The first exception ends the loop; pairs already processed stay deleted and the
                // user is sent to "failure".
                logger.log(Level.INFO,"Exception : ",e);
                 return (mapping.findForward("failure"));
            }
        }

        return( mapping.findForward( "success" ) );
    }
}
