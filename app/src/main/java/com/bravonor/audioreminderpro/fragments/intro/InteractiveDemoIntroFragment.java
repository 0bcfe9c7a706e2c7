/*
 * Shows an online demo in a WebView and swaps it for a no-internet message when the device is
 * offline. onCreateView checks connectivity once and either loads the demo URL or shows the
 * message. After that, a local broadcast receiver switches between the two views when
 * internet-down or internet-up actions arrive. The receiver is registered in onAttach and
 * unregistered in onDetach. It shares the webView and noInternetView fields with onCreateView.
 */
package com.bravonor.audioreminderpro.fragments.intro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.ReminderUtils;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;

public class InteractiveDemoIntroFragment extends Fragment {
    /**
     * Assigned in onCreateView and read by internetReceiver to toggle which view is visible.
     */
    WebView webView;
    TextView noInternetView;

    protected BroadcastReceiver internetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are checked separately. Down hides the web view and shows the
            // message. Up reverses that and loads the demo URL again with JavaScript enabled, so
            // every up broadcast reloads the page.
            if ("com.example.audioreminderpro.status.internet.down".equals(intent.getAction())) {
                webView.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
            }
            if ("com.example.audioreminderpro.status.internet.up".equals(intent.getAction())) {
                noInternetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);

                webView.loadUrl(getString(R.string.interactive_demo_url));
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // One filter carries both actions, so a single receiver handles going offline and coming
        // back online.
        IntentFilter intentFilter = new IntentFilter("com.example.audioreminderpro.status.internet.down");
        intentFilter.addAction("com.example.audioreminderpro.status.internet.up");
        // Registration in onAttach and removal in onDetach keep the receiver active for the whole
        // attached period, including across view recreation.
        LocalBroadcastManager.getInstance(super.getActivity()).registerReceiver(internetReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(super.getActivity()).unregisterReceiver(internetReceiver);

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugFlags.isLoggingEnabled()) debug("init");
        View view = inflater.inflate(R.layout.fragment_intro_interactive, container, false);

        // background
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
        layout.setBackgroundColor(Color.DKGRAY);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.DKGRAY);
        noInternetView = (TextView) view.findViewById(R.id.tvNoInternet);

        // This only chooses the initial state. Later connectivity changes arrive through
        // internetReceiver.
        if (ReminderUtils.isNetworkConnected((Context) super.getActivity())) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            webView.loadUrl(getString(R.string.interactive_demo_url));
        }
        else {
            webView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
        }

        if (DebugFlags.isLoggingEnabled()) debug("done with onCreateView");
        return view;
    }
}
