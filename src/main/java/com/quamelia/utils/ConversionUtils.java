/*
 * Reads a whole byte stream into memory and decodes it as UTF-8 text.
 */
package com.quamelia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConversionUtils {

    public static String convertStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Closes the caller's stream even when a read throws; decoding only after all chunks are
        // joined keeps characters that straddle two reads intact.
        try (InputStream in = inputStream) {
            for (int count; (count = in.read(buffer)) != -1; ) {
                contents.write(buffer, 0, count);
            }
        }
        return contents.toString("UTF-8");
    }
}
