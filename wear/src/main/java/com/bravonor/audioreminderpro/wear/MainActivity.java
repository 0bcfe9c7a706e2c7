/*
 * Records from the microphone for as long as the screen is in the foreground. onResume connects a
 * private GoogleApiClient and starts a worker thread in startRecording, which writes 16-bit mono
 * PCM at 8000 Hz to a file until the volatile recording flag turns false. onPause clears that flag
 * and joins the thread, so the file is closed and pushed by sendReminderFile before the listener
 * is removed and the client disconnected. getTempFilename and sendReminderFile each build the same
 * path, which is how the recording reaches the send step.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.wearable.view.GridViewPager;
import android.util.Log;

import com.bravonor.audioreminderpro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records from the microphone while it is shown, then pushes the file as an asset at path "/m4a".
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

	GridViewPager pager;
	MainPagerAdapter adapter;

	private int recordBufferSize;
	//recorder and recording
	private AudioRecord recorder;
	private byte[] buffer;
	/**
	 * Written on the main thread by onResume and onPause and read by the recording thread, hence
	 * volatile so the loop sees the change.
	 */
	private volatile boolean recording = true;
	private Thread recordingThread;
	private int recordRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;//mono is for wear
	
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	int outputSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
	int minBufferSize = AudioRecord.getMinBufferSize(outputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	private GoogleApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_grid);
		Log.i("MainActivity", "init");

		pager = (GridViewPager) findViewById(R.id.fragment_container);

		adapter = new MainPagerAdapter(this, getFragmentManager());
		pager.setAdapter(adapter);

		apiClient = new GoogleApiClient.Builder(this)
		.addApi(Wearable.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
	}

	/**
	 * Runs on recordingThread, not the UI thread. If the output file cannot be opened it returns
	 * before any recorder exists, so nothing is recorded or sent.
	 */
	private void startRecording() {
		
		
		Log.d("RECORDING", "startRecording init");
		
		//start building the file
		String outfile = getTempFilename();
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(outfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// The buffer is the minimum size AudioRecord reports for 8000 Hz mono 16-bit, and each
		// read asks for up to that many bytes.
		recordBufferSize = AudioRecord.getMinBufferSize(recordRate, AudioFormat.CHANNEL_IN_MONO, audioFormat);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, recordRate, AudioFormat.CHANNEL_IN_MONO, audioFormat, recordBufferSize);

		buffer = new byte[recordBufferSize];
		recorder.startRecording();

		while (recording) {

			int read = recorder.read(buffer, 0, recordBufferSize);

			// Only the bytes read are written; error codes write nothing.
			if (read > 0) {

				try {
					outStream.write(buffer, 0, read);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		
		// The recorder is released and the stream closed before sendReminderFile runs, so the file
		// it measures and reads is complete.
		recorder.release();
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//when done we should also send it to the bluetooth device...
		try {
			sendReminderFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getTempFilename(){
		Log.d("RECORDING", "getTempFilename init");
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(filepath + "/AudioReminder/");

		if (!folder.exists()) {
			folder.mkdirs();
		}

		// fileCount stays 0, so the path is always <external storage>/AudioReminder/0.m4a and each
		// recording overwrites the previous one.
		int fileCount = 0;

		File tempFile = new File(folder, fileCount+".m4a");

		return (tempFile.getAbsolutePath());
	}

	public void sendReminderFile() {
		Log.d("RECORDING", "sendReminderFile init");

		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(filepath + "/AudioReminder/");

		if (!folder.exists()) {
			folder.mkdirs();
		}

		int fileCount = 0;

		// Same path as getTempFilename, so the asset holds the recording.
		File tempFile = new File(folder, fileCount+".m4a");

		// The whole file goes into one array sized from its length, which then becomes the Asset
		// under the recording key.
		int size = (int) tempFile.length();
		byte[] bytes = new byte[size];

		try {
			FileInputStream in = new FileInputStream(tempFile);
			in.read(bytes);
			in.close();
		} catch (Exception e) {
		}

		Asset asset = Asset.createFromBytes(bytes);

		//get all the stuffs ready and push it
		PutDataMapRequest dataMap = PutDataMapRequest.create("/m4a");

		dataMap.getDataMap().putAsset("com.bravonor.audioreminderpro.wear.recording",asset);

		PutDataRequest request = dataMap.asPutDataRequest();

		// The put is started without waiting for its result; it relies on apiClient, which
		// onResume connected.
		Wearable.DataApi.putDataItem(apiClient, request);
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		Log.d("google client", "onConnected init");
		Wearable.DataApi.addListener(apiClient, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("google client", "onConnectionSuspended init");
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.d("google client", "onDataChanged init");

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("google client", "onConnectionFailed init");
	}


	@Override
	protected void onResume() {
		super.onResume();
		apiClient.connect();
		//instant record and send on entry, off the main thread until the screen is left
		recording = true;
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				startRecording();
			}
		});
		recordingThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving ends the recording, which is sent before the client disconnects.
		recording = false;
		try {
			// Blocks the main thread until startRecording returns, send step included.
			recordingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Wearable.DataApi.removeListener(apiClient, this);
		apiClient.disconnect();
	}
}
