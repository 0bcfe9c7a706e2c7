package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Answers (an analytics service, absent here): events are only logged.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void log(AnswersEvent<?> event) {
        Log.i("Answers", String.valueOf(event));
    }

    public void logShare(ShareEvent event) { log(event); }
    public void logInvite(InviteEvent event) { log(event); }
    public void logRating(RatingEvent event) { log(event); }
}
