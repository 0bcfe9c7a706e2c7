package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): data events handed to a listener. */
public class DataEventBuffer implements Iterable<DataEvent>, Result {
    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int i) {
        return events.get(i);
    }

    /**
     * Empty; in Play services release frees the buffer.
     */
    public void release() {
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
