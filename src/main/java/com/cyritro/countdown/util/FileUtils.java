/*
 * Static file helpers: copyFile opens the two files and delegates to copyStream, which moves bytes
 * through a 1024-byte buffer and flushes at the end. The other two build locations in app-private
 * storage: a named file under the files directory, or a uniquely named tad_*.appdb temp file in
 * the cache directory.
 */
package com.cyritro.countdown.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copyStream(in, out);
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int count;
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which ends the loop; each pass writes only the count
        // actually read.
        while ((count = in.read(buffer)) > 0) {
             out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static File getFileInFilesDir(Context context, String fileName) {
        // Belongs to the app. deleted on uninstall.
        File internalDir = context.getFilesDir();
        return new File(internalDir, fileName);
    }

    public static File createTempDbFile(Context context) throws IOException {
        return File.createTempFile("tad_", ".appdb", context.getCacheDir());
    }

}
