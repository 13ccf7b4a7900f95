package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK: no push server can be reached here. It keeps the alias the app sets,
 * answers setAlias with code 0 (success) and forgets the alias on deleteAlias.
 */
public class JPushInterface {
    private static String alias;

    /** No SDK log to turn on. */
    public static void setDebugMode(boolean debug) {
    }

    /** No push server to connect to. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, null);
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias the push server would now deliver to, or null. */
    public static String getAlias(Context context) {
        return alias;
    }
}
