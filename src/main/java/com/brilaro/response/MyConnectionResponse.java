/*
 * Holds the connections reply: a status and a message, plus one ConnectionList entry per
 * connection with its ids, name and photo URL.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the myConnections reply.
 */
public class MyConnectionResponse {
    private String statusCode;
    private String message;
    private ArrayList<ConnectionList> connectionList;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<ConnectionList> getConnectionList() { return connectionList; }

    public static class ConnectionList {
        /**
         * Gson matches this field name to the JSON key exactly, so it must be kept character for
         * character.
         */
        private int memoryConnecationId;
        private int fromUserId;
        private int toUserId;
        private String fullName;
        /**
         * Null when the entry has no such key.
         */
        private String userImage;

        public int getMemoryConnecationId() { return memoryConnecationId; }
        public int getFromUserId() { return fromUserId; }
        public int getToUserId() { return toUserId; }
        public String getFullName() { return fullName; }
        public String getUserImage() { return userImage; }
    }
}
