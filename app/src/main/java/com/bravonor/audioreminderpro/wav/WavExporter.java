/*
 * Writes a 44-byte RIFF/WAVE header computed from the PcmFormat and the PCM file's length, then
 * copies the PCM bytes after it unchanged. The PCM file must already hold samples in the format
 * described.
 */
package com.bravonor.audioreminderpro.wav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Wraps a raw PCM file in a WAV (RIFF) header. */
public final class WavExporter {
    private WavExporter() {
    }

    public static void writeWav(PcmFormat format, File pcm, File wav) throws IOException {
        long dataSize = pcm.length();
        // Bytes per second: 16000 Hz, mono, 16-bit gives 16000 * 1 * 16 / 8 = 32000.
        int byteRate = format.sampleRate * format.channels * format.bitsPerSample / 8;
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            // The RIFF size is the whole file minus 8: the 36 header bytes after this field plus
            // the data.
            writeInt(out, (int) (36 + dataSize));
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            // Format tag 1 is uncompressed PCM.
            writeShort(out, 1);
            writeShort(out, format.channels);
            writeInt(out, format.sampleRate);
            writeInt(out, byteRate);
            writeShort(out, format.channels * format.bitsPerSample / 8);
            writeShort(out, format.bitsPerSample);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, (int) dataSize);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Little-endian; OutputStream.write keeps only the low 8 bits of each shifted value.
     */
    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }
}
