/*
 * Holds the plan list reply that BuyPlanFragment reads; each ListOfPlan entry becomes one
 * PlansAdapter row.
 */
package com.brilaro.response;

import java.util.ArrayList;

/**
 * Gson model of the subscriptionPlan reply.
 */
public class GetPlanListResponse {
    private String statusCode;
    private String message;
    private ArrayList<ListOfPlan> listOfPlan;

    public String getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public ArrayList<ListOfPlan> getListOfPlan() { return listOfPlan; }

    public static class ListOfPlan {
        /**
         * The value posted to BUY_PLAN as "planId" when this row is bought.
         */
        private int planId;
        private String planName;
        private String planPrice;
        /**
         * Kept as the reply's string; the adapter uses it to decide whether the row's buy action
         * reacts.
         */
        private String is_enable;

        public int getPlanId() { return planId; }
        public String getPlanName() { return planName; }
        public String getPlanPrice() { return planPrice; }
        public String is_enable() { return is_enable; }
    }
}
