// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: a plain sign-in holder, one per app id. Its
// login plays the QQ app's side: the QQ account signed in on this phone (one per run) always gets the
// same openid for an app id, and each sign-in a fresh access token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private static final Map<String, Tencent> sInstances = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();
    /** the QQ number signed in on this phone */
    private static final long sAccount = 10000L + sRandom.nextInt(900000000);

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

    /** Signs the phone's QQ account in to this app: onComplete gets {ret, openid, access_token, expires_in}. */
    public void login(Activity activity, String scope, IUiListener listener) {
        String openid = UUID.nameUUIDFromBytes((mAppId + ":" + sAccount).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        Map<String, Object> answer = new HashMap<>();
        answer.put("ret", 0);
        answer.put("openid", openid);
        answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        answer.put("expires_in", 7776000);
        listener.onComplete(new JSONObject(answer));
    }

    /** Ends the sign-in: the next createInstance starts a fresh one. */
    public void logout(Context context) {
        synchronized (Tencent.class) {
            sInstances.remove(mAppId);
        }
    }
}
