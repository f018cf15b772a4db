/*
 * Reads every byte behind a Uri through the content resolver and returns them as Base64 text. If
 * opening or reading fails, it returns an empty string.
 */
package com.lvrenyang.nzutils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NZUriUtils {
    public static String getUriContentBase64(Context context, Uri uri)
    {
        String base64Content = "";
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The auto-close stream also closes the file descriptor when the stream closes.
            try (InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(
                    context.getContentResolver().openFileDescriptor(uri, "r"))) {
                byte[] buffer = new byte[4096];
                int length;
                // Copies in 4096-byte chunks until read returns -1, so the whole content is held
                // in memory.
                while ((length = is.read(buffer)) != -1)
                    data.write(buffer, 0, length);
            }
            // Base64.DEFAULT breaks the output into lines of 76 characters.
            base64Content = Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return base64Content;
    }
}
