/*
 * Builds the XML document that tells an agent which patches to fetch or remove for a task, reading
 * patch, package, reboot and Office policy data through PMUtil's persistence API and custom views.
 * getPatchPushDoc creates a PatchPush root holding OperationType, TaskInfo and an optional
 * RebootPolicy. For operation 5 it then adds one PatchWebUrl per available patch, and for
 * operation 8 it adds PatchUnInstallInfo rows. addAdvisoryPatchWebUrl, addDependentPatchWebUrl and
 * addDependentPackageWebUrl work on a document already built this way: they find PatchWebUrl
 * elements by patchid and nest extra URL elements under them. Windows and Linux devices get
 * different attribute sets throughout.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.xml.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PatchPushHelper{
    /**
     * Shared by all static methods. Failed lookups and swallowed query errors are logged at INFO
     * level, so they do not show up as warnings.
     */
    private static Logger logger = Logger.getLogger ( PatchPushHelper.class.getName()); 
    public PatchPushHelper(){
    }
    /**
     * Same as the five-argument form with isPatchPush false, so each webpath is built from the web
     * URL plus the stored WEBPATH rather than from the store path.
     */
    public static Document getPatchPushDoc(Integer agentId, Long taskId, ArrayList patchIds, int opTypeId){
	return getPatchPushDocLocal(agentId, taskId, patchIds, opTypeId, false);
    }
    public static Document getPatchPushDoc(Integer agentId, Long taskId, ArrayList patchIds, int opTypeId, boolean isPatchPush){
	return getPatchPushDocLocal(agentId, taskId, patchIds, opTypeId, isPatchPush);
    }
    /**
     * The order of children is operation, task, reboot policy, then URL or uninstall elements. Any
     * opTypeId other than 5 or 8 yields a document with only the first three.
     */
    private static Document getPatchPushDocLocal(Integer agentId, Long taskId, ArrayList patchIds, int opTypeId, boolean isPatchPush){
	Document doc = XmlUtil.createNewDocument();
		
		Element root = doc.createElement("PatchPush");
		doc.appendChild(root);
		
		Element opTypeEle = doc.createElement("OperationType");
		opTypeEle.setAttribute("id",String.valueOf(opTypeId));
		root.appendChild(opTypeEle);
		
		Element agentInfoEle = doc.createElement("TaskInfo");
		agentInfoEle.setAttribute("deviceid",String.valueOf(agentId));
		agentInfoEle.setAttribute("taskid",String.valueOf(taskId));
		root.appendChild(agentInfoEle);
		
		Element rebootPolicyEle = getRebootPolicyEle(taskId,doc);
		if(rebootPolicyEle != null){
			root.appendChild(rebootPolicyEle);
		}
		// Both device TYPE and LANGUAGEID come from the device record. The language selects which
		// PatchStoreLocation rows match, so a patch stored only in another language gets no URL.
		Properties deviceProp = PMUtil.getDeviceInfo(agentId);
		String type = deviceProp.getProperty("TYPE");
		Integer languageId = (Integer)deviceProp.get("LANGUAGEID");
		
		// Operation 5 path: query store locations, adjust the map for the pre-agent and Office
		// cases, then emit the elements. The map must be final before addWebUrlElement, because
		// the Office step later matches elements by patchid.
		if(opTypeId == 5){
		    HashMap patchWebUrlsMap = addPatchWebUrls(type,patchIds,languageId);
		 
		    //Handling of pre agent install patch
		    Long agentPatchID = PMUtil.getPQAgentPatchID();
		    // addPatchWebUrls adds a pre-agent entry whenever the agent patch is among the
		    // results. The entry is only subject to removal here when the agent patch is the
		    // single selected id. Example: patchIds = [agentPatchID] and checkForPreAgentInstall
		    // returns false, so the pre-agent key is removed and only the agent patch URL is
		    // emitted.
		    if((patchIds.size() == 1) && (patchIds.get(0).equals(agentPatchID))){
			boolean checkDevice = PMUtil.checkForPreAgentInstall(agentId);
			Properties agentPrePatchProp   = PMUtil.getPreAgentDetails();
			String preAgentPatchId         = agentPrePatchProp.getProperty("preagentpatchid");
			// The pre-agent id is stored as a string property but the map is keyed by Long, so it
			// is parsed before remove() can match it.
			Long preAgentPatchIdLng = Long.parseLong(preAgentPatchId);
			if(!checkDevice){
			    patchWebUrlsMap.remove(preAgentPatchIdLng);
		        }else{
			    logger.log( Level.INFO, "Pre-agent patch to be installed in device : "+agentId);
			}
		    }
		    //Office handling start
		    Properties officePolicyProp = null;
		    ArrayList officePatchIdList=  new ArrayList();
		    // Office policy is consulted only for Windows devices. officePolicyProp stays null for
		    // other types, which also skips the OfficeMedia step below.
		    if(type.equals("Windows")){
			officePolicyProp = PMUtil.getOfficeDeploymentPolicyProp(taskId);
			String installationType = null;
			if(officePolicyProp != null){
			    officePatchIdList = PMUtil.getOfficePatchIdsList();
			    installationType = (String)officePolicyProp.get("INSTALLATIONTYPE");
			    // For the AIP installation type, selected Office patches missing from the store
			    // query still get placeholder entries, so they appear as PatchWebUrl elements.
			    if(installationType.equals("AIP")){
				patchWebUrlsMap = doAIPSpecialHandling(patchWebUrlsMap,patchIds,officePatchIdList);
			    }
			}
		    }
		    //Office handling ends
		    addWebUrlElement(doc,doc.getDocumentElement(),type,patchWebUrlsMap,false,false,isPatchPush);
		    // Runs after addWebUrlElement because it tags the PatchWebUrl elements already
		    // appended to the root.
		    if(officePolicyProp != null){
			addOfficePatchDeploymentPolicyEle(taskId,agentId,doc,doc.getDocumentElement(),patchWebUrlsMap,officePolicyProp,officePatchIdList);	
		    }
		}else if(opTypeId == 8){
			// Uninstall info is looked up per device type and appended directly to the root.
			addPatchUnInstallEle(doc,root,agentId,taskId,patchIds);
		}
		logger.log( Level.INFO, "The Patch Push Document : "+doc.getDocumentElement());
		return doc;
    }

    /**
     * Expects a map from a parent patch id (Long) to an ArrayList of advisory patch ids. For each
     * parent with a non-empty list, it queries their URLs and nests AdvisoryPatchWebUrl elements
     * under the parent's PatchWebUrl. A parent with no stored advisory rows, or no PatchWebUrl in
     * the document, is skipped.
     */
    public static void addAdvisoryPatchWebUrl(Document doc, String type,HashMap advPatchIdMap,Integer languageId){
	if(advPatchIdMap.size() > 0){
	    Iterator itr = advPatchIdMap.keySet().iterator();
	    while(itr.hasNext()){
		Long patchId = (Long)itr.next();
		ArrayList advPatchIdList = (ArrayList)advPatchIdMap.get(patchId);
		HashMap advisoryWebUrlsMap = null;
		if(advPatchIdList.size() > 0){
		    advisoryWebUrlsMap = addPatchWebUrls(type,advPatchIdList,languageId);
		}
		if(advisoryWebUrlsMap != null){
		    Element advisoryWebUrlEle = getPatchWebUrlEle(doc,patchId.toString());
		    if(advisoryWebUrlEle != null){
			addWebUrlElement(doc,advisoryWebUrlEle,type,advisoryWebUrlsMap,false,true,false);
		    }
		}
	    }
	}
    }
    
    /**
     * Same lookup as the advisory case but emits DepPatchWebUrl children. Unlike the advisory
     * method it does not skip empty id lists before querying.
     */
    public static void addDependentPatchWebUrl(Document doc, String type,HashMap depPatchIdMap,Integer languageId){
	if(depPatchIdMap.size() > 0){
	    Iterator itr = depPatchIdMap.keySet().iterator();
	    while(itr.hasNext()){
		Long patchId = (Long)itr.next();
		ArrayList depPatchIdList = (ArrayList)depPatchIdMap.get(patchId);
		HashMap patchWebUrlsMap = addPatchWebUrls(type,depPatchIdList,languageId);
		if(patchWebUrlsMap != null){
		    Element patchWebUrlEle = getPatchWebUrlEle(doc,patchId.toString());
		    if(patchWebUrlEle != null){
			addWebUrlElement(doc,patchWebUrlEle,type,patchWebUrlsMap,true,false,false);
		    }
		}
	    }
	}
    }
	
    /**
     * For Linux extension packages, a map from parent patch id to package ids produces
     * DepPackageWebUrl children under the parent's PatchWebUrl.
     */
    public static void addDependentPackageWebUrl(Document doc, String type,HashMap depPackageIdMap){
	if(depPackageIdMap.size() > 0){
	    Iterator itr = depPackageIdMap.keySet().iterator();
	    while(itr.hasNext()){
		Long patchId = (Long)itr.next();
		ArrayList depPackageIdList = (ArrayList)depPackageIdMap.get(patchId);
		HashMap packageWebUrlsMap = addPackageWebUrls(type,depPackageIdList);
		if(packageWebUrlsMap != null){
		    Element patchWebUrlEle = getPatchWebUrlEle(doc,patchId.toString());
		    if(patchWebUrlEle != null){
			addPackageWebUrlElement(doc,patchWebUrlEle,packageWebUrlsMap);
		    }
		}
	    }
	}
    }

    /**
     * Scans every PatchWebUrl in the whole document, not only the root's children, and returns the
     * first whose patchid attribute equals the given string.
     */
    private static Element getPatchWebUrlEle(Document doc, String patchId){
	NodeList nl = doc.getElementsByTagName("PatchWebUrl");
	int length = nl.getLength();
	for(int i =0;i < length;i++){
	     if (nl.item(i).getNodeType() == Node.ELEMENT_NODE){
		Element ele = ( Element) nl.item(i);
		if(ele.getAttribute("patchid").equals(patchId)){
		    return ele;
		}
	    }
	}
	logger.log( Level.INFO, "Getting PatchWebUrl Element null for PatchId : "+patchId);
	return null;
    }
	
	/**
	 * Reads the first RebootPolicy row for the task. reboot is always written, while time and
	 * message only when present, with the message trimmed. Any exception, including a missing
	 * REBOOT value, is logged and returns null, and the caller then leaves the element out.
	 */
	public static Element getRebootPolicyEle(Long taskId, Document doc){
		try{
			Criteria crt = new Criteria(new Column("RebootPolicy","TASKID"),taskId,0);
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get("RebootPolicy",crt);
			if(dobj.isEmpty()){
				return null;
			}
			else{
				Row row = dobj.getFirstRow("RebootPolicy");
				Element rebootPolicyEle = doc.createElement("RebootPolicy");
				rebootPolicyEle.setAttribute("reboot",row.get("REBOOT").toString());
				
				if(row.get("REBOOTTIME") != null)
					rebootPolicyEle.setAttribute("time",row.get("REBOOTTIME").toString());
				if(row.get("MESSAGE") != null)
					rebootPolicyEle.setAttribute("message",row.get("MESSAGE").toString().trim());
				return rebootPolicyEle;
			}
		}catch(Exception ex){
			logger.log(Level.INFO,"Error : ",ex);
			return null;
		}
	}

	/**
	 * Returns a map from patch id (Long) to Properties holding PATCHID, WEBPATH, STOREPATH,
	 * NOREBOOT and either the Linux app fields or ISWITCH and an optional SEQUENCE. Returns null
	 * when no rows match or the query fails.
	 */
	private static HashMap addPatchWebUrls(String type, ArrayList patchIds,Integer languageId){
		Criteria crt=null;
		int size = patchIds.size();
		// The first id seeds the criteria and later ids are OR-ed on. Example: ids [7, 9] give
		// (PATCHID 7 AND LANGUAGEID l) OR (PATCHID 9 AND LANGUAGEID l), and the STATUS AVAILABLE
		// condition is AND-ed after the loop.
		for(int i=0;i < size;i++){
		    Long patchId = (Long)patchIds.get(i);
		    if(i == 0){
			Criteria nextCrt1 = new Criteria(new Column("PatchStoreLocation","PATCHID"),patchId,0);
			Criteria nextCrt2 = new Criteria(new Column("PatchStoreLocation","LANGUAGEID"),languageId,0);
			crt = nextCrt1.and(nextCrt2);
		    }else{
			Criteria nextCrt1 = new Criteria(new Column("PatchStoreLocation","PATCHID"),patchId,0);
			Criteria nextCrt2 = new Criteria(new Column("PatchStoreLocation","LANGUAGEID"),languageId,0);
			Criteria nextCrt = nextCrt1.and(nextCrt2);
			crt = crt.or(nextCrt);
		    }
		}
		Criteria crtStatus = new Criteria(new Column("PatchStoreLocation","STATUS"),"AVAILABLE",0);
		crt = crt.and(crtStatus);
		SelectQuery sq = new SelectQueryImpl(new Table("PatchStoreLocation"));
		Join join1 = new Join("PatchStoreLocation","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		// Only "Linux" selects LinuxPatch. Every other device type is treated as Windows and joins
		// MSPatch.
		if(type.equals("Linux")){
			Join join1A = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
			sq.addJoin(join1A);
			sq.addSelectColumn(new Column("LinuxPatch","PATCHID"));
			sq.addSelectColumn(new Column("LinuxPatch","APPNAME"));
			sq.addSelectColumn(new Column("LinuxPatch","APPVERSION"));
			sq.addSelectColumn(new Column("LinuxPatch","APPRELEASE"));
		}else{
			Join join1A = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
			// Left join, so patches without an install sequence row are still returned; SEQUENCE
			// is simply not set for them.
			Join join1B = new Join("MSPatch","MSPMInstallSequence",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
			sq.addJoin(join1A);
			sq.addJoin(join1B);
			sq.addSelectColumn(new Column("MSPatch","PATCHID"));
			sq.addSelectColumn(new Column("MSPatch","ISWITCH"));
			sq.addSelectColumn(new Column("MSPMInstallSequence","PATCHID"));
			sq.addSelectColumn(new Column("MSPMInstallSequence","SEQUENCE"));
			
		}
		sq.addSelectColumn(new Column("PatchStoreLocation","PATCHID"));
		sq.addSelectColumn(new Column("PatchStoreLocation","LANGUAGEID"));
		sq.addSelectColumn(new Column("PatchStoreLocation","WEBPATH"));
		sq.addSelectColumn(new Column("PatchStoreLocation","STOREPATH"));
		sq.addSelectColumn(new Column("Patch","PATCHID"));
		sq.addSelectColumn(new Column("Patch","NOREBOOT"));
		sq.setCriteria(crt);
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
		    	if(dobj.isEmpty()){
				return null;
			}
			HashMap urlParamMap = new HashMap();
			Row row;
			// The three table iterators are advanced together, pairing the nth PatchStoreLocation
			// row with the nth Patch row and the nth LinuxPatch or MSPatch row.
			Iterator itr = dobj.getRows("PatchStoreLocation");
			Iterator itr1 = dobj.getRows("Patch");
			Iterator itr2=null;
			if(type.equals("Linux")){
				itr2 = dobj.getRows("LinuxPatch");
			}else{
				itr2 = dobj.getRows("MSPatch");
			}
			/* For pre agent patch */
			Properties preAgentPropDetails = PMUtil.getPreAgentDetails();
			String paPatchId = preAgentPropDetails.getProperty("preagentpatchid");
			String  paPatchName = preAgentPropDetails.getProperty("preagentpatchname");
			preAgentPropDetails.getProperty("preagenturl");
			String  paWebPath = "/store?f="+paPatchId+"-"+paPatchName+"$1";
			Properties patchConfig = PMUtil.getPatchStoreConfiguration();
			String paStorePath = patchConfig.getProperty("STOREDIR");
			paStorePath = paStorePath +"/"+paPatchId+"-"+paPatchName;
			while(itr.hasNext()){
				Properties paramProp = new Properties();
			    	row = (Row)itr.next();
				Long patchId = (Long)row.get("PATCHID");
				String webUrl = (String)row.get("WEBPATH");
				String storePath = (String)row.get("STOREPATH");
				row = (Row)itr1.next();
				String noReboot = row.get("NOREBOOT").toString();
				paramProp.put("PATCHID",patchId.toString());
				paramProp.put("WEBPATH",webUrl);
				paramProp.put("STOREPATH",storePath);
				paramProp.put("NOREBOOT",noReboot);
				row = (Row)itr2.next();
				if(type.equals("Linux")){
				    String appName = (String)row.get("APPNAME");
				    String appVersion = (String)row.get("APPVERSION");
				    String appRelease = (String)row.get("APPRELEASE");
				    paramProp.put("APPNAME",appName);
				    paramProp.put("APPVERSION",appVersion);
				    paramProp.put("APPRELEASE",appRelease);
				}else{
				    String iSwitch = (String)row.get("ISWITCH");
				    paramProp.put("ISWITCH",iSwitch);
				    // Install sequences are looked up per patch within the fetched rows, not by
				    // position, because the left join can leave some patches without a sequence
				    // row.
				    Criteria crtSequence = new Criteria(new Column("MSPMInstallSequence","PATCHID"),patchId,0);
				    Iterator itr3 = dobj.getRows("MSPMInstallSequence",crtSequence);
				    if(itr3.hasNext()){
					row = (Row)itr3.next();
					String sequence = (String)row.get("SEQUENCE");
					paramProp.put("SEQUENCE",sequence);
				    }
				}
			        Long agentPatch = PMUtil.getPQAgentPatchID();
				// When the current row is the agent patch, the pre-agent patch is added as an
				// extra entry with NOREBOOT "1" and an empty ISWITCH. It is never itself queried
				// from the store.
				if(patchId.equals(agentPatch)){
				  logger.log(Level.INFO, " Agent Update :::: ", patchId);
				  Properties preAgentProp = new Properties();
				  preAgentProp.put("PATCHID",paPatchId);
				  preAgentProp.put("WEBPATH",paWebPath);
				  preAgentProp.put("STOREPATH",paStorePath);
				  preAgentProp.put("NOREBOOT","1");
				  preAgentProp.put("ISWITCH","");
				  Long preAgentPatchId = Long.parseLong(paPatchId);
				  urlParamMap.put(preAgentPatchId,preAgentProp);
				}
				// Keys are patch ids, so two store rows for the same patch id leave only the last
				// one in the map.
				urlParamMap.put(patchId,paramProp);   
			}
		    	return urlParamMap;
		}catch(DataAccessException dae){
		    logger.log(Level.INFO,"Exception : ",dae);
		    return null;
		}
	}
	
	/**
	 * Linux-only counterpart of addPatchWebUrls for extension packages. The package's PKGNAME,
	 * PKGVERSION and PKGRELEASE are stored under the APPNAME, APPVERSION and APPRELEASE keys, so
	 * the element builder shares attribute names with patches.
	 */
	private static HashMap addPackageWebUrls(String type, ArrayList packageIds){
		Criteria crt=null;
		int size = packageIds.size();
		for(int i=0;i < size;i++){
		    Long packageId = (Long)packageIds.get(i);
		    if(i == 0){
			crt = new Criteria(new Column("PackageStoreLocation","PACKAGEID"),packageId,0);
		    }else{
			Criteria nextCrt = new Criteria(new Column("PackageStoreLocation","PACKAGEID"),packageId,0);
			crt = crt.or(nextCrt);
		    }
		}
		Criteria crtStatus = new Criteria(new Column("PackageStoreLocation","STATUS"),"AVAILABLE",0);
		crt = crt.and(crtStatus);
		SelectQuery sq = new SelectQueryImpl(new Table("PackageStoreLocation"));
		// Inner join, so a stored package without a LinuxExtPackage row is dropped.
		Join join1 = new Join("PackageStoreLocation","LinuxExtPackage",new String[]{"PACKAGEID"},new String[]{"PACKAGEID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("PackageStoreLocation","PACKAGEID"));
		sq.addSelectColumn(new Column("PackageStoreLocation","WEBPATH"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PACKAGEID"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGNAME"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGVERSION"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGRELEASE"));
		sq.setCriteria(crt);
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
		    	if(dobj.isEmpty()){
				return null;
			}
			HashMap urlParamMap = new HashMap();
			Row row;
			Iterator itr = dobj.getRows("PackageStoreLocation");
			Iterator itr1 = dobj.getRows("LinuxExtPackage");
			
			while(itr.hasNext()){
				Properties paramProp = new Properties();
			    	row = (Row)itr.next();
				Long packageId = (Long)row.get("PACKAGEID");
				String webUrl = (String)row.get("WEBPATH");
				paramProp.put("PACKAGEID",packageId.toString());
				paramProp.put("WEBPATH",webUrl);
				row = (Row)itr1.next();
				String appName = (String)row.get("PKGNAME");
				String appVersion = (String)row.get("PKGVERSION");
				String appRelease = (String)row.get("PKGRELEASE");
				paramProp.put("APPNAME",appName);
				paramProp.put("APPVERSION",appVersion);
				paramProp.put("APPRELEASE",appRelease);
		    		urlParamMap.put(packageId,paramProp);
			}
		    	return urlParamMap;
		}catch(DataAccessException dae){
		    logger.log(Level.INFO,"Exception : ",dae);
		    return null;
		}
	}

        /**
         * Emits one element per map entry under rootElement. isDepPatch takes precedence over
         * isAdvPatch. Only the plain PatchWebUrl form gets the noreboot attribute, which is what
         * later lookups by getPatchWebUrlEle search for.
         */
        private static void addWebUrlElement(Document doc,Element rootElement,String type,HashMap urlParamMap,boolean isDepPatch,boolean isAdvPatch,boolean isPatchPush){
		String webUrl = PMUtil.getPQWebURL(false);
		Iterator itr = urlParamMap.keySet().iterator();
		while(itr.hasNext()){
			Long patchId = (Long)itr.next();
			Properties prop = (Properties)urlParamMap.get(patchId);
			Element ele = null;
		        if(isDepPatch){
			    ele = doc.createElement("DepPatchWebUrl");
			}else if(isAdvPatch){
			    ele = doc.createElement("AdvisoryPatchWebUrl");
			}else{
			    ele = doc.createElement("PatchWebUrl");
			    ele.setAttribute("noreboot",prop.getProperty("NOREBOOT"));
			}
			ele.setAttribute("patchid",prop.getProperty("PATCHID"));
			// Push mode writes the server-side STOREPATH as webpath. Otherwise the base URL is
			// prefixed to WEBPATH, so base "B" and WEBPATH "/p" give "B/p".
			if(isPatchPush){
			    String storePath =	prop.getProperty("STOREPATH");
			    ele.setAttribute("webpath",storePath);
			}else{
			    String webPath = webUrl+prop.getProperty("WEBPATH");
			    ele.setAttribute("webpath",webPath);
			}
			
			if(type.equals("Linux")){
				ele.setAttribute("appname",prop.getProperty("APPNAME"));
				ele.setAttribute("appversion",prop.getProperty("APPVERSION"));
				ele.setAttribute("apprelease",prop.getProperty("APPRELEASE"));
			}else{
				ele.setAttribute("iswitch",prop.getProperty("ISWITCH"));
				String sequence = prop.getProperty("SEQUENCE");
				// SEQUENCE is absent for patches with no install sequence row and for AIP
				// placeholders, so the attribute is added only when set.
				if(sequence != null){
				    ele.setAttribute("sequence",sequence);
				}
			}
			rootElement.appendChild(ele);
		}
	}

	/**
	 * Tags each PatchWebUrl belonging to an Office patch with a type. Media installs give
	 * "Office-Fullfile" if an alternate file URL exists and "Office-Client" otherwise, and all
	 * other installation types give "Office". The OfficeMedia element is appended only if at least
	 * one element was tagged.
	 */
	private static void addOfficePatchDeploymentPolicyEle(Long taskId,Integer deviceId,Document doc,Element rootElement,HashMap urlParamMap,Properties officePolicyProp,ArrayList officePatchIdList){
	    	boolean isOfficePatchSelected = false;
		Iterator itr = urlParamMap.keySet().iterator();
		NodeList nodeList = rootElement.getElementsByTagName("PatchWebUrl");
		int nodeListlength = nodeList.getLength();
		String installationType = null;
		boolean useAlternateUrl = false;
		if(officePolicyProp != null){
		    installationType = (String)officePolicyProp.get("INSTALLATIONTYPE");
		    useAlternateUrl = (Boolean)officePolicyProp.get("USEALTERNATEURL");
		}
		// The alternate-URL lookup always uses language id 1, independent of the device language
		// used for the store query.
		Integer languageId = new Integer(1);
		while(itr.hasNext()){
		    Long patchId = (Long)itr.next();
		    if(officePatchIdList.contains(patchId)) {
			for(int i=0;i < nodeListlength;i++){
			    Element ele = (Element)nodeList.item(i);
			    String patchIdStr = ele.getAttribute("patchid");
			    // Matches by the patchid attribute string. Every matching element gets tagged, not
			    // just the first.
			    if(patchIdStr.equals(patchId.toString())){
				if(installationType.equals("Media")){
				    if(useAlternateUrl){
					String path = PatchDownloadHelper.getAlternatePatchFileUrl(patchId,languageId);
					if(path != null){
					   ele.setAttribute("type","Office-Fullfile");	
					}else{
					   ele.setAttribute("type","Office-Client");
					}
				    }else{
					ele.setAttribute("type","Office-Client");
				    }
				}else{
				    ele.setAttribute("type","Office");
				}
				isOfficePatchSelected = true;	    
			    }
			}
		    }
		}   
		if(isOfficePatchSelected){
		    Element officeMediaEle = addOfficeDeploymentPolicyEle(taskId,deviceId,doc,officePolicyProp);
		    if(officeMediaEle != null){
			rootElement.appendChild(officeMediaEle);	
		    }
		}
	}    
	
	/**
	 * Builds the OfficeMedia element from the first Office edition found for this device. It
	 * returns null when the device has no edition, and the caller then appends nothing.
	 */
	public static Element addOfficeDeploymentPolicyEle(Long taskId,Integer deviceId,Document doc,Properties officePolicyProp){
		String installationType = null;
		if(officePolicyProp != null){
		    installationType = (String)officePolicyProp.get("INSTALLATIONTYPE");
		}
	    	Element officeMediaEle = doc.createElement("OfficeMedia");
		ArrayList deviceIdList = new ArrayList();
		deviceIdList.add(deviceId);
		ArrayList oeditionIdList = PMUtil.getOfficeEidtionIds(deviceIdList);
		if(oeditionIdList.size() > 0){
		    Long oeditionId = (Long)oeditionIdList.get(0);
		    Properties prop = PMUtil.getOfficeEditionProp(oeditionId,installationType);
		    String path = (String)prop.get("path");
		    String userName = (String)prop.get("userName");
		    String password = (String)prop.get("password");
		    String guid = (String)prop.get("guid");
		    // Keeps only the text after the last backslash. Example: "a\b\{X}" becomes "{X}"; a
		    // guid without a backslash gives index -1, so the whole string is kept.
		    guid = guid.substring(guid.lastIndexOf("\\")+1);
		    if(path == null){
			path = "";
		    }
		    if(userName == null){
			userName = "";
		    }
		    if(password == null){
			password = "";
		    }
		    // The password is written only after passing through PMUtil.getEncodedString. Missing
		    // values become empty strings first, so the attributes are always present.
		    password = PMUtil.getEncodedString(password);
		    officeMediaEle.setAttribute("path",path);
		    officeMediaEle.setAttribute("guid",guid);
		    officeMediaEle.setAttribute("username",userName);
		    officeMediaEle.setAttribute("password",password);
		    officeMediaEle.setAttribute("type",installationType);
		    return officeMediaEle;
		}
		else{
		    return null;
		}
	}
	
	/**
	 * Each package becomes a DepPackageWebUrl with webpath built as base URL plus WEBPATH. There
	 * is no push-mode store-path variant here.
	 */
	private static void addPackageWebUrlElement(Document doc, Element rootElement, HashMap urlParamMap){
		String webUrl = PMUtil.getPQWebURL(false);
		Iterator itr = urlParamMap.keySet().iterator();
		while(itr.hasNext()){
			Long packageId = (Long)itr.next();
			Properties prop = (Properties)urlParamMap.get(packageId);
			Element ele = null;
		        ele = doc.createElement("DepPackageWebUrl");
			ele.setAttribute("packageid",prop.getProperty("PACKAGEID"));
			String webPath = webUrl+prop.getProperty("WEBPATH");
			ele.setAttribute("webpath",webPath);
			ele.setAttribute("appname",prop.getProperty("APPNAME"));
			ele.setAttribute("appversion",prop.getProperty("APPVERSION"));
			ele.setAttribute("apprelease",prop.getProperty("APPRELEASE"));
			rootElement.appendChild(ele);	
		}
	}
	/**
	 * The patch ids are OR-ed and then AND-ed with the device id, and the result is handed to the
	 * per-OS query. Devices whose type is neither Windows nor Linux get no uninstall elements.
	 */
	private static void addPatchUnInstallEle(Document doc, Element root, Integer deviceId, Long taskId, ArrayList patchIds){
		Criteria crt = null;
		int size = patchIds.size();
		for(int i=0;i < size;i++){
		    Long patchId = (Long)patchIds.get(i);
		    if(i == 0){
			crt = new Criteria(new Column("Patch","PATCHID"),patchId,0);
		    }else{
			Criteria nextCrt = new Criteria(new Column("Patch","PATCHID"),patchId,0);
			crt = crt.or(nextCrt);
		    }
		}
		Criteria crt1 = new Criteria(new Column("DeviceInfo","DEVICEID"),deviceId,0);
		crt = crt.and(crt1);
		Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
		String type = (String)deviceInfoProp.get("TYPE");
		if(type.equals("Windows")){
			addWindowsPatchUnInstallEle(doc,root,deviceId,patchIds,crt);
		}else if(type.equals("Linux")){
			addLinuxPatchUnInstallEle(doc,root,deviceId,patchIds,crt);
		}
	}

	private static void addWindowsPatchUnInstallEle(Document doc, Element root, Integer deviceId, ArrayList patchIds,Criteria crt){
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Join join1 = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join2 = new Join("Patch","AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join3 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		// Product joins DeviceInfo on PRODUCTID equal to OSID, so only affected products that are
		// the device's OS produce rows.
		Join join4 = new Join("Product","DeviceInfo",new String[]{"PRODUCTID"},new String[]{"OSID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addSelectColumn(new Column("Patch","PATCHID"));
		sq.addSelectColumn(new Column("Patch","NOREBOOT"));
		sq.addSelectColumn(new Column("Product","NAME"));
		sq.addSelectColumn(new Column("MSPatch","SQNUMBER"));
		sq.addSelectColumn(new Column("MSPatch","ISWITCH"));
		sq.setCriteria(crt);
		try{			
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq=new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel) vData.getModel();
			int rowCount = tableModel.getRowCount();
			int colCount=tableModel.getColumnCount();
			// One PatchUnInstallInfo element per result row, with one attribute per column.
			// SQNUMBER is renamed kbid and NAME productname, and all attribute names are
			// lowercased.
			for(int row=0;row < rowCount;row++){
			    Element patchUnInstallEle = doc.createElement("PatchUnInstallInfo");
			    for(int col=0;col < colCount;col++)
			    {
				String colName = tableModel.getColumnName(col);
				if(colName.equals("SQNUMBER")){
				    colName = "KBID";
				}else if(colName.equals("NAME")){
				    colName = "PRODUCTNAME";
				}
				patchUnInstallEle.setAttribute(colName.toLowerCase(),tableModel.getValueAt(row,col).toString());
			    }
			    root.appendChild(patchUnInstallEle);
			}		
		}catch(Exception ex){
		    // Any failure, including a null cell value in toString, is printed. Elements appended
		    // before it stay in the document.
		    ex.printStackTrace();
		}
	}
	private static void addLinuxPatchUnInstallEle(Document doc, Element root, Integer deviceId, ArrayList patchIds, Criteria crt){
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Join join1 = new Join("Patch","AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join2 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		Join join3 = new Join("Product","DeviceInfo",new String[]{"PRODUCTID"},new String[]{"OSID"},Join.INNER_JOIN);
		Join join4 = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addSelectColumn(new Column("Patch","PATCHID"));
		sq.addSelectColumn(new Column("Patch","NOREBOOT"));
		sq.addSelectColumn(new Column("Product","NAME"));
		sq.addSelectColumn(new Column("LinuxPatch","APPNAME"));
		sq.addSelectColumn(new Column("LinuxPatch","APPVERSION"));
		sq.addSelectColumn(new Column("LinuxPatch","APPRELEASE"));
		sq.setCriteria(crt);
		try{				
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq=new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel) vData.getModel();
			int rowCount = tableModel.getRowCount();
			int colCount=tableModel.getColumnCount();
			for(int row=0;row < rowCount;row++){
			    Element patchUnInstallEle = doc.createElement("PatchUnInstallInfo");
			    for(int col=0;col < colCount;col++)
			    {
				String colName = tableModel.getColumnName(col);
				if(colName.equals("NAME")){
				    colName = "PRODUCTNAME";
				}
				// Unlike the Windows path, column names are not lowercased, so attribute names
				// keep the case the table model reports, with NAME renamed to PRODUCTNAME.
				patchUnInstallEle.setAttribute(colName,tableModel.getValueAt(row,col).toString());
			    }
				root.appendChild(patchUnInstallEle);
			}		
		}catch(Exception ex){
		    ex.printStackTrace();
		} 
	}
    /**
     * Creates the map when the store query returned null. It then adds placeholder entries with
     * empty WEBPATH, NOREBOOT "1" and empty ISWITCH for each selected Office patch that has no
     * stored URL. Existing entries are left unchanged.
     */
    private static HashMap doAIPSpecialHandling(HashMap urlParamMap,ArrayList selectedPatchIds,ArrayList officePatchIdList){
	if(urlParamMap == null){
	    urlParamMap = new HashMap();
	}
	int size = selectedPatchIds.size();
	for(int i=0;i < size;i++){
	    Long patchId = (Long)selectedPatchIds.get(i);
	    if(officePatchIdList.contains(patchId) && !urlParamMap.containsKey(patchId)){
		Properties paramProp = new Properties();
		paramProp.put("PATCHID",patchId.toString());
		paramProp.put("WEBPATH","");
		paramProp.put("NOREBOOT","1");
		paramProp.put("ISWITCH","");
		urlParamMap.put(patchId,paramProp);
	    }
	}
	return urlParamMap;
    }
}
