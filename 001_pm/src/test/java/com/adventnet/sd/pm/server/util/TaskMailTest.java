package com.adventnet.sd.pm.server.util;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * A task whose PMTaskDetails row carries an e-mail address is mailed, with its audit report, when the code that
 * completes tasks marks it COMPLETED; the mail goes to the SMTP server and port of the SmtpConfiguration row.
 */
public class TaskMailTest
{
    @Test
    public void completedTaskIsMailedToItsAddress() throws Exception
    {
        final ServerSocket smtp = new ServerSocket(0);
        final StringBuffer mail = new StringBuffer();
        Thread sink = new Thread() {  // a one-message SMTP server
            public void run() {
                try {
                    Socket s = smtp.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                    out.write("220 test\r\n");
                    out.flush();
                    boolean data = false;
                    for (String l = in.readLine(); l != null && !l.equals("."); l = in.readLine()) {
                        if (data) {
                            mail.append(l).append('\n');
                            continue;
                        }
                        data = l.startsWith("DATA");
                        out.write(data ? "354 go on\r\n" : "250 OK\r\n");
                        out.flush();
                    }
                    mail.append("<end>");
                    out.write("250 OK\r\n");
                    out.flush();
                    s.close();
                } catch (Exception e) {
                    // the test fails on the missing mail
                }
            }
        };
        sink.start();
        final byte[] logo = Files.readAllBytes(new File(PMUtil.getServerRoot(), "webapps/pqclient/images/logo.gif").toPath());
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);  // serves the logo of mail and report
        web.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, logo.length);
                ex.getResponseBody().write(logo);
                ex.close();
            }
        });
        web.start();
        String webPort = System.getProperty("port.check");
        System.setProperty("port.check", String.valueOf(web.getAddress().getPort()));
        System.setProperty("jasper.reports.compile.class.path", System.getProperty("java.class.path"));
        try {
            Connection c = RelationalAPI.getInstance().getConnection();
            Statement st = c.createStatement();
            st.executeUpdate("DELETE FROM SmtpConfiguration");
            st.executeUpdate("INSERT INTO SmtpConfiguration (SERVERNAME, PORT) VALUES ('127.0.0.1', " + smtp.getLocalPort() + ")");
            st.executeUpdate("INSERT INTO DeviceInfo (NAME, DISPLAYNAME) VALUES ('mailhost1', 'mailhost1')", Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = st.getGeneratedKeys();
            rs.next();
            long deviceId = rs.getLong(1);
            st.executeUpdate("INSERT INTO PMTaskDetails (TYPE, STATUS, EMAIL, CREATIONTIME) VALUES (9, 'RUNNING', 'ops@example.com', "
                    + System.currentTimeMillis() + ")", Statement.RETURN_GENERATED_KEYS);
            rs = st.getGeneratedKeys();
            rs.next();
            Long taskId = new Long(rs.getLong(1));
            st.executeUpdate("INSERT INTO DeviceToScanInfo (TASKID, DEVICEID, SCANSTATUS) VALUES (" + taskId + ", " + deviceId + ", 'Failed')");
            c.close();

            Properties done = new Properties();
            done.setProperty("STATUS", "COMPLETED");
            done.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
            done.setProperty("REMARKS", "There are failures in scanning.");
            PMUtil.updatePMTaskDetails(taskId, done);

            for (int i = 0; i < 600 && mail.indexOf("<end>") < 0; i++) {
                Thread.sleep(100);
            }
            String text = mail.toString();
            assertTrue(text, text.indexOf("Subject: Details for Task Id " + taskId) >= 0);
            assertTrue(text, text.indexOf("<td>Scan</td>") >= 0 && text.indexOf("<td>COMPLETED</td>") >= 0);
            assertTrue(text, text.indexOf("mailhost1 (Failed)") >= 0);
            assertTrue(text, text.indexOf("filename=PQReport.pdf") >= 0);
        } finally {
            System.setProperty("port.check", webPort);
            web.stop(0);
            smtp.close();
        }
    }
}
