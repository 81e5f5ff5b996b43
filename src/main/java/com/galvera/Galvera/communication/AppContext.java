package com.galvera.Galvera.communication;

import android.content.Context;

/** The application Context that the SDK works in, set once by the game. */
public final class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
