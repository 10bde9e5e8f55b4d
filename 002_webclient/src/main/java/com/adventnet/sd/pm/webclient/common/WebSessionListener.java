/*
 * Applies per-user session settings when the single sign-on id is bound to a session. When an
 * attribute named JSESSIONIDSSO is added, the current credential from AuthUtil supplies a user id.
 * That id is stored as currentUserId and used to read the skin and timeout from the first
 * UserPreferences row for the user. Missing values fall back to the context's default_skin init
 * parameter and to 1800 seconds. The results set the selectedskin attribute and the session's idle
 * limit.
 */
package com.adventnet.sd.pm.webclient.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

public class WebSessionListener implements  HttpSessionAttributeListener 
{
	public WebSessionListener() throws Exception
	{

	}

	public void attributeAdded(HttpSessionBindingEvent evt)
	{
        HttpSession session = evt.getSession();
		String attrName = evt.getName();
        if ( attrName.equals("JSESSIONIDSSO") )
        {
            setSkin(session);
        }
	}

    public void attributeRemoved(HttpSessionBindingEvent evt)
    {
    }

    /**
     * Rebinding JSESSIONIDSSO to a new value therefore does not apply the settings again.
     */
    public void attributeReplaced(HttpSessionBindingEvent evt)
    {
    }

	private void setSkin(HttpSession se)
	{
        String default_skin = se.getServletContext().getInitParameter("default_skin");
        String ssoid= (String)se.getAttribute("JSESSIONIDSSO");
        if (ssoid == null)
            return;
        
        String user_skin = null;
		Integer sessiontimeout=null;
        Credential httpUserCredential_sso = AuthUtil.getUserCredential();
        System.out.println("The Credential ********* : "+httpUserCredential_sso);
        // Without a credential, currentUserId is not set and both defaults apply.
        if(httpUserCredential_sso != null){
            long sid = httpUserCredential_sso.getUserId();
            se.setAttribute("currentUserId",new Long(sid));
            try{
                Column col = new Column("UserPreferences","USER_ID");
                // 0: equality comparison
                Criteria cri = new Criteria(col,new Long(sid),0);
                DataObject tempDataObject =null;
                DataObject dObj =  DataAccess.get("UserPreferences",cri);
                // If several rows match, only the first is read; a null SKIN or SESSIONTIMEOUT
                // column still leads to the defaults below.
                if(!dObj.isEmpty()) {
                    Row r = dObj.getFirstRow("UserPreferences");
                    user_skin = (String)r.get("SKIN");
					sessiontimeout = (Integer)r.get("SESSIONTIMEOUT");
                }
            }catch(Exception e){
                // A failed lookup is printed and the defaults apply.
                System.out.println("Exception while fetching user preferences"+e);
                e.printStackTrace();
            }
        }else{
            System.out.println("httpUserCrendential_sso is null");
        }
		if(user_skin == null){
           user_skin = default_skin;
        }
		if(sessiontimeout == null){
          // setMaxInactiveInterval takes seconds, so 30*60 gives 30 minutes.
          sessiontimeout = new Integer(30*60);
        }
		
        se.setAttribute("selectedskin",user_skin);
		// Under the servlet API, a stored value of zero or less means the session never times out.
		se.setMaxInactiveInterval(sessiontimeout.intValue());
	}
}
