package com.adventnet.sd.pm.server.message;

import java.util.Properties;

/**
 * This is the message class through which the PMServer used for sending messages to PM.
 */
public class ServerMessage {

    /**
     * MessageBoard uses this id to pick the listener; msgProp is handed to it unchanged.
     */
    public long taskId;
    public Properties msgProp;

    public ServerMessage(long taskId, Properties msgProp) {
        this.taskId = taskId;
        this.msgProp = msgProp;
    }

}
