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

    /** Saves the bitmap under the given name in the app's folder and returns its path ("" if it can't be written). */
    public static String getDesignationFilePath(String name, Bitmap bitmap) {
        String path = RecorderUtils.DIR + name + ".png";
        try {
            saveFileByBitmap(bitmap, RecorderUtils.DIR, path);
            return path;
        } catch (IOException e) {
            return "";
        }
    }
}
