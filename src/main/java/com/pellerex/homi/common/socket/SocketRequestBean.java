/*
 * Packs a request type and JSON text into a start intent for SocketServer, which sends them over
 * the socket in onStart, and stops that service.
 */
package com.pellerex.homi.common.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class SocketRequestBean {


    public static  void doSocketRequest(Context context, JSONObject jsonObject,short type){
        Intent intent = new Intent(context, SocketServer.class);
        Bundle localBundle = new Bundle();
        localBundle.putShort("type", type);
        if (jsonObject == null) {
            // A null JSON object becomes empty content, so the service always finds a string.
            localBundle.putString("content", "");
        } else {
            localBundle.putString("content", jsonObject.toString());
        }
        intent.putExtras(localBundle);
        context.startService(intent);
    }

    public  static void  stopSocket(Context context){
        Intent intent = new Intent(context,SocketServer.class);
        context.stopService(intent);
    }
}
