/*
 * Stand-in for the EpMedia library's editor (native FFmpeg, published on JitPack only, not on Maven
 * Central): each edit hands on to this machine's ffmpeg (Debian's package) on a background thread,
 * reporting progress (0..1, from ffmpeg's "time=" against the duration in µs), success and failure
 * to the listener from that thread, as the library's native callbacks do.
 */
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    public enum PTS { VIDEO, AUDIO, ALL }

    public static class OutputOption {
        final String path;

        public OutputOption(String path) {
            this.path = path;
        }
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    /** Runs ffmpeg with the given arguments (without the leading "ffmpeg"); duration in µs. */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        run(new ArrayList<>(Arrays.asList(cmd.trim().split("\\s+"))), duration, listener);
    }

    /** Mixes the audio file into the video at the given volumes (the video keeps its length). */
    public static void music(String videoIn, String audioIn, String out, float videoVolume, float audioVolume,
                             OnEditorListener listener) {
        String filter = videoVolume == 0
                ? "[1:a]volume=" + audioVolume + "[a]"
                : "[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + audioVolume + "[a1];[a0][a1]amix=inputs=2:duration=first[a]";
        run(new ArrayList<>(Arrays.asList("-i", videoIn, "-stream_loop", "-1", "-i", audioIn, "-filter_complex", filter,
                "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-shortest", out)), Jni.VideoUitls.getDuration(videoIn), listener);
    }

    /** Plays the video and/or its audio `times` as fast. */
    public static void changePTS(String in, String out, float times, PTS pts, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", in));
        if (pts != PTS.AUDIO) args.addAll(Arrays.asList("-filter:v", "setpts=" + (1 / times) + "*PTS"));
        if (pts != PTS.VIDEO) args.addAll(Arrays.asList("-filter:a", "atempo=" + times));
        args.add(out);
        run(args, (long) (Jni.VideoUitls.getDuration(in) / times), listener);
    }

    /** Draws the pictures over the video. */
    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", video.path));
        StringBuilder filter = new StringBuilder();
        String last = "0:v";
        for (int i = 0; i < video.draws.size(); i++) {
            EpDraw draw = video.draws.get(i);
            args.addAll(Arrays.asList("-i", draw.picture));
            filter.append(String.format("[%d:v]scale=%d:%d[p%d];[%s][p%d]overlay=%d:%d[v%d];",
                    i + 1, (int) draw.width, (int) draw.height, i, last, i, draw.x, draw.y, i));
            last = "v" + i;
        }
        if (filter.length() > 0) {
            args.addAll(Arrays.asList("-filter_complex", filter.substring(0, filter.length() - 1), "-map", "[" + last + "]", "-map", "0:a?"));
        }
        args.add(output.path);
        run(args, Jni.VideoUitls.getDuration(video.path), listener);
    }

    private static void run(List<String> args, long duration, OnEditorListener listener) {
        args.addAll(0, Arrays.asList("ffmpeg", "-y", "-nostdin", "-hide_banner"));
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher m = TIME.matcher(line);
                    if (m.find() && duration > 0) {
                        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        listener.onProgress((float) Math.min(1, seconds * 1_000_000 / duration));
                    }
                }
                if (process.waitFor() == 0) listener.onSuccess();
                else listener.onFailure();
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
    }
}
