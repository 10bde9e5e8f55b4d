/*
 * Static helpers shared by the web client's pages and servlets. They cover role checks on the
 * logged-in user, reading request cookies, and writing small HTML or JavaScript fragments to a
 * Writer. They also build query-string pieces for sort and search links and look up table cells by
 * column name. None of them hold state apart from the shared date formatter.
 */
package com.adventnet.sd.pm.webclient.common.util;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * WebUtil holds helper functions used by the web client.
 */
public class WebUtil {

    /**
     * Pattern is abbreviated month, day, four-digit year and 24-hour time. The single instance is
     * shared by every caller.
     */
    public static SimpleDateFormat sdf =  new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
    
   /**
    * Returs if the currently logged in user is having administration privilege
    * @param request - HttpServletRequest from which the username is extracted
    * @return boolean- returs true if the logged in user is admin user, otherwise false
    */
    public static boolean isAdminUser(HttpServletRequest request) {
		// Users in the SDPMAdmin role count as admins, except the remote user "demouser", who has
		// the role but is refused here.
		if(request.isUserInRole("SDPMAdmin"))
		{
			String username = request.getRemoteUser();
			if ("demouser".equals(username)) {
				return false;
			}
			else{
				return true;
			}
		}
		return request.isUserInRole("SDPMAdmin");
    }
    
    public static boolean isDemoUser(HttpServletRequest request){
    	String username = request.getRemoteUser();
    	// Returns true only when both conditions hold: the name is "demo" or "demouser", and the
    	// user is in the SDPMAdmin role. A demo name without the role gives false.
    	if("demo".equals(username) || "demouser".equals(username))
    	{
    		if(request.isUserInRole("SDPMAdmin")){
    		return true;
    	}
    		else{
    			return false;
    }
    }
    	else{
    		return false;
    	}
    }
    
	public static String getCookieValue(HttpServletRequest request ,String cookiename)
	{
    		// getCookies can return null when the request carries no cookies, so that case returns
    		// null just like a missing name.
    		Cookie c[] = request.getCookies();
    		if(c!=null)
    		{
        		for(int i=0;i<c.length;i++)
        		{
					// The name match is exact and case-sensitive, and the first cookie with that
					// name wins.
					if(c[i].getName().equals(cookiename))
					{
						return  c[i].getValue();
					}
        		}
    		}
    		return null;
	}
	
	public static void setCookieValue(Writer out,String cookiename,String cookievalue){
		try{
		// The cookie is set by the browser when it runs the emitted script, not through a response
		// header. A write failure is printed and not rethrown.
		out.write("<script language=\"javascript\">");
		out.write("document.cookie=\""+cookiename+"="+cookievalue+"\";");
		out.write("</script>");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void  debugParameterValues(HttpServletRequest request){
		System.out.println("debugParameterNames: ");
		Enumeration e = request.getParameterNames();
			while(e.hasMoreElements()){
				String name = (String)e.nextElement();
				System.out.println("name="+name+" value= "+request.getParameter(name));
			}
			Map map = request.getParameterMap();
			System.out.println("parameter map = "+map);
    	
   }
    public static void getHiddenParameterForSearch(Writer out,String[][] sparam) throws Exception{
			// Each row is a {name, value} pair, and rows with a null name are skipped. For
			// example, {"select","os"} writes <input type=hidden name=select value="os">.
			for(int i=0;i<sparam.length;i++){
                if(sparam[i][0]!=null)
                {
                    out.write("<input type=hidden name="+sparam[i][0]+" value=\""+sparam[i][1]+"\">\n");
	    		}
    		}
    }

    public static void printHtmlOptionTag(Writer out, String value,String displaytext,String selvalue) throws Exception{
		// value must not be null, because equals is called on it. selvalue may be null, in which
		// case no option is marked selected.
		if(value.equals(selvalue))
            out.write("<option value=\""+value+"\" selected>"+displaytext+"</option>\n");
            else
            out.write("<option value=\""+value+"\" >"+displaytext+"</option>\n");
		}

	public static String getSortURLCondition(String sort,String ColumnName){
		if(sort==null ||ColumnName==null || "".equals(sort) || "".equals(ColumnName))
		{
			return "";
		}
		String rsort=null;
		// Produces the opposite direction for a toggle link. "ascending" gives descending; any
		// other value, including "descending", gives ascending. For example, ("ascending","name")
		// returns "&sortType=descending&colName=name".
		if("ascending".equals(sort))
		{
		 rsort = "descending";
		}
		else
		{
		  rsort = "ascending";
		}
		return "&sortType="+rsort+"&colName="+ColumnName;
	}

	public static String getSearchURLCondition(String search_select,String search_textcriteria){
		if(search_select==null ||search_textcriteria==null || "".equals(search_select) || "".equals(search_textcriteria))
		{
			return "";
		}
		// Both inputs must be non-empty. For example, ("os","win") returns
		// "&select=os&textCriteria=win&operation=search".
		return "&select="+search_select+"&textCriteria="+search_textcriteria+"&operation=search";
	}

	public static Object getFieldValue(TableNavigatorModel tm, String fieldname, int rowIndex ){
	    for(int i=0;i<tm.getColumnCount();i++){
    	    String colname = tm.getColumnName(i);
            // Column names match ignoring case, and the first match wins. A null return can mean
            // either that no column matched or that the cell itself is null.
            if(colname.equalsIgnoreCase(fieldname)){
			    return tm.getValueAt( rowIndex, i);
            }

	    }
    	return null;
    }
	
	/**
	 * The function will return the Emailid of logged in user.
	 * @param request - HttpServletRequest to get the username.
	 * @return string - user mail else empty string.
	 */
	public static String loginUserEmailId(HttpServletRequest request) {
  		String loginName = request.getRemoteUser();
    	String emailId = PMUtil.loginUserEmailId(loginName);
  		// Callers get "" rather than null when PMUtil finds no address.
  		if(emailId == null) {
  			return "";
  		}
      return emailId;
	}

}
