/*
 * Builds a fragment whose arguments carry a type and a name for the base class to read back, and
 * whose view setup runs a small synchronous RxJava pipeline that logs the odd numbers from one to
 * seven.
 */
package com.bravonor.audioreminderpro.fragments.b;

import android.os.Bundle;
import android.view.View;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import rx.Observable;

import rx.Subscriber;
import rx.functions.Func1;

public class RxTestFragment extends RxTestBaseFragment {

	/**
	 * Puts "type" and "name" into the arguments under the same keys that the base onCreate reads
	 * them from.
	 */
	public static final RxTestFragment newInstance(int type, String name) {
		if (DebugConfig.DebugFlags.isDebugEnabled()){
			ReminderLogger.debug("init with type:"+type+" name:"+name);
		}

		RxTestFragment f = new RxTestFragment();

		Bundle bundle = new Bundle(2);
		bundle.putInt("type", type);
		bundle.putString("name", name);
		f.setArguments(bundle);

		return f;
	}

    @Override
    public void setupViews(View v) {
		if (DebugConfig.DebugFlags.isDebugEnabled()){
			ReminderLogger.debug("init with v:"+v);
		}

		// Emits 1 to 7, keeps 1, 3, 5 and 7, then logs each of them followed by "complete".
		Observable.just(1, 2, 3, 4, 5, 6, 7)
				.filter(new OddNumberFilter())
				.subscribe(new LoggingSubscriber());


    }
	private static class LoggingSubscriber extends Subscriber<Integer> {
		@Override
		public void onCompleted() {
			if (DebugConfig.DebugFlags.isDebugEnabled()) {
				ReminderLogger.debug("complete");
			}
		}

		@Override
		public void onError(Throwable e) {
			e.printStackTrace();
			ReminderLogger.error("error:" + e.getMessage());
		}

		@Override
		public void onNext(Integer num) {
			if (DebugConfig.DebugFlags.isDebugEnabled()) {
				ReminderLogger.debug("onNext:" + num);
			}
		}
	}

	private static class OddNumberFilter implements Func1<Integer, Boolean> {

		@Override
		public Boolean call(Integer num) {
			// Java's remainder keeps the sign of the dividend, so -3 gives -1 and would be
			// dropped; the inputs here are all positive.
			return num % 2 == 1;
		}
	}

}
