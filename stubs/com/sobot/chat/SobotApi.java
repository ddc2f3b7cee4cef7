/** Stand-in for the Sobot chat SDK's entry point (not served): remembers and logs the chat it is asked to start. */
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static String appkey;
    private static Information startedChat;

    public static void initSobotSDK(Context context, String appkey, String uid) {
        SobotApi.appkey = appkey;
        Log.d("SobotApi", "init appkey=" + appkey + " uid=" + uid);
    }

    public static void startSobotChat(Context context, Information info) {
        startedChat = info;
        Log.d("SobotApi", "start chat uid=" + info.getUid() + " uname=" + info.getUname());
    }

    public static String getAppkey() {
        return appkey;
    }

    /** The last Information passed to startSobotChat, or null. */
    public static Information getStartedChat() {
        return startedChat;
    }
}
