package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics (an analytics service, absent here): the hits to send. */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
