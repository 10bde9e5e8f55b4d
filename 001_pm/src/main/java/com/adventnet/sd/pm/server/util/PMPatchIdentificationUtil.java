/*
 * Compares the patch requirements stored on the server with the state an agent reports, and turns
 * each outcome into a status code and remark text. For files, isFileUptodate picks a branch by
 * command id, then tries checksum equality before version equality (checkForVersionEqual) and
 * version ordering (checkForVersion). For installed applications, isRPMUptodate checks the version
 * with checkAppVersion, then the release with checkAppRelease, and retries with checkAppVersion
 * when the release is not a plain two-part number. compareTo and isContainsChar handle tokens that
 * mix digits and other characters. All methods are static and share only the logger.
 */
package com.adventnet.sd.pm.server.util;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper utility class for the Patch Identification
 */
public class PMPatchIdentificationUtil {
    //final constants for the patch check status
    public static final int CHECKSUM_MATCH 					= 0;
    public static final int FILE_VERSION_MATCH 				= 1;
    public static final int FILE_AVAILABLE 				= 2;
    public static final int FILE_ADDED 				= 3;
    public static final int FILE_DELETED 				= 4;
    public static final int FILE_VERSION_MATCH_CHECKSUM_MISMATCH     = 5;
    public static final int CHECKSUM_NOT_MATCHED 			= 6;
    public static final int FILE_VERSION_NOT_MATCHED 			= 7;
    public static final int FILE_NOT_AVAILABLE 			= 8;
    public static final int FILE_NOT_ADDED 				= 9;
    public static final int FILE_NOT_DELETED				= 10;
    public static final int FILE_IGNORE				= 11;

    /**
     * These codes reuse the values 0 to 3 of the file codes above, so a stored code must be
     * translated by getLinuxAppCheckRemarks, not by getWindowsFileCheckRemarks.
     */
    public static final int APP_VERSION_MATCH				=0;
    public static final int APP_RELEASE_MATCH				=1;
    public static final int APP_VERSION_NOT_MATCHED			=2;
    public static final int APP_RELEASE_NOT_MATCHED			=3;

    private static Logger logger = Logger.getLogger(PMPatchIdentificationUtil.class.getName());

    /**
     * The agent reports a missing file as an empty version with date and checksum both -1, and
     * each branch tests for that triple. Command ids a, c, e and d select added, changed, excluded
     * and deleted handling, and any other id yields FILE_NOT_AVAILABLE. The date arguments are not
     * read.
     */
    public static int isFileUptodate(String version,long date,long checksum,String fileVersion,long fileDate,long fileChecksum,String commandId)
    {
	if (commandId.equals("a"))// added
	{
	    if ( (fileVersion.equals("") && (fileDate==-1) && (fileChecksum==-1)))
	    {
		return FILE_NOT_ADDED;
	    }
	    else
	    {
		return FILE_ADDED;
	    }
	}
	if(commandId.equals("c") || commandId.equals("e")) //changed,excluded
	{
	    // A missing excluded file is ignored, whereas a missing changed file returns
	    // FILE_NOT_AVAILABLE below.
	    if(commandId.equals("e") && (fileVersion.equals("") && (fileDate==-1) && (fileChecksum==-1)))
	    {
		return FILE_IGNORE;
	    }
	    boolean status;
	    if (fileVersion.equals("") && (fileDate==-1) && (fileChecksum==-1))
	    {
		logger.log(Level.FINE,"File not available in the Agent ... so returning false");
		return FILE_NOT_AVAILABLE;
	    }
	    else
	    {
		// An exact checksum match settles the result before any version is parsed.
		status = checkForCheckSum(checksum,fileChecksum);
		logger.log(Level.FINE,"Checksum checking ... dbchecksum "+checksum+" : agentchecksum "+fileChecksum+" status : "+status);
		if (status)
		{
		    return CHECKSUM_MATCH;
		}
		boolean vStatus = checkForVersionEqual(version,fileVersion);
		// A database checksum of 0 skips this branch, so equal versions then fall through to
		// checkForVersion and return FILE_VERSION_MATCH. For example, checksum 123 against 456
		// with versions 6.1.7601 and 6,1,7601 returns FILE_VERSION_MATCH_CHECKSUM_MISMATCH.
		if (checksum!=0 && status==false && vStatus==true)
		{
		    logger.log(Level.FINE,"Checksum is not matched ... Checking for file version equality ... dbversion "+version+" : agentversion "+fileVersion);
			logger.log(Level.FINE,"Checksum is not matched ...but version is matched... Status : "+false);
 			return FILE_VERSION_MATCH_CHECKSUM_MISMATCH;
		}
		status = checkForVersion(version,fileVersion);
		logger.log(Level.FINE,"Checking for file version... dbversion "+version+" : agentversion "+fileVersion+": Status : "+status);
		if (status)
		{
		    return FILE_VERSION_MATCH;
		}
		return FILE_VERSION_NOT_MATCHED;
	    }
	}
	if (commandId.equals("d")) //deleted
	{
	    if ( (fileVersion.equals("") && (fileDate==-1) && (fileChecksum==-1)))
	    {
		return FILE_DELETED;
	    }
	    else
	    {
		return FILE_NOT_DELETED;
	    }
	}
	else
	{
	    return FILE_NOT_AVAILABLE;
	}
    }


    public static boolean checkForCheckSum(long checksum,long fileChecksum){
		return (checksum == fileChecksum);
	}

	public static boolean checkForDate( long date,long fileDate){
	    return true;
	}

	/**
	 * Returns true when the agent version is not older than the required one. The required version
	 * is split on dots and the agent version on commas, and tokens are compared as integers until
	 * one side runs out; the first difference decides. For example, 5.1.2 against 5,2 returns
	 * true, since 1 < 2. Equal common prefixes pass whatever the lengths, and a null, empty, na or
	 * v required version always passes. A non-numeric token throws NumberFormatException.
	 */
	public static boolean checkForVersion(String version,String fileVersion){
		if(version != null && !"na".equals(version) && !"v".equals(version) && !"".equals(version)){
			StringTokenizer strToken1 = new StringTokenizer(version,".");
			StringTokenizer strToken2 = new StringTokenizer(fileVersion,",");

			while(strToken1.hasMoreTokens() && strToken2.hasMoreTokens()){
				int v = Integer.parseInt(strToken1.nextToken());
				int fileV = Integer.parseInt(strToken2.nextToken());
				if(v > fileV ){
					return false;
				}else if(v < fileV){
					return true;
				}
			}
			return true;
		}else{
			return true;
		}
	}

	// To check whether the two versions are equal or not.
	public static boolean checkForVersionEqual(String version,String fileVersion){
		// Uses the same splitting and skip values as checkForVersion, but passes only if every
		// compared pair is equal; extra tokens are ignored, so 5.1 and 5,1,9 count as equal.
		if(version != null && !"na".equals(version) && !"v".equals(version) && !"".equals(version)){
			StringTokenizer strToken1 = new StringTokenizer(version,".");
			StringTokenizer strToken2 = new StringTokenizer(fileVersion,",");

			while(strToken1.hasMoreTokens() && strToken2.hasMoreTokens()){
				int v = Integer.parseInt(strToken1.nextToken());
				int fileV = Integer.parseInt(strToken2.nextToken());
				if(v != fileV ){
					return false;
				}
			}
			return true;
		}else{
			return true;
		}
	}

    /**
     * A failed version check ends with APP_VERSION_NOT_MATCHED. A null, empty or Not-prefixed
     * required release means only the version matters. Otherwise checkAppRelease decides numeric
     * two-part releases, and its result 2 falls back to checkAppVersion on the release strings.
     */
    public static int isRPMUptodate(String appName,String appVersion,String appRelease,String appNameAgent,String appVersionAgent,String appReleaseAgent)
    {
	boolean statusVersion = checkAppVersion(appVersion,appVersionAgent);
	logger.log(Level.FINE,"appname,appversion,agentappversion,status :  "+appName+" , "+appVersion+" , "+appVersionAgent+" , "+statusVersion);
	if (statusVersion)//appversion match
	{
	    if (appRelease != null && !appRelease.equals("") && !appRelease.startsWith("Not"))
	    {
		int statusVal = checkAppRelease(appRelease,appReleaseAgent); //numeric x.y release comparison
		if (statusVal == 1) //agent release is equal or newer
		{
		    return APP_RELEASE_MATCH;
		}
		else
		{
		    if (statusVal == 0) //required release is greater than the agent release
                    {
			return APP_RELEASE_NOT_MATCHED;
                    }
		    // For example, releases 5.el5 and 7.el5 contain letters, so checkAppRelease gave 2;
		    // here compareTo finds 5 < 7 and the result is APP_RELEASE_MATCH.
		    boolean statusRelease = checkAppVersion(appRelease,appReleaseAgent);  //checking for appversion format
		    if (statusRelease==true)
		    {
			return APP_RELEASE_MATCH;
		    }
		    else
		    {
			return APP_RELEASE_NOT_MATCHED;
		    }
		}
	    }
	else
	    {
		return APP_VERSION_MATCH;
	    }
	}
	else
	{
	    return APP_VERSION_NOT_MATCHED;
	}
    }

    /*
    * This function checks whether the first release string is greater than second one or not.If first is greater then it returns 0, if first is equal to or less than second then it returns 1, and 2 if the releases cannot be compared numerically.
    */

    public static int checkAppRelease(String appRelease,String appReleaseAgent)
    {
	// Identical strings match even when not numeric. Only two-part, purely numeric releases go
	// further: 2.0 against 1.9 returns 0, and 1.5 against 1.10 returns 1 because parts compare as
	// integers. Anything else, including 1.05 against 1.5 where each part is numerically equal,
	// returns 2.
	if (appRelease.equals(appReleaseAgent))
	{
	    return 1;
	}


	StringTokenizer strToken1 = new StringTokenizer(appRelease,".");
	StringTokenizer strToken2 = new StringTokenizer(appReleaseAgent,".");
	int dbTokenCount = strToken1.countTokens();
	int agentTokenCount = strToken2.countTokens();
	if (dbTokenCount==2 && agentTokenCount==2)
	{
	    boolean isContainsChar = isContainsChar(appRelease) || isContainsChar(appReleaseAgent) ;
	    if(!isContainsChar)
	    {
		while(strToken1.hasMoreTokens() && strToken2.hasMoreTokens())
		{
		    int v = Integer.parseInt(strToken1.nextToken());
		    int fileV = Integer.parseInt(strToken2.nextToken());
		    if(v > fileV)
		    {
			return 0;
		    }
		    else if(v < fileV)
	            {
			return 1;
		    }
		}
	    }

	}
	return 2;
    }


    /**
     * A null or blank agent version fails, as does a pair where exactly one side has a character
     * other than digits and dots. Numeric two-part pairs go through checkAppRelease, and only its
     * result 0 fails. Other pairs are compared token by token with compareTo, so 2.6.9 against
     * 2.6.18 is true because 9 < 18.
     */
    public static boolean checkAppVersion(String appVersion,String appVersionAgent)
    {
	if (appVersionAgent == null || appVersionAgent.trim().equals(""))
	{
	    return false; //"Agent appversion is null
	}
	else
	{
   	    boolean ExOrcontains = isContainsChar(appVersion) ^ isContainsChar(appVersionAgent) ;
	    if (ExOrcontains ==false)//ok.
	    {
		StringTokenizer strTokenP = new StringTokenizer(appVersion,".");
		StringTokenizer strTokenA = new StringTokenizer(appVersionAgent,".");
		int dbTokenCount = strTokenP.countTokens();
		int agentTokenCount = strTokenA.countTokens();
		if (dbTokenCount==2 && agentTokenCount==2)
		{
		    boolean isContainsChar = isContainsChar(appVersion) || isContainsChar(appVersionAgent) ;
		    if(!isContainsChar)
		    {
			if (checkAppRelease(appVersion,appVersionAgent) == 0)
			{
			    return false;
			}
			else
			{
			    return true;
			}


		    }
		}
		while (strTokenP.hasMoreTokens() && strTokenA.hasMoreTokens())
		{
		    String patchVer = strTokenP.nextToken();
		    String agentVer = strTokenA.nextToken();
		    //patch token flow
		    int compare = compareTo(patchVer,agentVer);
		    if (compare == 0)
		    {
			continue;
		    }
		    else if (compare>0)
		    {
			return false;
		    }
		    else
		    {
			return true;
                    }
		}
		// When all shared tokens are equal, a longer required version fails: 2.6 against 2.6.1 is
		// true, while 2.6.1 against 2.6 is false.
		if (dbTokenCount > agentTokenCount)
		{
		    return false;
		}
		return true;
	    }
            return false; // "boolean ExOrcontains gave true
	}
    }

    /**
     * Splits each string into colon-joined runs of digits and of other characters, then compares
     * the digit runs pairwise as integers. After each equal pair it compares the next non-digit
     * runs lexicographically. When all shared runs are equal, the side with more non-digit runs
     * left is greater. For example, 1-2woody5 against 1-2 yields 1:2:5 with -:woody against 1:2
     * with -; they agree up to 2, and woody is left over, so the result is 1.
     */
    private static int compareTo(String first, String second)
    {
	StringBuffer strBuffFirstNum = new StringBuffer();
	StringBuffer strBuffFirstChar = new StringBuffer();
	StringBuffer strBuffSecondNum = new StringBuffer();
	StringBuffer strBuffSecondChar = new StringBuffer();
	int firstLen = first.length();
	int secondLen = second.length();
	boolean isNumber = true;
	for(int i=0;i<firstLen;i++)
	{
	    byte b = (byte)first.charAt(i);
	    // The bounds select the ASCII digits 0 to 9.
	    if(47 < b && b < 58)
	    {
		if(!isNumber && i > 0 && strBuffFirstNum.length() > 0)
		{
		    strBuffFirstNum.append(":");
		}
		isNumber = true;
		strBuffFirstNum.append((char)b);
	    }
	    else
	    {
		if(isNumber && i > 0 && strBuffFirstChar.length() > 0)
		{
		    strBuffFirstChar.append(":");
		}
		isNumber = false;
		strBuffFirstChar.append((char)b);
	    }
	}
	for(int i=0;i<secondLen;i++)
	{
       	    byte b = (byte)second.charAt(i);
	    if(47 < b && b < 58)
	    {
		if(!isNumber && i > 0 && strBuffSecondNum.length() > 0)
		{
		    strBuffSecondNum.append(":");
		}
		isNumber = true;
		strBuffSecondNum.append((char)b);
	    }
	    else
	    {
		if(isNumber && i > 0 && strBuffSecondChar.length() > 0)
		{
		    strBuffSecondChar.append(":");
		}
		isNumber = false;
	        strBuffSecondChar.append((char)b);
	    }
	}
	StringTokenizer strTokenFirstNum = new StringTokenizer(strBuffFirstNum.toString(),":");
	StringTokenizer strTokenFirstChar = new StringTokenizer(strBuffFirstChar.toString(),":");
	StringTokenizer strTokenSecondNum = new StringTokenizer(strBuffSecondNum.toString(),":");
	StringTokenizer strTokenSecondChar = new StringTokenizer(strBuffSecondChar.toString(),":");

	while(strTokenFirstNum.hasMoreTokens() && strTokenSecondNum.hasMoreTokens() )
        {
	   int f = Integer.parseInt(strTokenFirstNum.nextToken());
           int s = Integer.parseInt(strTokenSecondNum.nextToken());
	   if(f > s)
	   {
	       return 1;
	   }
	   else if(f < s)
	   {
	       return -1;
	   }
	   if ( strTokenFirstChar.hasMoreTokens() && strTokenSecondChar.hasMoreTokens()  )
	   {
	      String fs = strTokenFirstChar.nextToken();
	      String ss = strTokenSecondChar.nextToken();
	      int compare = fs.compareTo(ss);
	      if (compare!=0)
	      {
		return compare;
	      }
	   }
        }
	if ( strTokenFirstChar.countTokens() > strTokenSecondChar.countTokens()  )
	{
	    return 1;
	}
	return 0;
    }

    /**
     * Returns true if any character is neither a dot (46) nor an ASCII digit; an empty string
     * returns false.
     */
    private static boolean isContainsChar(String str)
    {
 	int strLen = str.length();
  	for(int i=0;i<strLen;i++)
        {
            byte b = (byte)str.charAt(i);
            if(b!= 46)
            {
		if(47 >= b || b >= 58)
		{
		    return true;
		}
	    }
	}
	return false;
    }


	/**
	 * Added and available share one text, and unknown codes give None.
	 */
	public static String getWindowsFileCheckRemarks(int constant){
		if(constant==CHECKSUM_MATCH) { return "Checksum qualified"; }
		if(constant==FILE_VERSION_MATCH) { return "File version qualified"; }
		if(constant==FILE_AVAILABLE) { return "File available"; }
		if(constant==FILE_ADDED) { return "File available"; }
		if(constant==FILE_DELETED) { return "File required to be removed. No such file available or removed.";}
		if(constant==FILE_VERSION_MATCH_CHECKSUM_MISMATCH) { return "File version matched. Checksum mismatch"; }
		if(constant==CHECKSUM_NOT_MATCHED) { return "File version matched but checksum not matched"; }
		if(constant==FILE_VERSION_NOT_MATCHED) { return "File version not matched"; }
		if(constant==FILE_NOT_AVAILABLE) { return "File not available"; }
		if(constant==FILE_NOT_ADDED) { return "File not available"; }
		if(constant==FILE_NOT_DELETED) { return "File required to be removed. File not removed"; }
		if(constant==FILE_IGNORE) { return "No such file found"; }
		return "None";
	    }

	    /**
	     * Both match codes share one text; codes outside 0 to 3 give None.
	     */
	    public static String getLinuxAppCheckRemarks(int constant){
		if((constant==APP_VERSION_MATCH)||(constant==APP_RELEASE_MATCH)) { return "Application version qualified"; }
		if(constant==APP_VERSION_NOT_MATCHED) { return "Application version not matched"; }
		if(constant==APP_RELEASE_NOT_MATCHED) { return "Application release not matched"; }
		return "None";
	    }

    public static void main(String args[])
    {
	System.out.println("1 : "+PMPatchIdentificationUtil.compareTo("1-2woody5","1-2"));
    }
}
