package com.bravonor.audioreminderpro.wear;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.AlarmClock;
import android.speech.RecognizerIntent;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.util.AudioUtils;
import com.google.android.gms.wearable.Node;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records up to RECORDING_TIME of 16-bit mono PCM into a temp raw file, gets a name (speech or
 * request extras) and a schedule, then hands the file to SendingActivity.
 */
public class RecordActivity extends Activity implements
DelayedConfirmationView.DelayedConfirmationListener, View.OnClickListener {

	/**
	 * 30000 ms, that is 30 s; used both as the confirmation view's total time and as the countdown
	 * length.
	 */
	private static final long RECORDING_TIME = 30000;

	private AudioRecord recorder;

	private DelayedConfirmationView confirmView;
	private long scheduleTime;

	private int sampleRate = 8000;

	private Thread recordThread = null;

	private File rawFile;
	int chunkSize = 1024;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	int minBufferSize = 0;
	volatile boolean isRecording = false;

	private Node connectedNode = null;
	private boolean isSending = false;

	private int counter = 0; 

	CountDownTimer countdownTimer = null;

	private boolean timerRunning = false;

	/**
	 * Guards onRecordingDone so stopping and the follow-up steps run once per recording, whether a
	 * tap or the timer ends it; set back to false on each start.
	 */
	private AtomicBoolean handled = new AtomicBoolean();
	private String reminderName = null;

	TextView timerText;

	AlarmRequest alarmRequest = null;
	TimerRequest timerRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//see if we have a alarm or timer intent
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(AlarmClock.ACTION_SET_ALARM)) {
			alarmRequest = new AlarmRequest(getIntent());
		} else if (getIntent() != null 
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(AlarmClock.ACTION_SET_TIMER)) {
			timerRequest = new TimerRequest(getIntent());
		}
		
		((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient();

		connectedNode = ((AudioReminderWearApplication)getApplicationContext()).wearConnection.connectedNode;

		confirmView = (DelayedConfirmationView) findViewById(R.id.record_button);
		confirmView.setListener(this);

		// Set a custom total time for the visual indicator
		confirmView.setTotalTimeMs(RECORDING_TIME);

		timerText = (TextView) findViewById(R.id.tvTimer);

		rawFile = createTempFile(".raw");

		sampleRate = findSampleRate();

		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		resetTimer();

		//auto start the recording when launched by an alarm or timer intent
		if (alarmRequest != null || timerRequest != null) {

			// A set-alarm or set-timer intent skips the tap and starts recording, the indicator
			// and the countdown at once.
			startRecorder();
			confirmView.start();
			//start the timer for this
			countdownTimer.start();
			timerRunning = true;
			handled.set(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//reset the count down to the default time
		resetTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();

		//stop any timer
		if (countdownTimer != null) {
			try {
				countdownTimer.cancel();
				countdownTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen goes frees the microphone.
		stopRecorder();
		super.onDestroy();
	}

	public int findSampleRate() {
		// Takes the first rate whose minimum buffer size is positive, since getMinBufferSize
		// returns a negative error code for unsupported rates; -1 if none pass.
		int[] sampleRates = {8000, 22050, 16000, 11025, 44100, 8000};
		int result = -1;
		for (int rate : sampleRates){
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0) {
				result = rate;
				break;
			}
		}
		return result;
	}

	private File createTempFile(String extension) {
		File outputFile = null;
		try {
			outputFile = File.createTempFile("recording", extension);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputFile;
	}

	@Override
	public void onClick(View v) {

	}

	private void resetTimer() {
		if (countdownTimer != null) {
			try {
				countdownTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The old countdown is cancelled before it is replaced, so two never run; it ticks every
		// 1000 ms over 30000 ms. onPause nulls it and onResume builds a new one.
		countdownTimer = new RecordCountdown(this, RECORDING_TIME, 1000);

		timerText.setText(R.string.tap_to_record);

	}

	final void onRecordingDone() {

		// Only the first caller after a start gets through; a later tap or timer end is a no-op.
		if (handled.compareAndSet(false, true)) {
			stopRecorder();
			// A request without a name asks for one by speech; with a name and a time it sends
			// straight away, otherwise it asks for a schedule first.
			if (alarmRequest!=null) {

				if (alarmRequest.name == null) {
					startSpeechRecognition();
				} else {
					//if has name, use it. if scheduled, use that.
					reminderName = alarmRequest.name;

					if (alarmRequest.scheduled && alarmRequest.time != null) {
						scheduleTime = alarmRequest.time;
						launchSendingActivity();
					} else {
						Intent intent = new Intent(this, ScheduleActivity.class);
						startActivityForResult(intent, 4002);
					}

				}

			} else if (timerRequest != null) {
				if (timerRequest.name == null) {
					startSpeechRecognition();
				} else {
					//if has name, use it. if scheduled, use that.
					reminderName = timerRequest.name;

					if (timerRequest.scheduled && timerRequest.time != null) {
						scheduleTime = timerRequest.time;
						launchSendingActivity();
					} else {
						Intent intent = new Intent(this, ScheduleActivity.class);
						startActivityForResult(intent, 4002);
					}

				}
			} else {
				startSpeechRecognition();
			}


		}
	}

	private void startSpeechRecognition() {
		// Start a speech recognition request
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.reminder_name));

		// Request codes: 4001 speech, 4002 schedule, 4003 sending; onActivityResult dispatches on
		// these.
		startActivityForResult(intent, 4001);
	}

	private void startRecorder() {
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

		recorder.startRecording();
		isRecording = true;
		recordThread = new Thread(new RecordLoop(this), "AudioRecorder Thread");
		recordThread.start();
	}

	/**
	 * Writes the recorded audio, amplified, to the raw file 
	 * until recording stops.
	 */
	final void writeAudio() {
		// minBufferSize is a byte count but sizes a short array here, so the array holds twice the
		// minimum in bytes.
		final short[] audioData = new short[minBufferSize];
		FileOutputStream os = null;
		DataOutputStream dos = null;
		try {
			os = new FileOutputStream(rawFile);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();

			try {
				if (dos != null) {
					dos.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}

		while (isRecording) {
			int audioRead = recorder.read(audioData, 0, minBufferSize);
			// Error reads are retried; only positive counts are amplified and written.
			if ((audioRead == AudioRecord.ERROR_INVALID_OPERATION)
					|| (audioRead == AudioRecord.ERROR_BAD_VALUE)) {
				continue;
			}
			if (audioRead > 0) {

				for (int i = 0; i < audioRead; i++) {
					// Doubles each sample and caps it at 32767 and -32768, e.g. 1000 becomes 2000
					// and 20000 becomes 32767.
					audioData[i] = (short) Math.max(Math.min((int)(audioData[i] * 2.0), Short.MAX_VALUE), Short.MIN_VALUE);
				}

				try {
					for (int i = 0; i < audioRead; i++) {
						// Samples go through AudioUtils.writeShort one at a time, low byte first.
						AudioUtils.writeShort(dos, audioData[i]);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			dos.flush();
			dos.close();

			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopRecorder() {
		if (recorder != null) {
			// Clearing isRecording is what ends the loop in writeAudio; the recorder is stopped
			// once that loop has finished with it.
			isRecording = false;
			try {
				if (recordThread != null) {
					recordThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (null != recorder) {
				recorder.stop();
				recorder.release();

				recorder = null;
				recordThread = null;
			} 
		} 
	}

	/**
	 * connect to the wear device on start, disconnect on stop
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!isSending) {
			((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient().connect();  
		}
	}

	@Override
	protected void onStop() {
		((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient().disconnect();

		super.onStop();
	}

	/**
	 * Handles the results of the speech recognition, schedule 
	 * and sending activities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4001) {
			if (resultCode == RESULT_OK) {
				List<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first recognition result becomes the name; a null result or a cancelled
				// recognizer gives the untitled string.
				reminderName = matches.get(0);
				if (reminderName == null) {
					reminderName = getString(R.string.untitled);
				}
			} else {
				reminderName = getString(R.string.untitled);
			}

			//depending on if we already have a schedule?  
			// With an alarm or timer request, speech only supplies the name; a request that
			// carries a time sends, otherwise a schedule is asked for first.
			if (alarmRequest != null && alarmRequest.scheduled && alarmRequest.time != null) {
				scheduleTime = alarmRequest.time;
				launchSendingActivity();
			} else if (timerRequest != null && timerRequest.scheduled && timerRequest.time != null) {
				scheduleTime = timerRequest.time;
				launchSendingActivity();
			} else {
				Intent intent = new Intent(this, ScheduleActivity.class);
				startActivityForResult(intent, 4002);
			}
		} else if (requestCode == 4002) {
			if (resultCode == RESULT_OK) {
				// Falls back to now plus 15 minutes when the extra is absent.
				scheduleTime = data.getLongExtra("schedule", System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES);
				launchSendingActivity();
			}
		} else if (requestCode == 4003) {
			// Passes the sending result up to the caller and closes this screen.
			setResult(resultCode);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//launch the sending activity to handle the data transfer for the file
	private void launchSendingActivity() {
		final Intent i = new Intent(this, SendingActivity.class);
		// Extra keys "file", "name" and "schedule" are what SendingActivity receives.
		i.putExtra("file", rawFile.getAbsolutePath());
		i.putExtra("name", reminderName);
		i.putExtra("schedule", scheduleTime);
		i.putExtra("sampleRate", sampleRate);

		startActivityForResult(i, 4003);

	}

	@Override
	public void onTimerFinished(View v) {
		//when time is up. should move on to next tasks
		onRecordingDone();
		// If a tap already finished the recording, handled makes the onRecordingDone call above a
		// no-op.
		timerRunning = false;

	}

	@Override
	public void onTimerSelected(View v) {
		// A tap while running stops early and finishes; a tap while idle starts the recorder, the
		// indicator and the countdown.
		if (timerRunning) {
			resetTimer();
			
			onRecordingDone();
			
			confirmView.reset();
			timerRunning = false;
		} else {
			startRecorder();
			confirmView.start();


			//start the timer for this
			countdownTimer.start();
			timerRunning = true;

			handled.set(false);
		}

	}
}
