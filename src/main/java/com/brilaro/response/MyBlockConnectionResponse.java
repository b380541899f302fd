/*
 * Holds the blocked-connections reply: a status, a message and a list of blocked users, each with
 * both user ids and a display name.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the myBlockedConnections reply.
 */
public class MyBlockConnectionResponse {
    private String statusCode;
    private String message;
    private ArrayList<BlockUSer> blockUSer;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<BlockUSer> getBlockUSer() { return blockUSer; }

    public static class BlockUSer {
        /**
         * Ints, so an absent id parses as 0.
         */
        private int fromUserId;
        private int toUserId;
        private String fullName;

        public int getFromUserId() { return fromUserId; }
        public int getToUserId() { return toUserId; }
        public String getFullName() { return fullName; }
    }
}
