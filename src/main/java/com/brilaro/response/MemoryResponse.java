/*
 * Holds the memory list reply: a total count, the memories, and the storage quota in the same
 * shape as the folder reply. Gson fills it by field name like the other reply models.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the listMemoriesbyfiltertype / listMemoriesbycontect
 * reply.
 */
public class MemoryResponse {
    private String statusCode;
    private String message;
    /**
     * Read from its own key, so it need not equal the size of memoryList.
     */
    private int totalCount;
    private ArrayList<MemoryList> memoryList;
    /**
     * Reuses FolderListResponse.ReamingSize, so quota arrives as totalSize and currentUsage in
     * bytes.
     */
    private FolderListResponse.ReamingSize reamingSize;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public int getTotalCount() { return totalCount; }
    public ArrayList<MemoryList> getMemoryList() { return memoryList; }
    public FolderListResponse.ReamingSize getReamingSize() { return reamingSize; }

    public static class MemoryList {
        private int id;
        private String memoryTitle;
        private String memoryDescription;
        private String memoryType;
        private String fileName;
        private String thumbImage;
        /**
         * Kept as a string, like isExpire in the folder reply, rather than as a boolean.
         */
        private String canDelete;

        public int getId() { return id; }
        public String getMemoryTitle() { return memoryTitle; }
        public String getMemoryDescription() { return memoryDescription; }
        public String getMemoryType() { return memoryType; }
        public String getFileName() { return fileName; }
        public String getThumbImage() { return thumbImage; }
        public String getCanDelete() { return canDelete; }
    }
}
