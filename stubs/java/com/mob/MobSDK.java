// Stand-in for MobSDK (com.mob, served by no registry): its init and the user's grant of its privacy policy, which the
// SMS service requires; the grant is kept in the app's SharedPreferences.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Context context;
    private static volatile boolean granted;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (context.getSharedPreferences("mob_sdk", Context.MODE_PRIVATE).getBoolean("policyGranted", false)) granted = true;
    }

    public static void submitPolicyGrantResult(boolean grant, OperationCallback<Void> callback) {
        granted = grant;
        if (context != null)
            context.getSharedPreferences("mob_sdk", Context.MODE_PRIVATE).edit().putBoolean("policyGranted", grant).apply();
        if (callback != null) callback.onComplete(null);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isGranted() {
        return granted;
    }
}
