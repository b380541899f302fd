/*
 * Holds the received-invitations reply: a status, a message and one entry per invitation, with
 * from and to user ids and a full name.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the myInvitations reply (invitations received).
 */
public class MyInvitationsResponse {
    private String statusCode;
    private String message;
    private ArrayList<InvitationList> invitationList;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<InvitationList> getInvitationList() { return invitationList; }

    public static class InvitationList {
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
