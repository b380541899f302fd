/*
 * Static endpoint URLs for the backend, each formed by appending a path to BASE_URL. All fields
 * are public and non-final, so any caller can reassign one. Callers add their own query strings,
 * as UserMemoryFragment does with "?" and "&".
 */
package com.brilaro.utils;

public class Webservices {
    /**
     * Every endpoint below is derived from this at class init. Reassigning BASE_URL later does not
     * change them. The system property brilaro.base_url overrides the default.
     */
    public static String BASE_URL = System.getProperty("brilaro.base_url", "https://app-backend.example/api/");

    public static String REGISTER = BASE_URL + "register";
    public static String LOGIN = BASE_URL + "login";
    public static String FORGOT_PASSWORD = BASE_URL + "forgotPassword";
    public static String GET_MEMORY = BASE_URL + "listMemoriesbyfiltertype";
    public static String VIEW_PROFILE = BASE_URL + "viewProfile";
    public static String EDIT_PROFILE = BASE_URL + "editProfile";
    public static String RESET_PASSWORD = BASE_URL + "changePassword";
    public static String INVITE_BY_EMAIL = BASE_URL + "Invitebyemail";
    public static String UPLOAD_MEMORY = BASE_URL + "uploadMemory";
    public static String REMOVE_MEMORY = BASE_URL + "removeMemory";
    public static String EDIT_MEMORY = BASE_URL + "editMemory";
    public static String MY_INVITATIONS = BASE_URL + "myInvitations";
    public static String MY_CONNECTIONS = BASE_URL + "myConnections";
    public static String MY_BLOCK_CONNECTIONS = BASE_URL + "myBlockedConnections";
    public static String SEND_INVITATIONS = BASE_URL + "sendInvitations";
    public static String REMOVE_CONNECTIONS = BASE_URL + "removeConnections";
    public static String BLOCK_CONNECTIONS = BASE_URL + "blockUnblockConnections";
    public static String ACCEPT_DECLINE_CONNECTIONS = BASE_URL + "acceptDeclineConnectionRequest";
    /**
     * This URL already ends with "?", so callers append parameters directly, without their own
     * separator.
     */
    public static String GET_CMS_PAGE = BASE_URL + "getCmsPage?";
    /**
     * UserMemoryFragment.getMemory uses this with the auth token, user id, paging, folder, filter
     * type and connection id as query parameters.
     */
    public static String GET_MEMORY_BY_CONTACT = BASE_URL + "listMemoriesbycontect";
    public static String GET_FOLDERS_BY_TYPE = BASE_URL + "getFolderListByType";
    public static String ADD_FOLDER = BASE_URL + "addFolderName";
    public static String FB_LOGIN = BASE_URL + "checkFbLogin";
    public static String GET_FOLDER_CONTACT = BASE_URL + "getFolderContactListByType";
    public static String REMOVE_FOLDER = BASE_URL + "removeMemoryByFolder";
    public static String GET_PLANS = BASE_URL + "subscriptionPlan";
    public static String BUY_PLAN = BASE_URL + "buysubscriptionPlan";
    public static String PLAN_HISTORY = BASE_URL + "subscriptionPlanHistory";
    public static String UPDATE_DEVICE_TOKEN = BASE_URL + "updateDeviceToken";
    public static String EDIT_FOLDER_NAME = BASE_URL + "editFolderName";
}
