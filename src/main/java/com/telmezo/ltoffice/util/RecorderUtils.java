package com.telmezo.ltoffice.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;

/** File names for edited videos and thumbnails, and the ffmpeg argument lines that make them. */
public class RecorderUtils {
    public static final String DIR = Environment.getExternalStorageDirectory() + "/ltoffice/video/";

    private static String name(String path) {
        String name = new File(path).getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The folder of the video's thumbnails. */
    public static String getThumb(String videoPath) {
        return DIR + "thumb_" + name(videoPath) + "/";
    }

    /** The thumbnails' path pattern, numbered from 1 by %d. */
    public static String getThumbPath(String videoPath) {
        return getThumb(videoPath) + "%d.jpg";
    }

    public static String getThumbPath(String videoPath, int index) {
        return String.format(getThumbPath(videoPath), index);
    }

    /** ffmpeg arguments for num frames spread over the video's seconds. */
    public static String ffmpegFindThumbMultipleCmd(String in, String outPattern, float seconds, int num) {
        new File(outPattern).getParentFile().mkdirs();
        return "-i " + in + " -vf fps=" + num + "/" + Math.max(seconds, 0.1f) + " -frames:v " + num + " " + outPattern;
    }

    public static String getVideoFileByTime() {
        new File(DIR).mkdirs();
        return DIR + "VID_" + System.currentTimeMillis() + ".mp4";
    }

    public static String ffmpegComprerssCmd(String in, String out) {
        return "-i " + in + " -c:v libx264 -preset veryfast -crf 28 -c:a aac -b:a 96k " + out;
    }

    /** The same name for the same speed, so an encoded speed is reused. */
    public static String changeFileNameBySpeed(String path, float speed) {
        return DIR + name(path) + "_speed" + speed + ".mp4";
    }

    public static String changeFileName(String path, String tag) {
        return DIR + name(path) + "_" + tag + System.currentTimeMillis() + ".mp4";
    }

    /** ffmpeg arguments that change the audio by volume dB and copy the video. */
    public static String ffmpegVolumeCmd(String in, String out, int volume) {
        return "-i " + in + " -c:v copy -af volume=" + volume + "dB " + out;
    }

    /** Saves the video's first frame and returns its path ("" when none can be read). */
    public static String saveThumbByStrote(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            String thumb = getThumb(path) + "cover.jpg";
            FileUtil.saveFileByBitmap(frame, getThumb(path), thumb);
            return thumb;
        } catch (Exception e) {
            return "";
        }
    }
}
