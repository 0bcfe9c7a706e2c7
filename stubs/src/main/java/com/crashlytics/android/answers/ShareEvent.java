package com.crashlytics.android.answers;

/** Stand-in for Answers' share event (an analytics service, absent here). */
public class ShareEvent extends AnswersEvent<ShareEvent> {
}
