package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wearable Data Layer's data items (Google Play services, absent here): keeps the
 * items put, by path, and hands each change to the listeners registered with it.
 */
public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        private final DataItem item;

        DataItemResult(DataItem item) {
            this.item = item;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public DataItem getDataItem() {
            return item;
        }
    }

    public static final class GetFdForAssetResult implements Result {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) {
            this.asset = asset;
        }

        @Override
        public Status getStatus() {
            return asset != null ? Status.SUCCESS : new Status(4005, "asset unavailable");
        }

        public InputStream getInputStream() {
            return asset != null ? new ByteArrayInputStream(asset.getData()) : null;
        }
    }

    public static final class DataItemBuffer implements Result, Iterable<DataItem> {
        private final List<DataItem> items;

        DataItemBuffer(List<DataItem> items) {
            this.items = items;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public int getCount() {
            return items.size();
        }

        public DataItem get(int i) {
            return items.get(i);
        }

        /**
         * Empty; Play services' release frees the buffer.
         */
        public void release() {
        }

        @Override
        public java.util.Iterator<DataItem> iterator() {
            return items.iterator();
        }
    }

    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private final List<DataListener> listeners = new ArrayList<>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        List<DataListener> toTell;
        synchronized (this) {
            // Keyed by path alone, so the same path from different nodes overwrites; Play services
            // keys data items by node and path.
            items.put(request.getUri().getPath(), request);
            toTell = new ArrayList<>(listeners);
        }
        DataEventBuffer events = new DataEventBuffer(
                Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, request)));
        // Listeners run at once on the calling thread; Play services delivers data events
        // asynchronously.
        for (DataListener listener : toTell) {
            listener.onDataChanged(events);
        }
        return new PendingResult<>(new DataItemResult(request));
    }

    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<>(new DataItemBuffer(new ArrayList<>(items.values())));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset));
    }

    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }
}
