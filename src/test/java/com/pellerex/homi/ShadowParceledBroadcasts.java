package com.pellerex.homi;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for broadcasts: the platform parcels a broadcast intent when it is sent, so the
 * receivers get it as it was then. Robolectric hands them the sender's object later, after the
 * sender may have changed it (the app reuses an intent for a second broadcast). Use with
 * {@code @Config(shadows = ShadowParceledBroadcasts.class)}.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowParceledBroadcasts extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(Host.copy(intent));
    }
}
