/*
 * Static entry points that pass activity resume and pause on to SessionTracker and store custom
 * events through IoUtils. trackEvent turns the property map into a JSON object, adds the event id
 * and the AppState app id, and appends the object as a one-item batch to IoUtils' "batch" file.
 */
package com.cyvitec.crm.utils;

import android.app.Activity;
import android.content.Context;

import app.io.IoUtils;
import app.state.AppState;
import app.usage.SessionTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面停留时长与自定义事件的统计入口
 */
public class ActivityTracker {

    public static void onResume(Activity activity) {
        SessionTracker.getInstance().startSession(activity);
    }

    public static void onPause(Activity activity) {
        SessionTracker.getInstance().endSession(activity);
    }

    /**
     * 记录一个事件及其属性, 与页面统计存放在一起
     */
    public static void trackEvent(Context context, String eventId, HashMap<String, String> properties) {
        try {
            JSONObject event = new JSONObject(properties);
            // Added after the properties, so a property named "event" or "appId" is overwritten.
            event.put("event", eventId);
            // Before AppState.init has run, this is an empty string.
            event.put("appId", AppState.getAppId());
            IoUtils.saveBatch(context, new JSONArray().put(event));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
