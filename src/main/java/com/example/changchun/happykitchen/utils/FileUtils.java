/*
 * Writes bitmaps as JPEG files into a fixed folder on external storage and empties that folder.
 * Both methods work on the same SDPATH, which is computed once when the class loads.
 */
package com.example.changchun.happykitchen.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图时压缩后的图片缓存目录
 */
public class FileUtils {
    /**
     * Built from the external storage root, with a trailing slash, at class load.
     */
    private static String SDPATH = Environment.getExternalStorageDirectory() + "/slwx/formats/";

    /**
     * Creates the folder if needed and stores the bitmap as picName + ".JPEG" at JPEG quality 90.
     * An IOException is only printed, so callers get no sign of failure.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"))) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the entries directly inside the folder; the folder itself stays, and a missing
     * folder or a plain file at that path does nothing.
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }
}
