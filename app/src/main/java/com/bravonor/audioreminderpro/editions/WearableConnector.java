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
import com.google.android.gms.common.api.c;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.p;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles sending data or messages to a wearable
 */
public class WearableConnector implements c.b, c.c {

    /**
     * node and nodeId are written from background threads and are set together; nodeId stays null
     * until a node is found.
     */
    public String nodeId = null;
    private Context context;
    private String cachedNodeId = null;
    public com.google.android.gms.wearable.m node = null;
    private boolean connected;
    public com.google.android.gms.common.api.c apiClient = null;
    private DataLayerThread dataLayerThread;
    private MessageThread messageThread;
    /**
     * Static, so every new connector re-checks it and the result applies to all instances and
     * their threads.
     */
    static boolean wearableInstalled = false;
    /**
     * Builds the client even when the wearable app is missing; the node lookup starts only when it
     * is present and runs on its own thread, so the constructor returns before a node is known.
     */
    public WearableConnector(Context context){
        this.context = context;
        wearableInstalled = ReminderUtils.isPackageInstalled(this.context, "com.google.android.wearable.app");
        getApiClient();
        if(wearableInstalled) {
            if(DebugFlags.isWearLogEnabled()) {
                ReminderLogger.info("wearable installed so retrieving device node");
            }
            findConnectedNode();
        }
    }

    protected c getApiClient() {
            return buildApiClient();
    }

    /**
     * Synchronized so the constructor and the send threads share one client; it is built only
     * while apiClient is null, and if building throws, null is returned and the next call tries
     * again.
     */
    protected synchronized c buildApiClient() {
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init");}
        try {
            if(apiClient ==  null) {
                apiClient =
                        new c.a(context)
                        .a((c.b) this)
                        .a(com.google.android.gms.wearable.p.m, new Scope[0])
                        .a(com.google.android.gms.location.places.k.c, new Scope[0])
                        .a(com.google.android.gms.location.places.k.d, new Scope[0])
                        .b();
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
                ReminderLogger.info("onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.c());
            }
        } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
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

    public void syncReminders(Integer forceSync) {
        try {
            if (forceSync != null && forceSync == 1) {}
            String wearableDataPath = "/reminders";
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with wearableDataPath:" + wearableDataPath );}

            if(!wearableInstalled){
                if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                return;
            }


            // The preference holds an index into wear_list_amount_array, not a count: a stored 2
            // selects the array's third entry. An index outside the array throws and the catch
            // below ends the sync.
            SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs", Context.MODE_MULTI_PROCESS);
            int wearListCount = prefs.getInt("settings_wear_list_amount", context.getResources().getInteger(R.integer.default_wear_list_amount));
            wearListCount = context.getResources().getIntArray(R.array.wear_list_amount_array)[wearListCount];
            // At most one data thread runs; a sync asked for while one is running is dropped, not
            // queued.
            if (dataLayerThread != null && dataLayerThread.running) {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.debug("dataLayerThread.running is true");}
            } else {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.info("starting dataLayerThread");}
                // Only forceSync 2 marks the request as coming from the wearable; forceSync must
                // hold a value here because the comparison unboxes it.
                dataLayerThread = new DataLayerThread(wearableDataPath, "REMINDER_KEY", Reminder.getDataMapArray(wearListCount), getApiClient(), forceSync==2);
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
        try {
            // A null path falls back to "/message"; msg must not be null, since the thread calls
            // getBytes on it.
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

            // As with syncs, a message sent while another is in flight is dropped.
            if (messageThread != null && messageThread.running) {
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.debug("messageThread.running is true");}
            } else {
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
        // The result lands in node and nodeId on a worker thread; the send threads repeat this
        // lookup while node is null, so they do not depend on it finishing first.
        final c client = getApiClient();
        // look up the connected node on a background thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                        client.a(30000, TimeUnit.MILLISECONDS);
                        com.google.android.gms.wearable.n.a mnc = (com.google.android.gms.wearable.n.a) p.d.a(client).a();
                        com.google.android.gms.wearable.m n = selectNearbyNode(mnc.b());
                    // When no node is found, node and nodeId keep their previous values.
                    if(n!=null) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("n is not null:" + n);
                        }
                        node = n;
                        nodeId = node.a();
                    }
                    else{
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("n is null");
                        }
                    }
                    client.d();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }
        });
        t.start();

    }

    /***
     * Select the nearby node, or the last node if none is nearby
     */
    com.google.android.gms.wearable.m selectNearbyNode(List<com.google.android.gms.wearable.m> nodes){
        if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with nodes:" + nodes);}
        // Returns the first node whose c() is true; if none is, the last node in the list, and
        // null for an empty list.
        com.google.android.gms.wearable.m currentNode = null;
        for(com.google.android.gms.wearable.m node: nodes){
            currentNode = node;
            if(node.c()){
                break;
            }
        }

        return currentNode;
    }

    /***
     * Sends wearable messages
     */
    class MessageThread extends Thread {
        com.google.android.gms.common.api.c client;
        String path, message;
        /**
         * Set only inside run and cleared on every path after that, so a new thread can be started
         * once this one ends.
         */
        boolean running = false;
        MessageThread(String p, String msg) {
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with p:" + p + " and msg:" + msg);}
            this.path = p;
            this.message = msg;
            // The client is taken on the caller's thread, when the thread is created.
            this.client = getApiClient();
        }

        @Override
        public void run() {
            // Re-read because it is static and may have changed since the thread was created;
            // returning here leaves running false.
            if (!wearableInstalled) {
                if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                return;
            }
            running = true;
            try {
                // The lookup runs only while no earlier lookup has stored a node.
                if (node == null) {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.info("node is null. getting it");}
                    try {
                        client.a(30000, TimeUnit.MILLISECONDS);
                        com.google.android.gms.wearable.n.a mnc = (com.google.android.gms.wearable.n.a) p.d.a(client).a();
                        com.google.android.gms.wearable.m n = selectNearbyNode(mnc.b());
                        if(n!=null) {
                            if (DebugFlags.isWearLogEnabled()) {
                                ReminderLogger.info("n is not null:" + n);
                            }
                            node = n;
                            nodeId = node.a();
                        }
                        else{
                            if (DebugFlags.isWearLogEnabled()) {
                                ReminderLogger.info("n is null");
                            }
                        }
                        client.d();
                    } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
                }
                if (DebugFlags.isWearLogEnabled()) {
                    ReminderLogger.info("node:" + node + " nodeId:" + nodeId);}
                // Still no node after the lookup: nothing is sent and running is cleared before
                // returning.
                if (node == null) {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.warn("node is null returning");}
                    running = false;
                    return;
                }
                try {
                    // When the lookup above ran, it ended with d(), so a() is repeated before
                    // sending.
                    client.a(30000, TimeUnit.MILLISECONDS);
                    // The message is encoded with the platform default charset.
                    com.google.android.gms.wearable.k.b v = (com.google.android.gms.wearable.k.b) p.c.a(client, nodeId, this.path, this.message.getBytes()).a();

                    if (v.a().e()) {
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                            ReminderLogger.info("Message path:" + this.path + " msg: {" + this.message + "} sent to: " + node.b() + " with nodeId:" + nodeId);}
                            catch(Exception e){e.printStackTrace();}
                        }
                    } else {
                        // Log an error
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                                ReminderLogger.info("ERROR: failed to send Message status:" + v.a().c() + " code:" + v.a().f());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
                // d() runs whether or not the send succeeded, because the send's exceptions are
                // caught above.
                try {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.debug("client disconnecting");}
                    client.d();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            running = false;
        }

    }

    /***
     * Sends wearable data layer data
     */
    class DataLayerThread extends Thread {
        com.google.android.gms.common.api.c client;
        String path;
        com.google.android.gms.wearable.i dataMap;
        boolean running = false;
        private final boolean requestFromWear;

        /**
         * The array is stored under key in a new map; an exception here is only logged, so the
         * thread may still start with an empty or null map.
         */
        public DataLayerThread(String p, String key, ArrayList<com.google.android.gms.wearable.i> dmArray, com.google.android.gms.common.api.c client, boolean fromWear) {
            if(DebugFlags.isWearLogEnabled()){ReminderLogger.info("init with wearableDataPath:" + p + " reminderKey:"+ key + " dataMapArray:" + dmArray + " requestFromWear:" + fromWear);}
            this.client = client;
            this.requestFromWear = fromWear;
            try {
                this.path = p;
                this.dataMap = new com.google.android.gms.wearable.i();
                this.dataMap.a(key, dmArray);
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
        }

        @Override
        public void run() {

            try {
                // Checked before running is set, so an early return here leaves running false.
                if(!wearableInstalled){
                    if(DebugFlags.isWearLogEnabled()){ReminderLogger.warn("wearable not installed");}
                    return;
                }
                running = true;
                try {
                    // Same lookup as MessageThread; it is skipped once any thread has stored a
                    // node.
                    if (node == null) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.info("node is null. getting it");}
                        try {
                            client.a(30000, TimeUnit.MILLISECONDS);
                            com.google.android.gms.wearable.n.a mnc = (com.google.android.gms.wearable.n.a) p.d.a(client).a();
                            com.google.android.gms.wearable.m n = selectNearbyNode(mnc.b());
                            if(n!=null) {
                                if (DebugFlags.isWearLogEnabled()) {
                                    ReminderLogger.info("n is not null:" + n);
                                }
                                node = n;
                                nodeId = node.a();
                            }
                            else{
                                if (DebugFlags.isWearLogEnabled()) {
                                    ReminderLogger.info("n is null");
                                }
                            }
                            client.d();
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

                    client.a(30000, TimeUnit.MILLISECONDS);

                    com.google.android.gms.wearable.o putDeviceNameRequest = com.google.android.gms.wearable.o.a(this.path);
                    putDeviceNameRequest.a().a(dataMap);

                    // a request from the wearable gets the current time as timestamp so the data changes
                    // and is sent again; otherwise the timestamp stays 0
                    if (requestFromWear) {
                        putDeviceNameRequest.a().a("timestamp", System.currentTimeMillis());
                    } else {
                        putDeviceNameRequest.a().a("timestamp", 0L);
                    }

                    PutDataRequest putDataRequest = putDeviceNameRequest.b();

                    com.google.android.gms.wearable.d.a result = (com.google.android.gms.wearable.d.a) p.a.a(client, putDataRequest).a();

                    // A failed status is only logged; nothing retries, and the next syncReminders
                    // call sends the whole list again.
                    if (!result.a().e()) {
                        if (DebugFlags.isWearLogEnabled()) {
                            ReminderLogger.warn("ERROR: failed to send DataMap status:" + result.a().c() + " status code:" + result.a().f());
                        }
                    } else {
                        if (DebugFlags.isWearLogEnabled()) {
                            try {
                                ReminderLogger.info("DataMap path:" + this.path + " dataMap:" + dataMap + " sent to: " + node.b() + " nodeId:" + nodeId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
                try {
                    if (DebugFlags.isWearLogEnabled()) {
                        ReminderLogger.debug("client disconnecting");}
                    client.d();
                } catch (Exception e) {e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            }catch(Exception e){e.printStackTrace(); Crashlytics.getInstance().core.logException(e);}
            // Cleared on every path after running was set, including the ones caught above.
            running = false;
        }

    }


}
