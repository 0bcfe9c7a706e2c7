/*
 * Sends an exception report from the watch to a connected node as a message. As an IntentService
 * it runs onHandleIntent on one worker thread, one intent at a time, so the blocking connect and
 * node query are allowed. Each intent gets its own GoogleApiClient. The "exception" extra is
 * Java-serialized and packed into a DataMap with several Build fields. The DataMap bytes are sent
 * to "/wear/wear_error", and streams and client are closed in the finally block.
 */
package com.bravonor.audioreminderpro.wear.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ErrorService extends IntentService {
    public ErrorService() {
        // Names the worker thread.
        super("ErrorService");
    }

    private List<String> getNodeIds(GoogleApiClient googleApiClient) {
        ArrayList<String> results = new ArrayList<String>();
        // await() blocks until the node list arrives, which is allowed only off the main thread.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        GoogleApiClient apiClient =new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        // Blocks until the connection attempt ends, so getNodeIds below runs after it.
        apiClient.blockingConnect();
        List<String> nodes = getNodeIds(apiClient);

        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            oos = new ObjectOutputStream(baos);
            // A missing extra writes a null reference. A value that cannot be serialized throws an
            // IOException, which skips the send.
            oos.writeObject(intent.getSerializableExtra("exception"));

            byte[] exceptionBytes = baos.toByteArray();

            DataMap dataMap = new DataMap();
            dataMap.putString("board", Build.BOARD);
            dataMap.putString("fingerprint", Build.FINGERPRINT);
            dataMap.putString("model", Build.MODEL);
            dataMap.putString("manufacturer", Build.MANUFACTURER);
            dataMap.putString("product", Build.PRODUCT);
            dataMap.putByteArray("exception", exceptionBytes);
            // Only the first node id is used; with no node nothing is sent.
            if (!nodes.isEmpty()) {
                // With several nodes connected, the report goes only to the one listed first.
                Wearable.MessageApi.sendMessage(apiClient, nodes.get(0), "/wear/wear_error", dataMap.toByteArray());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {}
            try {
                baos.close();
            } catch (IOException e) {}
            // Disconnects in finally so the client is released even when serializing fails.
            apiClient.disconnect();
        }

    }

}
