/*
 * Shows a test screen that loads the activity_test_rx layout and puts an RxTestFragment, built
 * from 1 and "Some Type", into its content container.
 */
package com.bravonor.audioreminderpro.activities.test;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.fragments.b.RxTestFragment;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_rx);
		RxTestFragment testFrag = RxTestFragment.newInstance(1, "Some Type");
		// Each onCreate, including after a configuration change, replaces whatever fragment sits
		// in that container with a new one.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, testFrag);
		ft.commit();
	}
}
