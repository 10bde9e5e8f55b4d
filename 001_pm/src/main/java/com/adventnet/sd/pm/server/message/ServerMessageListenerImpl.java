/*
 * Collects status messages for one task and streams them to a browser response as inline script
 * calls. MessageBoard.processMessage passes each message to receiveMessage, which appends its
 * properties to a shared Vector. start blocks the calling thread and drains that Vector every 200
 * ms, writing each entry through printMessage. It returns only after stop has been called, which
 * MessageBoard.removeListener does, and the queue is empty, so messages queued before stop are
 * still written.
 */
package com.adventnet.sd.pm.server.message;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of ServerMessageListener that does job of processing messages and display it to the
 * client. The interface is to be implemented by the tasks which need to receive run time messages
 * from the server
 */
public class ServerMessageListenerImpl  implements ServerMessageListener{

    private static Logger logger = Logger.getLogger(ServerMessageListenerImpl.class.getName());

    /**
     * Set by stop; start keeps polling until this is true and no messages remain.
     */
    private boolean isCompleted = false;
    private Vector messageVector = null;
    private long taskId;

    public ServerMessageListenerImpl(long taskId) {
        this.taskId = taskId;
        messageVector = new Vector();
    }

    public void receiveMessage(ServerMessage serverMessage) {
        Properties msgProp = serverMessage.msgProp;
        logger.log(Level.INFO, "The received message for TaskId : " + serverMessage.taskId + " : The Msg Prop : " + msgProp );
        messageVector.add(msgProp);
    }

    public void start(PrintWriter out) {
        while (!isCompleted || messageVector.size() > 0) {
            try {
                // The size is read once so that only the entries printed in this pass are removed,
                // while entries added meanwhile wait for the next pass. For example, with three
                // queued and a fourth arriving during printing, subList(0, 3) clears the first
                // three and the fourth prints next time.
                int size = messageVector.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Properties prop = (Properties) messageVector.get(i);
                        logger.log(Level.INFO,"The printing message for Prop : " + prop );
                        printMessage(prop, out);
                    }
                    messageVector.subList(0, size).clear();
                }
                Thread.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
                out.write("<script>document.writeln(\"Error : " + escapeJs(ex.getMessage())
                        + "\");document.close();</script>\n");
                out.flush();
            }
        }
    }

    public void stop() {
        isCompleted = true;
    }

    private void printMessage(Properties prop, PrintWriter out) {
        // "UpdateDB" messages drive the parent window's scan status or progress message. Any other
        // message writes only the fields it carries, each checked on its own, so a message with
        // just Success and Failed updates those two elements.
        String taskType = prop.getProperty("taskType");
        if (taskType != null && taskType.equals("UpdateDB")) {
            if (prop.getProperty("callBackFN") != null) {
                out.write("<script language=\"javascript\">window.parent.showScanStatus();</script>");
            } else {
                String pBarStatus = prop.getProperty("pBarStatus");
                String type = prop.getProperty("type");
                String message = prop.getProperty("message");
                out.write("<script language=\"javascript\">window.parent.updateMessage(\"" + escapeJs(pBarStatus) + "\",\"" + escapeJs(type) + "\",\"" + escapeJs(message) + "\");</script>");
            }
        } else {
            if (prop.getProperty("Total") != null) {
                out.write("<script> setElementContent('Total' , '" + escapeJs(prop.getProperty("Total")) + "'); </script>");
            }
            if (prop.getProperty("RequestSent") != null) {
                out.write("<script> setElementContent('RequestSent' , '" + escapeJs(prop.getProperty("RequestSent")) + "'); </script>");
            }
            if (prop.getProperty("ResponseReceived") != null) {
                out.write("<script> setElementContent('ResponseReceived' , '" + escapeJs(prop.getProperty("ResponseReceived")) + "'); </script>");
            }
            if (prop.getProperty("Success") != null) {
                out.write("<script> setElementContent('Success' , '" + escapeJs(prop.getProperty("Success")) + "'); </script>");
            }
            if (prop.getProperty("Failed") != null) {
                out.write("<script> setElementContent('Failed' , '" + escapeJs(prop.getProperty("Failed")) + "'); </script>");
            }
            if (prop.getProperty("Message") != null) {
                out.write("<script> setCommentaryMessage('" + escapeJs(prop.getProperty("Message")) + "'); </script>");
            }
        }
        // One flush per message pushes its script to the client at once.
        out.flush();
    }

    public static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
