/*
 * Holds the register reply: status, message, user id and auth token, which are 0 and null when
 * absent.
 */
package com.brilaro.response;

/**
 * Gson model of the register reply.
 */
public class RegisterResponse {
    private String statusCode;
    private String message;
    private int userId;
    private String authToken;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public int getUserId() { return userId; }
    public String getAuthToken() { return authToken; }
}
