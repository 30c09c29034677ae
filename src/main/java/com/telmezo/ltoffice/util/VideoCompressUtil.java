package com.telmezo.ltoffice.util;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

/** Runs an ffmpeg argument line; progress reaches the listener as 0..1 of the duration (µs). */
public class VideoCompressUtil {
    public static void exec(String cmd, long duration, OnEditorListener listener) {
        EpEditor.execCmd(cmd, duration, listener);
    }
}
