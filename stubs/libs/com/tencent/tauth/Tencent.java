// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: a plain sign-in holder, one per app id.
package com.tencent.tauth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final Map<String, Tencent> sInstances = new HashMap<>();

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    /** The app id's sign-in; the same one until it logs out. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = sInstances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            sInstances.put(appId, tencent);
        }
        return tencent;
    }

    /** Ends the sign-in: the next createInstance starts a fresh one. */
    public void logout(Context context) {
        synchronized (Tencent.class) {
            sInstances.remove(mAppId);
        }
    }
}
