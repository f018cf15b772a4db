package com.lvrenyang.nzutils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class NZUriUtils {
    /**
     * Returns the content as Base64 with DEFAULT flags, which insert line breaks. Any failure,
     * such as an unreadable uri, yields an empty string.
     */
    public static String getUriContentBase64(Context context, Uri uri)
    {
        String base64Content = "";
        try {
            FileDescriptor fileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
            FileInputStream is = new FileInputStream(fileDescriptor);
            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            is.close();
            base64Content = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return base64Content;
    }
}
