/*
 * Describes PCM audio for WavExporter. create is the only way to build one, and it always fixes
 * mono and 16 bits, leaving only the sample rate to choose.
 */
package com.bravonor.audioreminderpro.wav;

/** Raw PCM as the watch records it: 16-bit little-endian samples, mono, at a sample rate. */
public final class PcmFormat {
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;

    private PcmFormat(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public static PcmFormat create(int sampleRate) {
        return new PcmFormat(sampleRate, 1, 16);
    }
}
