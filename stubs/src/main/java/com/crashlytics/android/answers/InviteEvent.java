package com.crashlytics.android.answers;

/** Stand-in for Answers' invite event (an analytics service, absent here). */
public class InviteEvent extends AnswersEvent<InviteEvent> {
}
