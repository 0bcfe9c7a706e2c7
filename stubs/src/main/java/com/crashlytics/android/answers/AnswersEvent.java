package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an Answers event (an analytics service, absent here): a name and its attributes.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, String> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
