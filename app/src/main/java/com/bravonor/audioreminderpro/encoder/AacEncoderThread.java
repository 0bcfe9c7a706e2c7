/*
 * Reads a raw 16-bit mono PCM file and writes it as AAC-LC audio in an MPEG-4 file, all on this
 * thread while it runs. encode() drives one MediaCodec encoder and one MediaMuxer in a single
 * loop. Each pass feeds at most one input buffer from the file and drains at most one output
 * buffer into the muxer. The muxer's track is added and started only when the codec reports its
 * output format. The end-of-stream flag, queued after the last read, is what ends the loop.
 */
package com.bravonor.audioreminderpro.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a raw PCM file (16-bit mono, at the sample rate given) to AAC in an .m4a file with
 * Android's MediaCodec and MediaMuxer.
 */
public class AacEncoderThread extends Thread {
    /**
     * Wait for a codec buffer, in microseconds as MediaCodec's dequeue calls take it; when none is
     * ready, the pass just moves on.
     */
    private static final long TIMEOUT_US = 10000;

    private final String pcmPath;
    private final String m4aPath;
    private final int sampleRate;

    public AacEncoderThread(String pcmPath, String m4aPath) {
        this(pcmPath, m4aPath, 44100);
    }

    public AacEncoderThread(String pcmPath, String m4aPath, int sampleRate) {
        this.pcmPath = pcmPath;
        this.m4aPath = m4aPath;
        this.sampleRate = sampleRate;
    }

    @Override
    public void run() {
        try {
            encode();
        } catch (IOException e) {
            // An IOException can't leave run(), so it goes out unchecked and ends the thread
            // through its uncaught-exception handler.
            throw new IllegalStateException("encoding " + pcmPath + " failed", e);
        }
    }

    private void encode() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaMuxer muxer = new MediaMuxer(m4aPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Stays -1 until the output format is known; both writing samples and stopping the muxer
        // test it.
        int track = -1;
        long samplesRead = 0;
        boolean inputDone = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try (InputStream in = new FileInputStream(pcmPath)) {
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        byte[] chunk = new byte[buffer.remaining()];
                        int read = in.read(chunk);
                        // Presentation time comes from the samples queued so far: after 2048
                        // samples at 44100 Hz it is 2048 * 1000000 / 44100 = 46439 µs.
                        long timeUs = samplesRead * 1000000L / sampleRate;
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, timeUs, 0);
                            // Two bytes per 16-bit mono sample, so a 4096-byte read adds 2048
                            // samples.
                            samplesRead += read / 2;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer needs its track before start(), and the format with the codec's
                    // setup data only arrives now, so neither call can come earlier.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    // Codec-config buffers are left out because the track format already carries
                    // them; empty buffers, and any that come before the muxer starts, are dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        muxer.writeSampleData(track, out, info);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            // stop() is only valid on a started muxer, which track >= 0 marks; release() runs
            // either way.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
