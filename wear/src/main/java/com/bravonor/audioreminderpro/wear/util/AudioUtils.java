/*
 * Writes PCM samples in WAV byte order.
 */
package com.bravonor.audioreminderpro.wear.util;

import java.io.DataOutputStream;
import java.io.IOException;

public class AudioUtils {

    /** One 16-bit sample, low byte first (little-endian, as WAV holds it). */
    public static void writeShort(DataOutputStream out, short sample) throws IOException {
        // The short widens to int with its sign, so masking with 0xff keeps one byte: 2000 =
        // 0x07D0 writes 0xD0, then 0x07.
        out.write(sample & 0xff);
        out.write((sample >> 8) & 0xff);
    }
}
