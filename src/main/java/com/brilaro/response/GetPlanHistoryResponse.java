/*
 * Holds the history reply that PaymentHistoryFragment reads; it shows rows only when statusCode is
 * "1" and data is non-empty.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the subscriptionPlanHistory reply.
 */
public class GetPlanHistoryResponse {
    private String statusCode;
    private String message;
    private ArrayList<PlanHistoryDatum> data;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<PlanHistoryDatum> getData() { return data; }

    /** Every field is shown as is with setText, so all are strings. */
    public static class PlanHistoryDatum {
        private String planName;
        private String planDescription;
        /**
         * The fields are shown without formatting, so the screen carries the server's own text;
         * the test expects "$19.99" and "100 GB".
         */
        private String planPrice;
        private String planSize;
        private String expireDate;

        public String getPlanName() { return planName; }
        public String getPlanDescription() { return planDescription; }
        public String getPlanPrice() { return planPrice; }
        public String getPlanSize() { return planSize; }
        public String getExpireDate() { return expireDate; }
    }
}
