/*
 * Reads a whole file into memory in 8 KB chunks.
 */
package com.bravonor.audioreminderpro.wear.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The whole file; a file that can't be read throws an unchecked exception. */
    public static byte[] readBytes(File file) {
        // try-with-resources closes the stream on every path, including the rethrow as
        // IllegalStateException.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            // read returns -1 only at end of file, and a short read copies only the bytes it
            // actually got.
            while ((read = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, read);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
