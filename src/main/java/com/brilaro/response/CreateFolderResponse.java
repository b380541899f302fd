package com.brilaro.response;

/**
 * Gson model of the addFolderName / editFolderName reply.
 */
public class CreateFolderResponse {
    private String statusCode;
    private String message;
    private int folderId;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public int getFolderId() { return folderId; }
}
