/*
 * Copies patch files listed in the database from a source directory into a store directory, and
 * records each copy in the database. main first reads the connection settings through
 * MySQLDSParser, then queries PMPatchLocation for patch ids from 100000 up to but not including
 * 200000. For each row whose file exists in the source directory, it calls copyFile and then
 * updateDB on the same open connection. If at least one file was found, enableRedHatDeployment
 * writes a flag file after the connection is closed.
 */
package com.adventnet.sd.pm.installutil;

import com.adventnet.sd.pm.server.util.MySQLDSParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class PatchFileCopier{


	/**
	 * Copies patch files from the user's directory to the PatchQuest
	 * store directory and records them in the database. Also it will enable the Red Hat deployment mode,
	 * if Red Hat patches are available in user's directory.
	 * @param args <p>
	 *        args[0] : Gives the location of the directory where Redhat patches are kept by the user.
	 *        args[1] : [Optional] Specify destination path. Default will be ../store
	 *        
	 */
	public static void main( String args[] ){
		if (args.length == 0){
			System.out.println("Usage : ");
			System.out.println("1. Give first parameter as the source directory where patches are downloaded.");
			System.out.println("2. [Optional] Destination directory. Default will be store directory in <PatchQuest Installation Dir>");
			System.exit(1);
		}
		String patchSrcDir = args[0];
		String patchDestDir = ".."+File.separator+"store";
		if(args.length > 1){
			patchDestDir = args[1];
		}
		File destDir = new File(patchDestDir);
		if(destDir.exists()){
			destDir.mkdirs();
		}

		boolean isRedHatEnabled = false;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		try{
			// parseFile has to run before the getters so that they return the parsed host, port
			// and database name.
			MySQLDSParser.parseFile();
			String mysqlDBName = MySQLDSParser.getMySQLDBName();
			int mysqlPort = MySQLDSParser.getMySQLPort();
			MySQLDSParser.getMySQLUser();
			MySQLDSParser.getMySQLPassword();
			String mysqlServer = MySQLDSParser.getMySQLHost();				

			Class.forName( "org.gjt.mm.mysql.Driver" );
			String url = "jdbc:mysql://" + mysqlServer + ":" + mysqlPort + "/"+ mysqlDBName ;
			con = DriverManager.getConnection(url, "root","");
			st  = con.createStatement();
			rs = st.executeQuery("SELECT patchid, patchname, path from PMPatchLocation where patchid >= 100000 and patchid < 200000");

			while(rs.next()){
				String patchId      = rs.getString(1);
				String patchName    = rs.getString(2);
				String srcFileStr = patchSrcDir + File.separator + patchName;
				File srcFile = new File(srcFileStr);

				if(srcFile.exists()){
					System.out.print("PatchId : "+patchId+" ::: PatchName : "+patchName+" available.   - ");
					// Each stored file is prefixed with its patch id so that names stay unique.
					// For example, id 100123 and name "p1" give "100123-p1" in the destination
					// directory.
					String strFileName = patchId +"-" + patchName;
					String destFileStr = patchDestDir + File.separator + strFileName;
					File destFile = new File(destFileStr);
					PatchFileCopier.copyFile( srcFile,  destFile);
					PatchFileCopier.updateDB( con, patchId,strFileName , destFile.getCanonicalPath() );
					isRedHatEnabled = true;
				}
			}

		}catch(SQLException sqe){
			System.out.println(sqe.getMessage());
			System.out.println("Please try again after ensuring that PatchQuest server is running.");
			System.exit(1);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				rs.close();
				st.close();
				con.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}	
		if(isRedHatEnabled)
            enableRedHatDeployment();
	}


	/**
	 * The method returns quietly when the source is not a regular file. The whole file is read
	 * into one in-memory array before it is written. Errors are printed rather than rethrown, so
	 * main goes on to call updateDB even when the copy failed.
	 */
	private static void copyFile(File sourceFile, File destinationFile)   {

		if (! sourceFile.isFile()){
			return;
		}
		File parent = destinationFile.getParentFile();
		if (  ! parent.isDirectory() ){
			parent.mkdirs();
		}
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(sourceFile);

			byte[] read = new byte[(int) sourceFile.length()];
			fis.read(read);
			PatchFileCopier.writeByteToFile( read , destinationFile.toString() );

		}catch(Exception e){
			System.err.println(e.getMessage());
			e.printStackTrace();

		}finally{
			try{
				fis.close();

			}catch (Exception  e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates or truncates the file at filePath and writes all the bytes. I/O errors are only
	 * printed.
	 */
	private static void writeByteToFile( byte [] source, String filePath) {		        

		FileOutputStream fout = null;        
		try  {
			fout = new FileOutputStream(filePath);
			fout.write(source);
			fout.flush();        
		}catch(IOException ioe) {
			System.err.println("Exception while writting to "+ filePath + " \n" + ioe.getMessage());
			ioe.printStackTrace();
		}finally{
			try{
				fout.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes isDeploymentEnabled=true into a properties file named ".redhat" in the working
	 * directory. The second argument to store only becomes a comment line at the top of that file.
	 */
	private static void enableRedHatDeployment(){
		try {
			File f = new File(".redhat");
			Properties props = new Properties();
			props.put("isDeploymentEnabled","true");
			props.store(new FileOutputStream(f),"UTF-8");
		} catch (Exception e) {			
			System.err.println(e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Inserts a PatchStoreLocation row when none exists for the id. The values are positional, so
	 * they rely on the table's column order. An existing row only gets a new storepath and status,
	 * and its web path is left unchanged. Failures are printed and skipped, so one bad row does
	 * not stop the loop in main.
	 */
	private static void updateDB(Connection con,String patchId,String strFileName,String destFile){

		PreparedStatement st       = null;
		PreparedStatement changeSt = null;
		ResultSet rs1       = null;
		try{
			st = con.prepareStatement("SELECT * from PatchStoreLocation where patchid=?");
			st.setString(1, patchId);
			rs1 = st.executeQuery();		

			if( ! rs1.next()){
				// For the file name "100123-p1", this gives the web path "/store?f=100123-p1$1".
				String webPath     = "/store?f="+strFileName+"$1";
				changeSt = con.prepareStatement("INSERT INTO PatchStoreLocation VALUES(?,1,?,?,'AVAILABLE')");
				changeSt.setString(1, patchId);
				changeSt.setString(2, webPath);
				changeSt.setString(3, destFile);
				System.out.println("Inserted ...");
				changeSt.execute();
			}else{
				changeSt = con.prepareStatement("UPDATE PatchStoreLocation SET storepath=?,status='AVAILABLE'  WHERE patchid=?");
				changeSt.setString(1, destFile);
				changeSt.setString(2, patchId);
				changeSt.execute();
				System.out.println("Updated...");
			}						

		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if (changeSt != null) {
					changeSt.close();
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			try{
				rs1.close();
				st.close();								

			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
