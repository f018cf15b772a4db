/*
 * Shares content with other apps through the system chooser. Text is first written as a UTF-8 file
 * in a per-package temp folder on external storage, then its path is turned into a file Uri and
 * sent in an ACTION_SEND intent. Errors while writing or sharing text are printed and dropped, but
 * the path and Uri variants let exceptions through.
 */
package com.lvrenyang.nzutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class NZFileUtils {
    public static void shareFileFromText(Context context, String name, String text, String mime, String title)
    {
        try {
            // The folder name holds the package name, so each app writes to its own folder; a file
            // with the same name is overwritten.
            String dirString = Environment.getExternalStorageDirectory() + "/temp/" + context.getPackageName();
            File dirFile = new File(dirString);
            if(!dirFile.exists()) dirFile.mkdirs();
            String filePathName = dirString + "/" + name;
            File f = new File(filePathName);
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(text.getBytes("UTF-8"));
            }

            shareFileFromPath(context, filePathName, mime, title);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }

    public static void shareFileFromPath(Context context, String path, String mime, String title)
    {
        shareFileFromUri(context, Uri.fromFile(new File(path)), mime, title);
    }

    public static void shareFileFromUri(Context context, Uri uri, String mime, String title)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mime);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser makes the system list the matching apps under the given title instead of
        // opening a default one.
        context.startActivity(Intent.createChooser(shareIntent, title));
    }
}
