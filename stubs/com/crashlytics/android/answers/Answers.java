/*
 * Needs no Fabric.with first, unlike real Answers.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Crashlytics Answers: it logs each event and sends nothing. */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        Log.d("Answers", "login " + event.attributes);
    }
}
