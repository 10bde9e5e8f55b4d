package com.adventnet.sd.pm.server.message;

import java.util.HashMap;

/**
 * The message board is responsible for receiving server messages and dispatch it to the corresponding message handlers
 * for processing it. The message listeners gets registered with this board.
 */
public class MessageBoard {

    private HashMap serMsgListenerMap = new HashMap();
    private static MessageBoard messageBoard;

    public static MessageBoard getInstance() {
        if (messageBoard == null) {
            messageBoard = new MessageBoard();
        }
        return messageBoard;
    }

    private MessageBoard() {

    }

    /**
     * One listener per task id; registering the same id again replaces the earlier listener
     * without calling its stop().
     */
    public void registerListener(long taskId, ServerMessageListener listener) {
        serMsgListenerMap.put(new Long(taskId), listener);
    }

    public void removeListener(long taskId) {
        ServerMessageListener listener = (ServerMessageListener) serMsgListenerMap.get(new Long(taskId));
        if(listener != null) {
        	// The entry is removed before stop() is called, so no further messages reach this
        	// listener once it starts finishing.
        	serMsgListenerMap.remove(new Long(taskId));
        	listener.stop();
        }
    }

    public void processMessage(ServerMessage serverMessage) {
        ServerMessageListener listener = (ServerMessageListener)serMsgListenerMap.get(new Long(serverMessage.taskId));
        // Messages for a task with no registered listener are dropped.
        if(listener != null) {
            listener.receiveMessage(serverMessage);
        }
    }
}
