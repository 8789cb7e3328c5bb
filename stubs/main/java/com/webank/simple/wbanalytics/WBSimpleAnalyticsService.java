// Stand-in for the face SDK's analytics service: it only logs each event.
package com.webank.simple.wbanalytics;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class WBSimpleAnalyticsService {
    public static void trackCustomKVEvent(Context context, String event, String value, Properties properties) {
        Log.i("WBSimpleAnalytics", event + ": " + value);
    }
}
