// Stand-in for the Facebook SDK's AppEventsLogger: each event is written to the log with its
// parameters and kept in a list a test can read (loggedEvents), as "name" or
// "name {key=value, ...}" (keys sorted; a value to sum appears as "_valueToSum"). A purchase is the
// event fb_mobile_purchase with fb_currency and the amount as value to sum.

package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final String VALUE_TO_SUM = "_valueToSum";

    private static final List<String> sLoggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** The events logged so far, oldest first; the live list, so a test may clear it. */
    public static List<String> loggedEvents() {
        return sLoggedEvents;
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
    }

    /**
     * Only records the event locally, whereas the SDK queues events and sends them to Facebook.
     */
    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
        }
        if (valueToSum != null) {
            sorted.put(VALUE_TO_SUM, valueToSum);
        }
        String entry = sorted.isEmpty() ? eventName : eventName + " " + sorted;
        Log.i(TAG, "logEvent " + entry);
        sLoggedEvents.add(entry);
    }
}
