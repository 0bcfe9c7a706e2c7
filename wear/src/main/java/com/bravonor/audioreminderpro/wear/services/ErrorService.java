package com.bravonor.audioreminderpro.wear.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.j;
import com.google.android.gms.wearable.ac;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.w;
import com.google.android.gms.wearable.y;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker service that serializes the "exception" extra together with Build fields and sends them
 * to a node under "/wear/wear_error".
 */
public class ErrorService extends IntentService {
    public ErrorService() {
        // Names the worker thread.
        super("ErrorService");
    }

    private List<String> getNodeIds(i googleApiClient) {
        ArrayList<String> results = new ArrayList<String>();
        y nodes = (y) ac.d.a(googleApiClient).a();
        for (w node : (List<w>) nodes.b()) {
            results.add(node.a());
        }
        return results;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // onHandleIntent runs on the worker thread named in the constructor, one intent at a time.
        i apiClient =new j(this).a(ac.m).b();
        apiClient.c();
        List<String> nodes = getNodeIds(apiClient);

        ObjectOutputStream oos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        oos = null;
        try {

            oos = new ObjectOutputStream(baos);
            // A missing extra is written as a serialized null reference.
            oos.writeObject(intent.getSerializableExtra("exception"));

            byte[] exceptionBytes = ((ByteArrayOutputStream) baos).toByteArray();

            m dataMap = new m();
            dataMap.a("board", Build.BOARD);
            dataMap.a("fingerprint", Build.FINGERPRINT);
            dataMap.a("model", Build.MODEL);
            dataMap.a("manufacturer", Build.MANUFACTURER);
            dataMap.a("product", Build.PRODUCT);
            dataMap.a("exception", exceptionBytes);
            // Only the first node id is used. An empty node list throws IndexOutOfBoundsException
            // here, which the IOException handler does not catch.
            ac.c.a(apiClient, nodes.get(0), "/wear/wear_error", dataMap.a());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close failures are ignored. Closing a ByteArrayOutputStream has no effect anyway.
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e1) {}
            try {
                baos.close();
            } catch (IOException e7) {}
        }

    }

}
