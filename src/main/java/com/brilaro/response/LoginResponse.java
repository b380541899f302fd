package com.brilaro.response;

/**
 * Gson model of the login reply; the app reads only status and message
 * (of the Invitebyemail reply).
 */
public class LoginResponse {
    private String statusCode;
    private String message;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
}
