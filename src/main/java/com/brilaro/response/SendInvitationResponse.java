/*
 * Holds the sent-invitations reply. Each entry carries only a full name, so this reply gives the
 * client no ids.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the sendInvitations reply (invitations sent, pending).
 */
public class SendInvitationResponse {
    private String statusCode;
    private String message;
    private ArrayList<SendInvitaionList> sendInvitaionList;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<SendInvitaionList> getSendInvitaionList() { return sendInvitaionList; }

    public static class SendInvitaionList {
        /**
         * Null when an entry lacks the key.
         */
        private String fullName;

        public String getFullName() { return fullName; }
    }
}
