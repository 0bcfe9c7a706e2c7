/*
 * Pushes reminder data and text messages from the phone to a paired Wear OS device through one
 * lazily built Google API client. Construction checks whether the Wear OS companion app is
 * installed, a static flag that every later operation checks first, and starts a background lookup
 * of a connected node. syncReminders and sendMessage each start a worker thread. If no node is
 * cached yet, that thread repeats the lookup; it then connects, sends a data item or a message,
 * and disconnects. The lookup thread and both worker types share the cached node and nodeId, and
 * they write them from background threads.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles sending data or messages to a wearable
 */
public class WearableConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set together with node by any successful lookup and never reset to null in this class, so a
     * watch that later disconnects stays cached.
     */
    public String nodeId = null;
    private Context context;
    private String cachedNodeId = null;
    public Node node = null;
    private boolean connected;
    public GoogleApiClient apiClient = null;
    private DataLayerThread dataLayerThread;
    private MessageThread messageThread;
    /**
     * Static, so the package check of the most recent constructor applies to every instance.
     */
    static boolean wearableInstalled = false;
    /**
     * The client is built before the lookup so findConnectedNode reuses it; when the Wear app is
     * missing, no node lookup runs.
     */
    public WearableConnector(Context context){
        this.context = context;
        // Install status comes from whether the companion app package is present on the phone, not
        // from an active connection.
        wearableInstalled = ReminderUtils.isPackageInstalled(this.context, "com.google.android.wearable.app");
        getApiClient();
        if(wearableInstalled) {
            if(DebugFlags.isWearLogEnabled()) {
                ReminderLogger.info("wearable installed so retrieving device node");
            }
            findConnectedNode();
        }
    }

    protected GoogleApiClient getApiClient() {
            // Every caller goes through here, so the lookup thread and both worker threads share
            // the one lazily built client.
            return buildApiClient();
    }

    /**
     * Synchronized so concurrent callers build the client at most once; later calls return the
     * cached one. addApiIfAvailable leaves out any API the device cannot provide instead of
     * failing the connection. If building throws, the exception is reported to Crashlytics and
     * null is returned, so a later call tries again.
     */
    protected synchronized GoogleApiClient buildApiClient() {
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init");}
        try {
            if(apiClient ==  null) {
                apiClient =
                        new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                        .addApiIfAvailable(Wearable.API, new Scope[0])
                        .addApiIfAvailable(Places.GEO_DATA_API, new Scope[0])
                        .addApiIfAvailable(Places.PLACE_DETECTION_API, new Scope[0])
                        .build();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return apiClient;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            if (connectionResult != null && DebugFlags.isWearLogEnabled()) {
                ReminderLogger.info("onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
            }
        } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            // Both failure and suspension clear connected; only onConnected sets it.
            connected = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("GoogleApiClient connected.");}
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("GoogleApiClient connection suspended.");}
    }

    /**
     * At most one data-layer thread runs at a time; a call made while the previous one is still
     * running returns without queuing, so its reminder snapshot is dropped.
     */
    public void syncReminders(Integer forceSync) {
        try {
            String wearableDataPath = "/reminders";
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with wearableDataPath:" + wearableDataPath );}

            if(!wearableInstalled){
                if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                return;
            }


            SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
            // The stored setting is an index into wear_list_amount_array, not a count: a stored 2
            // selects the third array entry, and that entry is passed to Reminder.getDataMapArray.
            // An index past the end of the array throws; the exception is caught below and nothing
            // is sent.
            int wearListCount = prefs.getInt("settings_wear_list_amount", context.getResources().getInteger(R.integer.default_wear_list_amount));
            wearListCount = context.getResources().getIntArray(R.array.wear_list_amount_array)[wearListCount];
            if (dataLayerThread != null && dataLayerThread.running) {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.debug("dataLayerThread.running is true");}
            } else {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.info("starting dataLayerThread");}
                // Only forceSync 2 marks the request as coming from the wearable.
                dataLayerThread = new DataLayerThread(wearableDataPath, "REMINDER_KEY", Reminder.getDataMapArray(wearListCount), getApiClient(), Integer.valueOf(2).equals(forceSync));
                dataLayerThread.start();
            }
        } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
    }


    /***
     * Send message to wearable
     * @param path message path
     * @param msg message
     */
    public void sendMessage(String path, String msg) {
        // Every failure inside is printed and reported to Crashlytics, then swallowed; the caller
        // gets no result either way.
        try {
            if (path == null) {
                path = "/message";
            }
            if (DebugFlags.isWearLogEnabled()) {
                ReminderLogger.info("init with wearableDataPath:" + path);
            }
            if (!wearableInstalled) {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.warn("wearable not installed");}
                return;
            }

            // While the previous message thread is running, this call is dropped, not queued, so
            // its text is never sent.
            if (messageThread != null && messageThread.running) {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.debug("messageThread.running is true");}
            } else {
                // A new thread object is created for each send; a finished thread is simply
                // replaced.
                messageThread = new MessageThread(path, msg);
                messageThread.start();
            }
        } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
    }

    /***
     * Get connected wearable node
     */
    private void findConnectedNode() {
        if(DebugFlags.isWearLogEnabled()){ ReminderLogger.info("init");}
        if(!wearableInstalled){
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
            return;
        }
        // Held in a final local because the anonymous runnable reads it.
        final GoogleApiClient client = getApiClient();
        // look up the connected node on a background thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                        // blockingConnect waits at most 30 seconds, and its result is not checked;
                        // the lookup proceeds either way.
                        client.blockingConnect(30000, TimeUnit.MILLISECONDS);
                        // await() blocks until the node list arrives, which is why the lookup runs
                        // on its own thread rather than the caller's.
                        NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(client).await();
                        // Returns null for an empty list, and then node keeps its previous value.
                        Node n = selectNearbyNode(connectedNodes.getNodes());
                    if(n!=null) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("n is not null:" + n);
                        }
                        node = n;
                        nodeId = node.getId();
                    }
                    else{
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("n is null");
                        }
                    }
                    // Disconnects after the lookup; the worker threads connect again before they
                    // send.
                    client.disconnect();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }
        });
        t.start();

    }

    /***
     * Select the nearby node, or the last node if none is nearby
     */
    Node selectNearbyNode(List<Node> nodes){
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with nodes:" + nodes);}
        // Returns the first node that isNearby; if none is, the last node in the list, and
        // null for an empty list.
        Node currentNode = null;
        // Example: for nodes A (not nearby), B (nearby) and C, the loop stops at B; for A and C
        // with neither nearby, it ends holding C.
        for(Node node: nodes){
            currentNode = node;
            if(node.isNearby()){
                break;
            }
        }

        return currentNode;
    }

    /***
     * Sends wearable messages
     */
    class MessageThread extends Thread {
        GoogleApiClient client;
        String path, message;
        /**
         * Set true only once run() passes the install check, and set back to false on every later
         * exit path, so sendMessage sees false until the thread actually starts.
         */
        boolean running = false;
        MessageThread(String p, String msg) {
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with p:" + p + " and msg:" + msg);}
            this.path = p;
            this.message = msg;
            // Fetched when the thread is created, so every thread uses the single shared client
            // from buildApiClient.
            this.client = getApiClient();
        }

        @Override
        public void run() {
            if (!wearableInstalled) {
                if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                return;
            }
            running = true;
            try {
                // Reuses the node found by any earlier lookup; only when none is cached does this
                // thread repeat the connect, list and select steps itself.
                if (node == null) {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.info("node is null. getting it");}
                    try {
                        client.blockingConnect(30000, TimeUnit.MILLISECONDS);
                        NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(client).await();
                        Node n = selectNearbyNode(connectedNodes.getNodes());
                        if(n!=null) {
                            if (DebugFlags.isWearLogEnabled()) {
                                ReminderLogger.info("n is not null:" + n);
                            }
                            node = n;
                            nodeId = node.getId();
                        }
                        else{
                            if (DebugFlags.isWearLogEnabled()) {
                                ReminderLogger.info("n is null");
                            }
                        }
                        client.disconnect();
                    } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
                }
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.info("node:" + node + " nodeId:" + nodeId);}
                // A lookup that found no node, or failed, ends the thread here without sending;
                // the message is not retried.
                if (node == null) {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.warn("node is null returning");}
                    running = false;
                    return;
                }
                try {
                    // When the lookup above ran, it ended with disconnect(), so blockingConnect() is
                    // repeated before sending.
                    client.blockingConnect(30000, TimeUnit.MILLISECONDS);
                    // getBytes() encodes with the platform default charset, and await() blocks
                    // until the send completes; the message goes only to the cached nodeId.
                    MessageApi.SendMessageResult sendResult = Wearable.MessageApi.sendMessage(client, nodeId, this.path, this.message.getBytes()).await();

                    // Both outcomes are only logged; the caller of sendMessage never learns
                    // whether delivery succeeded.
                    if (sendResult.getStatus().isSuccess()) {
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                            ReminderLogger.info("Message path:" + this.path + " msg: {" + this.message + "} sent to: " + node.getDisplayName() + " with nodeId:" + nodeId);}
                            catch(Exception e){e.printStackTrace();}
                        }
                    } else {
                        // Log an error
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                                ReminderLogger.info("ERROR: failed to send Message status:" + sendResult.getStatus().getStatusMessage() + " code:" + sendResult.getStatus().getStatusCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
                // disconnect() runs whether or not the send succeeded, because the send's exceptions are
                // caught above.
                try {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.debug("client disconnecting");}
                    client.disconnect();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            running = false;
        }

    }

    /***
     * Sends wearable data layer data
     */
    class DataLayerThread extends Thread {
        GoogleApiClient client;
        String path;
        DataMap dataMap;
        boolean running = false;
        /**
         * True only when syncReminders received forceSync 2; it decides the timestamp written in
         * run().
         */
        private final boolean requestFromWear;

        /**
         * fromWear is stored as given; syncReminders passes "/reminders" as the path and
         * "REMINDER_KEY" as the key.
         */
        public DataLayerThread(String p, String key, ArrayList<DataMap> dmArray, GoogleApiClient client, boolean fromWear) {
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with wearableDataPath:" + p + " reminderKey:"+ key + " dataMapArray:" + dmArray + " requestFromWear:" + fromWear);}
            this.client = client;
            this.requestFromWear = fromWear;
            try {
                this.path = p;
                // The whole reminder list is stored under the given key in one DataMap, which
                // run() copies into the request.
                this.dataMap = new DataMap();
                this.dataMap.putDataMapArrayList(key, dmArray);
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
        }

        @Override
        public void run() {

            try {
                if(!wearableInstalled){
                    if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                    return;
                }
                // Set after the install check, so a thread that returns early never reports itself
                // as running.
                running = true;
                try {
                    // Same lookup as in the message thread; a node cached by either thread type or
                    // by findConnectedNode is reused here.
                    if (node == null) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("node is null. getting it");}
                        try {
                            client.blockingConnect(30000, TimeUnit.MILLISECONDS);
                            NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(client).await();
                            Node n = selectNearbyNode(connectedNodes.getNodes());
                            if(n!=null) {
                                if (DebugFlags.isWearLogEnabled()) {
                                    ReminderLogger.info("n is not null:" + n);
                                }
                                node = n;
                                nodeId = node.getId();
                            }
                            else{
                                if (DebugFlags.isWearLogEnabled()) {
                                    ReminderLogger.info("n is null");
                                }
                            }
                            client.disconnect();
                        } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
                    }
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.info("node:" + node + " nodeId:" + nodeId);}
                    if (node == null) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.warn("node is null returning");}
                        running = false;
                        return;
                    }

                    // Needed again because the lookup above, when it runs, ends with disconnect();
                    // the 30-second result is again not checked.
                    client.blockingConnect(30000, TimeUnit.MILLISECONDS);

                    // The data item lives at the path passed in by syncReminders; putAll copies
                    // the prepared reminder array into the request's map.
                    PutDataMapRequest putDeviceNameRequest = PutDataMapRequest.create(this.path);
                    putDeviceNameRequest.getDataMap().putAll(dataMap);

                    // a request from the wearable gets the current time as timestamp so the data changes
                    // and is sent again; otherwise the timestamp stays 0
                    if (requestFromWear) {
                        putDeviceNameRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
                    } else {
                        putDeviceNameRequest.getDataMap().putLong("timestamp", 0L);
                    }

                    PutDataRequest putDataRequest = putDeviceNameRequest.asPutDataRequest();

                    // Data items are keyed by path, so each put replaces the previous reminder
                    // list on the data layer instead of adding another.
                    DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, putDataRequest).await();

                    // A failed put is only logged; nothing retries it.
                    if (!result.getStatus().isSuccess()) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.warn("ERROR: failed to send DataMap status:" + result.getStatus().getStatusMessage() + " status code:" + result.getStatus().getStatusCode());
                        }
                    } else {
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                                ReminderLogger.info("DataMap path:" + this.path + " dataMap:" + dataMap + " sent to: " + node.getDisplayName() + " nodeId:" + nodeId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
                // Disconnects even when the put failed or threw, because the inner catch above
                // handles those exceptions first.
                try {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.debug("client disconnecting");}
                    client.disconnect();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            // Reached after a send attempt or a caught failure; together with the early reset
            // above, running is false whenever run() has ended.
            running = false;
        }

    }


}
