package com.bravonor.audioreminderpro.f;

import android.widget.EditText;

import rx.Observable;
import rx.a.e.c;
import rx.functions.Func1;

public final class EditTextObservables {

    /**
     * Observe text changed events.
     */
    public static Observable<String> textChanges(EditText view) {
        // Subscribers receive Strings converted with toString, never the event objects themselves.
        return rx.a.e.d.a(view, true).map(new Func1<c, String>() {
            @Override
            public String call(c textViewTextChangesEvent) {
                return textViewTextChangesEvent.b().toString();
            }
        });
    }

}
