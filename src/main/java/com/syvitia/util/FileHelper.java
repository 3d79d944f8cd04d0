/*
 * Stream helpers that share one 4096-byte copy loop: one collects a stream into UTF-8 text, the
 * other writes it to a file.
 */
package com.syvitia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String readStream(InputStream in) throws IOException {
        // The input is read to its end but left open for the caller to close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    /**
     * Writes the stream to dir/name, making the directory if needed, and returns the file.
     */
    public static File writeSDFromInput(String dir, String name, InputStream in) throws IOException {
        File folder = new File(dir);
        // The result of mkdirs is ignored; if the folder still cannot be made, the
        // FileOutputStream constructor throws FileNotFoundException.
        folder.mkdirs();
        File file = new File(folder, name);
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            // Only the output is closed, and it is closed even when the copy throws.
            out.close();
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
