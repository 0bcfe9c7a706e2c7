package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Wearable Data Layer (Google Play services, absent here): an open stream from a
 * node, holding the bytes that node sends.
 */
public class Channel {
    private final String nodeId;
    private final String path;
    private final byte[] content;

    public Channel(String nodeId, String path, byte[] content) {
        this.nodeId = nodeId;
        this.path = path;
        this.content = content;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getPath() {
        return path;
    }

    /** Writes what the channel carries to the file at the uri. */
    public PendingResult<Status> receiveFile(GoogleApiClient client, Uri uri, boolean append) {
        // Writes all content at once before returning; Play services streams in the background and
        // reports the end through ChannelListener.
        try (FileOutputStream out = new FileOutputStream(new File(uri.getPath()), append)) {
            out.write(content);
        } catch (IOException e) {
            return new PendingResult<>(new Status(8, e.getMessage()));
        }
        return new PendingResult<>(Status.SUCCESS);
    }
}
