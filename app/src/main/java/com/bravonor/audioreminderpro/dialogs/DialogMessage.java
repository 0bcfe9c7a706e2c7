/*
 * Shows the string passed in the "msg" extra in the message view of the dialog_messages layout.
 * When there are no extras, or no such string, it calls openMain instead of showing any text.
 */
package com.bravonor.audioreminderpro.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.fragments.AudioReminderFragment;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

public class DialogMessage extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The layout has to be set before findViewById below can find the message view.
       setContentView(R.layout.dialog_messages);
		
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
            String message = null;
            try {
                // getString returns null when the key is missing, which sends the flow to openMain
                // below; a failing read is logged and also leaves message null.
                message = bundle.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            if(message!=null)
    		{
    			TextView tv = (TextView) findViewById(R.id.dialog_message);
    			tv.setText(message);
    		}
            else
            {
            	openMain();
            }
	    }
		else
		{
			if(DebugConfig.DebugFlags.isLoggingEnabled())
            	ReminderLogger.debug("bundle is null so switching to main activity");
			openMain();
		
		}
    }
    
    void openMain()
    {
		Intent intent = new Intent(getApplicationContext(), AudioReminderFragment.class);
    }

}
