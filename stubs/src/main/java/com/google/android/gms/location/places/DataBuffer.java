package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Part of the Google Places stand-in: the items a call found, with its status. */
public class DataBuffer<T> implements Iterable<T>, Result {
    private final List<T> items;
    private final Status status;

    DataBuffer(List<T> items, Status status) {
        this.items = new ArrayList<>(items);
        this.status = status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /**
     * Empty here, so items stay readable; in Play services release frees the buffer.
     */
    public void release() {
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
