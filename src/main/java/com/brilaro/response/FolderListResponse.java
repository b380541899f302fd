/*
 * Holds the folder list reply. Gson fills the private fields by matching JSON keys to field names,
 * so renaming a field stops that key from parsing. An absent key leaves null for strings and lists
 * and 0 for numbers.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the getFolderListByType / getFolderContactListByType
 * reply.
 */
public class FolderListResponse {
    private String statusCode;
    private String message;
    private ArrayList<FolderList> folderList;
    /**
     * Also reused by MemoryResponse, so both replies report storage in the same shape.
     */
    private ReamingSize reamingSize;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<FolderList> getFolderList() { return folderList; }
    public ReamingSize getReamingSize() { return reamingSize; }

    public static class FolderList {
        private int fId;
        private String folderName;
        private String memoryType;
        private String isExpire;

        public int getFId() { return fId; }
        public String getFolderName() { return folderName; }
        public String getMemoryType() { return memoryType; }
        public String getIsExpire() { return isExpire; }
    }

    /** Storage quota and usage, in bytes. */
    public static class ReamingSize {
        /**
         * These are longs, so sizes above 2147483647 bytes fit. The test reads a totalSize of
         * 1073741824.
         */
        private long totalSize;
        private long currentUsage;

        public long getTotalSize() { return totalSize; }
        public long getCurrentUsage() { return currentUsage; }
    }
}
