package com.telmezo.ltoffice.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Writes the bitmap as a JPEG to path, making its folder first. */
    public static void saveFileByBitmap(Bitmap bitmap, String dir, String path) throws IOException {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Saves the bitmap under the given name in the app's folder and returns its path. */
    public static String getDesignationFilePath(String name, Bitmap bitmap) throws IOException {
        String path = RecorderUtils.DIR + name + ".png";
        new File(RecorderUtils.DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
