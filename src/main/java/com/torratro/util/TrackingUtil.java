/*
 * Every tracking call passes through isDevAccounts, which returns false here, so each guarded
 * branch runs. Of these methods, only trackPage(Activity, String) forwards to AnalyticsHelper.
 * trackButtonPressedEvent prints to standard output, and the remaining methods do nothing beyond
 * the guard or building local values.
 */
package com.torratro.util;

import android.app.Activity;

import com.torratro.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class TrackingUtil {

    public static int appVersion;

    public static void trackPage(Activity activity, String page){
        if (!isDevAccounts()) {
            AnalyticsHelper.sendScreenInfo(activity, page);
        }
    }

    public static void trackPage(String method, String param, String value){
        if (isDevAccounts()) return;
    }


    public static void trackPage(String method,
                                 String param1, String value1,
                                 String param2, String value2) {

        if (isDevAccounts()) return;
    }

    public static void trackError(String error){

        Map values = new HashMap();
        values.put("description", error);

    }

    public static void trackUserID(){
        if (isDevAccounts()) return;
    }

    /**
     * Always returns false, so the checks in this class never return early.
     */
    private static boolean isDevAccounts() {
        return false;
    }

    public static void createTracking(Activity activity){
    }

    public static void startTracking(Activity activity){
    }

    public static void stopTracking(Activity activity){
    }


    /**
     * isSpecial takes precedence and gives "special" regardless of isPhoto. Otherwise isPhoto
     * gives "normal_photo", and neither flag leaves "normal". A null restaurantID becomes the
     * string "null".
     */
    public static void trackRestInfoEvent(String from, Long restaurantID, boolean isSpecial, boolean isPhoto){

        if (!isDevAccounts()) {
            String label = "normal";
            if (isSpecial) {
                label = "special";
            } else {
                if (isPhoto) {
                    label = "normal_photo";
                }
            }

            Map values = new HashMap();
            values.put("from", from);
            values.put("label", label);
            values.put("value", "" + restaurantID);
        }
    }

    public static void trackSearchEvent(String from, String value){
        if (isDevAccounts()) return;
    }

    /**
     * Delegates with a null restaurant ID, so the printed line ends in "value: null".
     */
    public static void trackButtonPressedEvent(String where, String whichButton){
        if (isDevAccounts()) return;
        trackButtonPressedEvent(where, whichButton, null);
    }

    public static void trackButtonPressedEvent(String where, String whichButton, Long restaurantID){
        if (!isDevAccounts()) {

            System.out.println("!!! labelWhere: " + where + " buttonName: "+whichButton+" value: "+restaurantID);
        }
    }


}
