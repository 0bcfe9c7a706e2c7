/*
 * Turns an EditText's text-change events into a stream of plain strings.
 */
package com.bravonor.audioreminderpro.f;

import android.widget.EditText;

import rx.Observable;
import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;
import rx.functions.Func1;

public final class EditTextObservables {

    /**
     * Observe text changed events.
     */
    public static Observable<String> textChanges(EditText view) {
        // The true flag makes WidgetObservable emit the current text on subscription, before any
        // edit, so subscribers start with the present value.
        return WidgetObservable.text(view, true).map(new Func1<OnTextChangeEvent, String>() {
            @Override
            public String call(OnTextChangeEvent textViewTextChangesEvent) {
                return textViewTextChangesEvent.text().toString();
            }
        });
    }

}
