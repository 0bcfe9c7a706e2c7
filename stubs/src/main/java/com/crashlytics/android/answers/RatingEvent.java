package com.crashlytics.android.answers;

/** Stand-in for Answers' rating event (an analytics service, absent here). */
public class RatingEvent extends AnswersEvent<RatingEvent> {
}
