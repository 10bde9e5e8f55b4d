/*
 * Turns agent-reported XML into persistence DataObjects for device scans and device registration.
 * getDocument parses raw bytes into a DOM with external entities and external DTD loading switched
 * off. convertDeviceScanDetailsToDO maps a DeviceScanInfo element and its FileCheckDetail and
 * RegkeyCheckDetail descendants to rows. convertDeviceInfoDetailsToDO checks licence, operating
 * system and language before it builds a new DeviceInfo row or updates the one found by device key
 * or name. A rejection comes back either as a DeviceAuditInfo row with STATUS Failed or as null,
 * depending on mode and on whether the XML has a DeviceAuditInfo element. addTODB then writes a
 * built DataObject through DataAccess.add, though DeviceConfig and DeviceProtocol changes for
 * known devices are written directly during conversion.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is for parsing the agent xml file and for updating the database.
 */
public class AgentDetailParser {

	/**
	 * Used by the methods below for INFO-level progress and failure messages; getDocument prints
	 * stack traces instead of using it.
	 */
	private Logger logger = Logger.getLogger(AgentDetailParser.class.getName());

	/**
	 * This method is for parsing the byte array and to get the XML Document.
	 */
	public Document getDocument(byte[] dataArg) {
		// Any failure during factory setup or parsing is printed and becomes a null return, so
		// callers must check for null before passing the result to the converters.
		try {
			//Factory is created to create the DocumentBuilder Object 
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			//setIgnoringElementContentWhiteSpace method is used to make the DocumentBuilder ignore whitespaces, so that there won't any need for trimming the unwanted spaces 
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			//setIgnoringComments() method is used to ignore the comments present in xml 
			docBuilderFactory.setIgnoringComments(true);
			//external entities and DTDs are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser implementation does not recognise one of these feature names,
			// setFeature throws ParserConfigurationException, and the catch below turns that into
			// a null result.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			//createing the DocumentBuilder object 
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			//parsing the byte array through ByteArrayInputStream
			Document doc = docBuilder.parse(new ByteArrayInputStream(dataArg));
			return doc;
		} 
		catch (FactoryConfigurationError err) {
			//it will be catched at the time of factory's instantiation
			err.printStackTrace();
		} 
		catch (ParserConfigurationException exp) {
			//this will be catched at the time document builder creation 
			exp.printStackTrace();
		} 
		catch (org.xml.sax.SAXException exp) {
			// Malformed XML lands here; the catch-all below also covers I/O errors and the
			// NullPointerException from a null dataArg.
			exp.printStackTrace();
		} 
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * This method is used for converting the XML Document read from byte array to a DataObject
	 * where the elements are the Row objects which are used for storing the DeviceScanInfo, FileCheckDetail and RegkeyCheckDetail table entries.
	 */
	public DataObject convertDeviceScanDetailsToDO(Document doc) throws Exception {
		// Attributes are read by exact name, and getAttribute returns an empty string for an
		// absent one, so every numeric attribute below must be present and parseable or the
		// Integer/Long constructor throws NumberFormatException out of this method.
		Row sRow = null;
		DataObject dataObject = DataAccess.constructDataObject();
		//To get the root Element
		Element rootScan = (Element)doc.getDocumentElement();
		//To get the node named DeviceScanInfo , only ones so item(0)
		Element root = (Element)rootScan.getElementsByTagName("DeviceScanInfo").item(0);
		Integer agentId = new Integer(root.getAttribute("DEVICEID"));
		Integer scanID = new Integer(root.getAttribute("SCANID"));
		String scanStatus = root.getAttribute("SCANSTATUS");
		sRow = new Row("DeviceScanInfo");
		//Setting the RowField which corresponds the Columns in table using Row.set()method
		sRow.set("DEVICEID",agentId);
		sRow.set("SCANTIME",new Long(root.getAttribute("SCANTIME")));
		sRow.set("SCANDATAVERSION",root.getAttribute("SCANDATAVERSION"));
		// SCANUSER is fixed and is not read from the document.
		sRow.set("SCANUSER","admin");
		sRow.set("SCANSTATUS",scanStatus);
		// getElementsByTagName searches all descendants of DeviceScanInfo, not only direct
		// children, so nested FileCheckDetail elements are picked up too.
		NodeList fileCheckElements = root.getElementsByTagName("FileCheckDetail");
		int sizeF = fileCheckElements.getLength();
		Row newRow = null;
		for(int i = 0 ; i < sizeF ; i++){
			newRow = new Row("FileCheckDetail");  
			Element fileCheckElement = (Element)fileCheckElements.item(i);
			String fileChangeId = fileCheckElement.getAttribute("filechangeid");
			String name = fileCheckElement.getAttribute("name");
			String path = fileCheckElement.getAttribute("path");
			String version = fileCheckElement.getAttribute("version");
			String date = fileCheckElement.getAttribute("date");
			Long dateL = new Long(date);
			String checkSum = fileCheckElement.getAttribute("checksum");
			Long checkSumL = new Long(checkSum);
			newRow.set("DEVICEID",agentId);
			// Child rows copy SCANID from the DeviceScanInfo row object rather than from the
			// parsed scanID, so parent and child carry the same value.
			newRow.set("SCANID",sRow.get("SCANID"));
			newRow.set("FILECHANGEID",new Integer(fileChangeId));
			newRow.set("NAME",name);
			newRow.set("PATH",path);
			newRow.set("VERSION",version);
			newRow.set("DATE",dateL);
			newRow.set("CHECKSUM",checkSumL);
			dataObject.addRow(newRow);
		}

		NodeList regKeyCheckElements = root.getElementsByTagName("RegkeyCheckDetail");
		int sizeR = regKeyCheckElements.getLength();
		for(int i = 0 ; i < sizeR ; i++ ){
			newRow = new Row("RegkeyCheckDetail");  
			Element regKeyCheckElement = (Element)regKeyCheckElements.item(i);
			String id = regKeyCheckElement.getAttribute("id");
			String valueName = regKeyCheckElement.getAttribute("valueName");
			String path = regKeyCheckElement.getAttribute("path");
			String rdata = regKeyCheckElement.getAttribute("data");
			newRow.set("DEVICEID",agentId);
			newRow.set("SCANID",sRow.get("SCANID"));
			newRow.set("REGCHANGEID",id);
			newRow.set("VALUENAME",valueName);
			newRow.set("PATH",path);
			newRow.set("DATA",rdata);
			dataObject.addRow(newRow);
		}

		// The emptiness check runs before the DeviceScanInfo row is added, so a scan with no file
		// or registry entries yields null rather than a DataObject holding only the scan row.
		if(dataObject.isEmpty())
			return null;

		dataObject.addRow(sRow);
		return dataObject;
	}


	/**
	 * This method is used for converting the XML Document read from byte array to a DataObject
	 * where the elements are the Row objects which are used for storing the DeviceInfo and related table entries.
	 */
	public DataObject convertDeviceInfoDetailsToDO(Document doc, String hostAddress, boolean isSkipLicenseCheck, boolean isAddAnywayEnabled ) throws Exception {

		// The result may hold DeviceInfo, DeviceProtocol, DeviceConfig, DeviceCredential and
		// DeviceAuditInfo rows; it is replaced by the stored DeviceInfo DataObject when the device
		// already exists.
		DataObject dataObject = PMUtil.getPersistenceAPI().constructDataObject();

		Element root =(Element)doc.getDocumentElement();

		// Null when the document has no DeviceAuditInfo element; when present, this row carries
		// the outcome that the branches below report.
		Row deviceAuditInfoRow = processDeviceAuditInfoEle(root);

		// A root with no attributes is treated as a bare audit report: only the audit row is kept,
		// and constructADSystemInfo may turn it into a placeholder system.
		if(root.hasAttributes()) {

			String agentName = root.getAttribute("NAME");
			String type = root.getAttribute("TYPE");
			String ipAddress = root.getAttribute("IPADDRESS");
			String subnetmask = root.getAttribute("SUBNETMASK");
			String osServicePack = root.getAttribute("OSSERVICEPACK");
			String status = root.getAttribute("STATUS");
			String arch = root.getAttribute("ARCHITECTURE");
			String mode = root.getAttribute("MODE");
			String port = root.getAttribute("PORT");
			String agentVersion = root.getAttribute("VERSION");
			String deviceKey = root.getAttribute("DEVICEKEY");
			String deviceProtocol = root.getAttribute("DEVICEPROTOCOL");

			// Any protocol name beginning with ssl is stored as tcp, so "ssl" and every
			// ssl-prefixed variant become "tcp".
			if(deviceProtocol != null && deviceProtocol.startsWith("ssl")){
				deviceProtocol = "tcp";
			}
			
			// Commas in the reported version become dots, for example 5,0,1 turns into 5.0.1.
			if(agentVersion.indexOf(",") != -1){
				agentVersion = agentVersion.replaceAll(",", ".");
			}

			// Rejection happens when the caller does not skip the check and
			// PMUtil.isDeviceCountBoundToLicense() returns false; the licensed count is fetched
			// only for the messages.
			if(!isSkipLicenseCheck && !PMUtil.isDeviceCountBoundToLicense()){ 

				int licensedDeviceCount = com.adventnet.sd.pm.server.util.PMUtil.getLicensedDeviceCount();

				// Agent-mode devices are rejected with a log line and null; other modes post to
				// the task's message board and return a DataObject holding only the failed audit
				// row.
				if(mode.equals("Agent")){

					logger.log(Level.INFO, agentName+" system addition failed because license limit for system to be managed("+licensedDeviceCount+") exceeds.");

					return null;
				}
				else{ 

					// This branch reads TASKID from the audit row, so it relies on the document
					// having a DeviceAuditInfo element.
					Long taskId = (Long)deviceAuditInfoRow.get("TASKID"); //No I18N

					PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Discovery of system "+agentName+" failed. License limit of "+licensedDeviceCount+" systems to manage exceeded, so system addition cannot proceed further.");//No I18N

					deviceAuditInfoRow.set("STATUS", "Failed"); //No I18N
					String remarks = "License limit of "+licensedDeviceCount+" systems to manage exceeded, so system addition cannot proceed further.";
					deviceAuditInfoRow.set("REMARKS",remarks); //No I18N

					dataObject.addRow(deviceAuditInfoRow);

					return dataObject;
				}
			} 					

			// In Agent mode the address the request came from, when given, overrides the reported
			// IPADDRESS.
			if(mode.equals("Agent")) {
				// getLoggableDocument strips the credential password attributes from a copy before
				// the XML is logged.
				logger.log(Level.INFO, "The Agent DeviceInfo : "+getLoggableDocument(doc)); //No I18N
				try {
					if(hostAddress != null)
						ipAddress = hostAddress;

					if(deviceProtocol == null || !deviceProtocol.startsWith("http"))
						agentName = (InetAddress.getByName(ipAddress)).getCanonicalHostName();

					logger.log(Level.INFO, "AGENT : The host address : "+ipAddress); //No I18N
					logger.log(Level.INFO, "AGENT : The host name : "+agentName); //No I18N
				}
				catch(UnknownHostException e) {
					// A lookup failure keeps the reported name and the chosen address.
					e.printStackTrace();
				}
			}

			Element osElement;
			// The first DeviceToOS element is required; without one osElement is null and the next
			// line throws.
			NodeList nList = root.getElementsByTagName("DeviceToOS");
			osElement = (Element)nList.item(0);
			String os = osElement.getAttribute("OPERATINGSYSTEM");
			String osVersion = osElement.getAttribute("VERSION");

			// getOSID returns 0 when no Product row matches both NAME and VERSION, which is the
			// unsupported case handled next.
			int osID = getOSID(os,osVersion);
			if(osID == 0) {
				String remarks ="";
				if(deviceAuditInfoRow != null) {
					deviceAuditInfoRow.set("STATUS","Failed"); //No I18N

					// Windows messages quote name and version separately; other types quote them
					// joined by one space.
					if(type.equals("Windows")){
						remarks = "The operating system \""+os+"\" of version \""+osVersion+"\" is not supported. Hence the system is not added.";//No I18N
					}
					else{
						remarks = "The operating system \""+os+" "+osVersion+"\" is not supported. Hence the system is not added.";//No I18N
					}
					
					deviceAuditInfoRow.set("REMARKS",remarks);//No I18N
					dataObject.addRow(deviceAuditInfoRow);
					return dataObject;
				}
				else {
					if(type.equals("Windows")) { //No I18N
						logger.log(Level.INFO,"The operating system \""+os+"\" of version \""+osVersion+"\" is not supported. Hence the system is not added.");//No I18N
					}
					else {
						logger.log(Level.INFO,"The operating system \""+os+" "+osVersion+"\" is not supported. Hence the system is not added.");//No I18N
					}
					return null;
				}
			}

			String language = osElement.getAttribute("LANGUAGE");
			String langAbbrv = null;

			// A LANGUAGE value of the form description$abbreviation is split, e.g. English$en-US
			// gives language English and abbreviation en-US, which is cut to en; a value with
			// nothing after the $ makes the second nextToken throw.
			if(language.indexOf("$") != -1){ 

				StringTokenizer stt = new StringTokenizer(language, "$"); //No I18N
				language = stt.nextToken();
				langAbbrv = stt.nextToken();

				if(langAbbrv.startsWith("en")){ 
					langAbbrv = "en"; //No I18N
				}
			}

			int langId = 0;

			// With an abbreviation the lookup uses the ABBREVIATION column only; otherwise it uses
			// DESCRIPTION.
			if(langAbbrv != null){
				langId = getOSLangIdFromAbbrv(langAbbrv);
			}
			else{
				langId = getOSLangId(language);
			}

			// A language with no matching row is still accepted when its description is exactly
			// English, and LANGUAGEID is then stored as 0.
			if(langId == 0 && (language == null || !language.equals("English"))){ //No I18N
				logger.log(Level.INFO, "The system language is identified to be "+language+". Currently "+language + " is not supported, hence "+agentName+" will not be added. Contact support@vendor.example for more details.");//No I18N
				if(deviceAuditInfoRow != null) {
					deviceAuditInfoRow.set("STATUS","Failed"); //No I18N
					String remarks = "The system language is identified to be "+language+". Currently "+language + " is not supported, hence "+agentName+" will not be added. Contact support@vendor.example for more details.";//No I18N
					deviceAuditInfoRow.set("REMARKS",remarks);//No I18N
					dataObject.addRow(deviceAuditInfoRow);
					return dataObject;
				}
				return null;
			}

			// A missing service pack is filled in from the OS name before conversion;
			// getDefaultServicePack gives an empty string for OS names it does not list.
			if(osServicePack == null || osServicePack.equals("")){ //No I18N

				osServicePack = getDefaultServicePack(os);
			}

			osServicePack = getConvertedServicePack(osServicePack);

			// Both times must be numeric strings; an absent attribute throws
			// NumberFormatException.
			Long statusUpTime  = new Long(root.getAttribute("STATUSUPDATETIME"));
			Long installTime = new Long(root.getAttribute("INSTALLATIONTIME"));
			
			// 0 means no DeviceInfo row matched by key or by name, so a new device is built; any
			// other value sends the code to the update path.
			int id = getDeviceID(agentName,deviceKey);
			logger.log(Level.INFO, "The Id is "+id);

			if( id == 0 ){

				// DEVICEID is never set here; the protocol, config and credential rows below copy
				// whatever value this row returns for it, linking them to it inside the same
				// DataObject.
				Row newRow = new Row("DeviceInfo");   //No I18N    
				newRow.set("NAME",agentName); //No I18N
				newRow.set("DISPLAYNAME",agentName); //No I18N

				// The default applies only to this row; the type.equals checks further down still
				// see the original attribute, so an empty TYPE adds no DeviceProtocol row.
				if( type != null && !type.equals("") ){ //No I18N
					newRow.set("TYPE",type); //No I18N
				}
				else{
					newRow.set("TYPE","Windows"); //No I18N
				}

				newRow.set("VERSION",agentVersion); //No I18N
				newRow.set("INSTALLATIONTIME",installTime); //No I18N
				newRow.set("IPADDRESS",ipAddress); //No I18N
				newRow.set("SUBNETMASK",subnetmask); //No I18N
				newRow.set("STATUS",status); //No I18N
				newRow.set("STATUSUPDATETIME",statusUpTime); //No I18N
				newRow.set("OSSERVICEPACK",osServicePack); //No I18N
				newRow.set("DEVICEKEY",deviceKey); //No I18N

				newRow.set("OSID",new Integer(osID)); //No I18N  
				newRow.set("LANGUAGEID",new Integer(langId)); //No I18N
				
				if(arch != null && !arch.equals("")) { //No I18N
					newRow.set("ARCHITECTURE",arch); //No I18N
				}
				else {
					newRow.set("ARCHITECTURE","common"); //No I18N
				}
				
				if(mode != null) {
					newRow.set("MODE",mode); //No I18N
				}
				
				// A non-empty PORT must be numeric or the Integer constructor throws.
				if(port != null && !port.equals("")) {
					newRow.set("PORT",new Integer(port)); //No I18N
				}

				dataObject.addRow(newRow);

				// A protocol row is added only for Windows agents that reported a protocol.
				if( deviceProtocol != null && !deviceProtocol.equals("") && mode.equals("Agent") && type.equals("Windows") ){
					Row protoRow = new Row("DeviceProtocol");
					protoRow.set("DEVICEID",newRow.get("DEVICEID"));
					protoRow.set("PROTOCOL",deviceProtocol);
					protoRow.set("PROMPTS","");
					dataObject.addRow(protoRow);
				}

				if(deviceAuditInfoRow != null)
					dataObject.addRow(deviceAuditInfoRow);

				// Config handling depends on the DEVICEID value type: parseAndUpdateDeviceConfig
				// adds rows to this DataObject when it is not an Integer and otherwise writes the
				// DeviceConfig table itself.
				parseAndUpdateDeviceConfig(newRow.get("DEVICEID"), dataObject, doc);

			}
			else{

				logger.log(Level.INFO, "Update of DeviceInfo for "+agentName);
				// Reloads the matched row with the same key-then-name lookup getDeviceID used,
				// replacing the empty DataObject built at the start.
				dataObject = getDeviceInfoDO(agentName,deviceKey);

				Row newRow= dataObject.getFirstRow("DeviceInfo"); //No I18N

				String dbName = (String)newRow.get("NAME"); //No I18N
				String dbDisplayName = (String)newRow.get("DISPLAYNAME"); //No I18N

				// DISPLAYNAME follows NAME only while the two were equal: stored pc1/pc1 with new
				// name pc2 becomes pc2/pc2, while a stored display name Reception stays.
				if( dbName.equals(dbDisplayName) )
					newRow.set("DISPLAYNAME",agentName); //No I18N

				newRow.set("NAME",agentName); //No I18N
				newRow.set("VERSION",agentVersion); //No I18N
				newRow.set("IPADDRESS",ipAddress); //No I18N
				newRow.set("SUBNETMASK",subnetmask); //No I18N
				newRow.set("STATUS",status); //No I18N
				newRow.set("STATUSUPDATETIME",statusUpTime); //No I18N
				newRow.set("OSSERVICEPACK",osServicePack); //No I18N

				newRow.set("OSID",new Integer(osID)); //No I18N  
				newRow.set("LANGUAGEID",new Integer(langId)); //No I18N
				
				if(arch != null && !arch.equals("")) { //No I18N
					newRow.set("ARCHITECTURE",arch); //No I18N
				}
				else {
					newRow.set("ARCHITECTURE","common"); //No I18N
				}
				
				if(mode != null) {
					newRow.set("MODE",mode); //No I18N
				}
				
				if(port != null && !port.equals("")) {
					newRow.set("PORT",new Integer(port)); //No I18N
				}

				// Unlike the insert path, an empty DEVICEKEY leaves the stored key unchanged.
				if( deviceKey != null && !deviceKey.equals("") ){ //No I18N

					newRow.set("DEVICEKEY",deviceKey); //No I18N
				}

				dataObject.updateRow(newRow);

				// For Windows, the stored DeviceProtocol row is inserted through this DataObject
				// if absent, updated in place if a protocol was reported, or deleted if none was
				// reported.
				if(type.equals("Windows")) { //No I18N

					Persistence perAPI = PMUtil.getPersistenceAPI();
					Row protoRow = new Row("DeviceProtocol");
					protoRow.set("DEVICEID",newRow.get("DEVICEID")); //No I18N
					// The lookup is keyed only by the DEVICEID set on protoRow.
					DataObject protoDO = perAPI.get("DeviceProtocol",protoRow); //No I18N

					logger.log(Level.INFO, "The Proto DO : "+protoDO); //No I18N
					logger.log(Level.INFO, "The device protocol : "+deviceProtocol);

					if( protoDO.isEmpty() ){

						if(deviceProtocol != null && !deviceProtocol.equals("")){ //No I18N

							protoRow.set("PROTOCOL",deviceProtocol); //No I18N
							protoRow.set("PROMPTS",""); //No I18N
							dataObject.addRow(protoRow);
						}
					}
					else{
						protoRow = protoDO.getFirstRow("DeviceProtocol"); //No I18N

						String protocol = (String)protoRow.get("PROTOCOL"); //No I18N

						if(deviceProtocol != null && !deviceProtocol.equals("")){ //No I18N

							protoRow.set("PROTOCOL",deviceProtocol); //No I18N
							protoRow.set("PROMPTS",""); //No I18N
							protoDO.updateRow(protoRow);
							perAPI.update(protoDO);
						}
						else{
							perAPI.delete(protoRow);
						}
					}
				}

				if(deviceAuditInfoRow != null) {
					// Replaces any remarks from the document; STATUS stays as reported.
					deviceAuditInfoRow.set("REMARKS","The device is already available. It is successfully updated.");  //No I18N
					dataObject.addRow(deviceAuditInfoRow);
				}
				
				parseAndUpdateDeviceConfig(newRow.get("DEVICEID"), dataObject, doc);
			}
			// Runs for both paths and takes DEVICEID from the DeviceInfo row now in dataObject;
			// any error there is logged and gives null.
			Row deviceCredRow = addDeviceCredentialRowForDemo(dataObject, root);
			if(deviceCredRow != null)
				dataObject.addRow(deviceCredRow);
		}
		else{
			if(deviceAuditInfoRow != null) {
				dataObject.addRow(deviceAuditInfoRow);
				
				if(isAddAnywayEnabled){
					// constructADSystemInfo acts only when the audit STATUS is Failed and
					// otherwise returns the DataObject unchanged.
					dataObject = constructADSystemInfo(dataObject);
				}
			}
		}

		// An empty result becomes null, for example a root without attributes and without a
		// DeviceAuditInfo element.
		if(dataObject.isEmpty())
			return null; 

		return dataObject;
	}

	/**
	 * Works on a deep clone so the caller's document keeps its credentials; only PASSWORD and
	 * LOGIN_PASSWORD are removed, usernames remain, and the bytes are decoded with the platform
	 * default charset.
	 */
	private String getLoggableDocument(Document doc) throws Exception {
		Document copy = (Document)doc.cloneNode(true);
		NodeList creds = copy.getElementsByTagName("DeviceCredential"); //No I18N
		for(int i = 0; i < creds.getLength(); i++){
			Element cred = (Element)creds.item(i);
			cred.removeAttribute("PASSWORD"); //No I18N
			cred.removeAttribute("LOGIN_PASSWORD"); //No I18N
		}
		return new String(PMUtil.getDocumentAsBytes(copy));
	}

	/**
	 * Each attribute of the first DeviceConfig element becomes one PROPNAME/PROPVALUE pair for the
	 * device.
	 */
	private void parseAndUpdateDeviceConfig(Object deviceId, DataObject dobj, Document doc){
		NodeList nList = doc.getElementsByTagName("DeviceConfig"); //No I18N

		if(nList.getLength() > 0){
			try{
				Element element = (Element)nList.item(0);
				NamedNodeMap map = element.getAttributes();
				int length = map.getLength();
				Criteria crt = null;
				Persistence perAPI = PMUtil.getPersistenceAPI();
				DataObject tempDobj = null;
				boolean isDeviceIdAvailable = false;
				
				// An Integer DEVICEID is treated as a stored device, so its existing config rows
				// are loaded and merged in tempDobj, which this method writes; any other value
				// type leads to fresh rows in dobj for the caller to add.
				if(deviceId.getClass().getName().indexOf("Integer") != -1){ //No I18N
					isDeviceIdAvailable = true;
					crt = new Criteria(new Column("DeviceConfig","DEVICEID"), deviceId, 0); //No I18N
					tempDobj = perAPI.get("DeviceConfig", crt); //No I18N
				}

				for(int i=0; i<length; i++){
					Node node = map.item(i);
					String propName = node.getNodeName();
					String propValue = node.getNodeValue();
					
					if(isDeviceIdAvailable){
						crt = new Criteria(new Column("DeviceConfig","PROPNAME"), propName, 0); //No I18N
						Row row = tempDobj.getRow("DeviceConfig", crt); //No I18N

						if(row != null){
							String dbPropValue = (String)row.get("PROPVALUE"); //No I18N
							// Only changed values are updated; a stored null PROPVALUE is left as
							// it is.
							if(dbPropValue != null && !dbPropValue.equals(propValue)){
								row.set("PROPVALUE", propValue); //No I18N
								tempDobj.updateRow(row);
							}
						}
						else{
							row = new Row("DeviceConfig"); //No I18N
							row.set("DEVICEID", deviceId); //No I18N
							row.set("PROPNAME", propName); //No I18N
							row.set("PROPVALUE", propValue); //No I18N
							tempDobj.addRow(row);
						}
					}
					else{
						Row row = new Row("DeviceConfig"); //No I18N
						row.set("DEVICEID", deviceId);
						row.set("PROPNAME", propName);
						row.set("PROPVALUE", propValue);						
						dobj.addRow(row);
					}
				}

				if(tempDobj != null && !tempDobj.isEmpty()){
					perAPI.update(tempDobj);
				}
			}
			catch(DataAccessException dae){
				// A database error is logged and processing of the device continues without its
				// config.
				logger.log(Level.INFO, "Error : ", dae);
			}
		}
	}

	/**
	 * For a failed audit, builds a placeholder Windows DeviceInfo row named after DEVICENAME
	 * unless a device with that name already exists; either way a suffix is added to the remarks.
	 */
	private DataObject constructADSystemInfo(DataObject dobj){

		try{
			Row deviceAuditInfoRow = dobj.getFirstRow("DeviceAuditInfo"); //No I18N
			String status = (String)deviceAuditInfoRow.get("STATUS"); //No I18N

			if(!status.equals("Failed")){ //No I18N
				return dobj;
			}

			String name = (String)deviceAuditInfoRow.get("DEVICENAME"); //No I18N
			// The name doubles as the stored address if it cannot be resolved below.
			String ipAddress = name;
			String remarks = (String)deviceAuditInfoRow.get("REMARKS"); //No I18N

			// Passing a null key makes getDeviceInfoDO search by NAME only.
			int deviceId = getDeviceID(name, null);

			if(deviceId == 0){

				remarks = remarks+" ... Adding system from Active Directory anyway...";//No I18N
				deviceAuditInfoRow.set("REMARKS", remarks); //No I18N
				dobj.updateRow(deviceAuditInfoRow);

				try{
					ipAddress = java.net.InetAddress.getByName(name).getHostAddress();
				}
				catch(UnknownHostException e){
					logger.log(Level.INFO, "Exception ", e);
				}

				Row deviceInfoRow = new Row("DeviceInfo"); //No I18N    
				deviceInfoRow.set("NAME",name); //No I18N
				deviceInfoRow.set("DISPLAYNAME",name); //No I18N

				deviceInfoRow.set("TYPE", "Windows"); //No I18N
				// The failed audit carries no system details, so fixed placeholder values are
				// stored, including OSID 0 and LANGUAGEID 1.
				deviceInfoRow.set("VERSION","4202"); //No I18N
				deviceInfoRow.set("ARCHITECTURE","i686"); //No I18N
				deviceInfoRow.set("INSTALLATIONTIME",new Long(0L)); //No I18N
				deviceInfoRow.set("IPADDRESS",ipAddress); //No I18N
				deviceInfoRow.set("SUBNETMASK","255.255.255.0"); //No I18N
				deviceInfoRow.set("STATUS","Running"); //No I18N

				deviceInfoRow.set("OSID",new Integer(0)); //No I18N  
				deviceInfoRow.set("OSSERVICEPACK", ""); //No I18N  
				deviceInfoRow.set("LANGUAGEID",new Integer(1)); //No I18N
				deviceInfoRow.set("MODE", "Remote"); //No I18N

				dobj.addRow(deviceInfoRow);

				return dobj;
			}

			remarks = remarks+" ... System already added from Active Directory..."; //No I18N

			deviceAuditInfoRow.set("REMARKS", remarks); //No I18N
			dobj.updateRow(deviceAuditInfoRow);
		}
		catch(DataAccessException dae){
			logger.log(Level.INFO, "Exception : ", dae);
		}

		return dobj;
	}


	/**
	 * This method is used for updating the database with the DataObject
	 */
	public DataObject addTODB(DataObject dataObject) throws DataAccessException{
		// Null input passes through, so a null converter result can be handed here directly.
		if(dataObject == null)
			return null;
		// Returns the DataObject that DataAccess.add gives back, not the argument.
		DataObject nDO = DataAccess.add(dataObject);
		return nDO;
	}

	/**
	 * Maps an OS name to a base Gold service-pack label by prefix, e.g. Windows XP Professional
	 * gives Windows XP Gold; unlisted names give an empty string.
	 */
	public String getDefaultServicePack(String osName){
		if(osName.startsWith("Windows 2000")){ //No I18N 
			return "Windows 2000 Gold"; //No I18N 
		}
		else if(osName.startsWith("Windows NT")){ //No I18N
			return "Windows NT4 Gold"; //No I18N  
		}
		else if(osName.startsWith("Windows XP")){ //No I18N
			return "Windows XP Gold"; //No I18N
		}
		else if(osName.startsWith("Windows Server 2003")){ //No I18N 
			return "Windows Server 2003 Gold"; //No I18N 
		}
		else if(osName.startsWith("Windows Vista")){ //No I18N
			return "Windows Vista Gold"; //No I18N
		}
		return "";
	}

	/**
	 * Rewrites labels by prefix: Windows XP Service Pack 1a becomes Windows XP Service Pack 1, and
	 * any label starting with Windows NT4 Service Pack 6, including the 6a form itself, becomes
	 * Windows NT4 Service Pack 6a; anything else is returned unchanged.
	 */
	public String getConvertedServicePack(String spName){
		if(spName.startsWith("Windows XP Service Pack 1a")){ //No I18N
			return "Windows XP Service Pack 1"; //No I18N
		}
		else if(spName.startsWith("Windows NT4 Service Pack 6")){ //No I18N
			return "Windows NT4 Service Pack 6a";//No I18N
		}
		return spName;
	}

	/**
	 * Looks up DeviceInfo by DEVICEKEY first and falls back to NAME when no row has that key; an
	 * empty key, or either of the two listed key values, goes straight to the name lookup. Returns
	 * null on a database error.
	 */
	private DataObject getDeviceInfoDO(String agentName, String deviceKey){

		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = null;

			DataObject agentDO = null;

			if(deviceKey != null && !deviceKey.equals("") && !deviceKey.equals("1243") && !deviceKey.equals("1234")){ //No I18N

				crt = new Criteria(new Column("DeviceInfo","DEVICEKEY"), deviceKey, 0); //No I18N
				agentDO = perAPI.get("DeviceInfo", crt); //No I18N

				if(agentDO.isEmpty()){ //No I18N

					crt = new Criteria(new Column("DeviceInfo","NAME"), agentName, 0); //No I18N
					agentDO = perAPI.get("DeviceInfo", crt); //No I18N
				}
			}
			else{

				crt = new Criteria(new Column("DeviceInfo","NAME"), agentName, 0); //No I18N
				agentDO = perAPI.get("DeviceInfo", crt); //No I18N
			}

			return agentDO;
		}
		catch(DataAccessException daex){
			logger.log(Level.INFO, "Exception ", daex);
			return null;
		}
	}

	/**
	 * Returns the first matched DEVICEID or 0; the lock is held only on this parser instance.
	 */
	private synchronized int getDeviceID(String agentName, String deviceKey) {
		try {
			DataObject agentDO = getDeviceInfoDO(agentName, deviceKey);
			if(agentDO.isEmpty()) {
				return 0;
			}
			Row row = agentDO.getFirstRow("DeviceInfo");//No I18N
			Integer id = (Integer)row.get("DEVICEID");//No I18N
			return id;
		}
		catch(DataAccessException daex) {
			logger.log(Level.INFO, "Unable to get agent ID, so returning 0. ", daex);//No I18N
			return 0;
		}
	}

	/**
	 * Needs a match on both NAME and VERSION in Product; the first matching row's PRODUCTID is
	 * used, and 0 means none.
	 */
	private int getOSID (String osName,String version) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Product"));
		Column col = new Column("Product","*");
		selectQuery.addSelectColumn(col);
		Column critcol1 = new Column("Product","NAME");
		Criteria cri1 = new Criteria(critcol1,osName,0);
		Column critcol2 = new Column("Product","VERSION");
		Criteria cri2 = new Criteria(critcol2,version,0);
		cri1= cri1.and(cri2);
		selectQuery.setCriteria(cri1);

		DataObject prodDO = DataAccess.get(selectQuery);
		if(prodDO.isEmpty())
			return 0;
		Row prodRow = prodDO.getFirstRow("Product");
		if(prodRow == null)
			return 0;
		int osid = ((Integer)prodRow.get("PRODUCTID")).intValue();
		return osid;
	}

	/**
	 * Matches DESCRIPTION, e.g. English, and returns the first LANGUAGEID found, or 0 when none
	 * matches.
	 */
	private int getOSLangId (String language) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("OSLanguage"));
		Column col = new Column("OSLanguage","*");
		selectQuery.addSelectColumn(col);
		Column critcol = new Column("OSLanguage","DESCRIPTION");
		Criteria cri = new Criteria(critcol,language,0);
		selectQuery.setCriteria(cri);

		DataObject osDO = DataAccess.get(selectQuery);
		if(osDO.isEmpty())
			return 0;
		Row osLangRow = osDO.getFirstRow("OSLanguage");
		if(osLangRow == null)
			return 0;
		int osLanId = ((Integer)osLangRow.get("LANGUAGEID")).intValue();
		return osLanId;
	}

	/**
	 * Matches ABBREVIATION, e.g. en after the trimming in the caller, and returns the first
	 * LANGUAGEID found, or 0.
	 */
	private int getOSLangIdFromAbbrv(String langAbbrv) throws DataAccessException{

		SelectQuery selectQuery = new SelectQueryImpl(new Table("OSLanguage"));
		Column col = new Column("OSLanguage","*");
		selectQuery.addSelectColumn(col);
		Column critcol = new Column("OSLanguage","ABBREVIATION");
		Criteria cri = new Criteria(critcol,langAbbrv,0);
		selectQuery.setCriteria(cri);

		DataObject osDO = DataAccess.get(selectQuery);
		if(osDO.isEmpty())
			return 0;
		Row osLangRow = osDO.getFirstRow("OSLanguage");
		if(osLangRow == null)
			return 0;
		int osLanId = ((Integer)osLangRow.get("LANGUAGEID")).intValue();
		return osLanId;
	}

	/**
	 * Only the first DeviceAuditInfo element is used and its TASKID must be numeric; with no such
	 * element the result is null.
	 */
	private Row processDeviceAuditInfoEle(Element root){
		Element osElement;
		NodeList nList = root.getElementsByTagName("DeviceAuditInfo");
		if(nList.getLength() > 0){
			osElement = (Element)nList.item(0);
			String taskId = osElement.getAttribute("TASKID");
			String deviceName = osElement.getAttribute("DEVICENAME");
			String status = osElement.getAttribute("STATUS");
			String remarks = osElement.getAttribute("REMARKS");
			Row row = new Row("DeviceAuditInfo");
			row.set("TASKID",new Long(taskId));
			row.set("DEVICENAME",deviceName);
			row.set("STATUS",status);
			row.set("REMARKS",remarks);
			return row;
		}
		return null;
	}
	
	/**
	 * Copies the four attributes of the first DeviceCredential element, and missing ones become
	 * empty strings; exceptions, such as a DataObject with no DeviceInfo row, are logged and give
	 * null.
	 */
	private Row addDeviceCredentialRowForDemo(DataObject dataObject, Element root) {
		try {
			Element osElement;
			NodeList nList = root.getElementsByTagName("DeviceCredential");
			if(nList.getLength() <= 0) {
				return null;
			}
			Row diRow = dataObject.getFirstRow("DeviceInfo");
			Object deviceId = diRow.get("DEVICEID");
			osElement = (Element)nList.item(0);
			Row row = new Row("DeviceCredential");
			row.set("DEVICEID", deviceId);
			row.set("USERNAME", osElement.getAttribute("USERNAME"));
			row.set("PASSWORD", osElement.getAttribute("PASSWORD"));
			row.set("LOGIN_USERNAME", osElement.getAttribute("LOGIN_USERNAME"));
			row.set("LOGIN_PASSWORD", osElement.getAttribute("LOGIN_PASSWORD"));
			return row;
		}
		catch(Exception ex) {
			logger.log(Level.INFO, "Exception : "+ex);
		}
		return null;
	}
}
