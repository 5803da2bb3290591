/*
 * Re-encodes part of a video by running the bundled ffmpeg executable as a child process with a
 * start offset, a duration and a video filter. The calling thread blocks until the process exits.
 * Failures are only logged, so a caller can tell the result only by checking the output file.
 */
package com.braleza.slowvideo.utils;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.IOException;

/** Runs the ffmpeg program on a range of a video and waits until it has written the output. */
public class VideoEncoder {

    public static void encode(String input, String filter, String output, String start, String duration) {
        // Creates the output folder when it is missing, before ffmpeg tries to write into it.
        new File(output).getParentFile().mkdirs();
        try {
            // Loader.load extracts the native ffmpeg executable for this platform and returns its
            // path.
            String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            // "-ss" and "-t" before "-i" seek the input to start and read only the given duration.
            // "-y" overwrites an existing output instead of prompting. Output is discarded, so no
            // unread pipe can fill and stall ffmpeg.
            Process process = new ProcessBuilder(ffmpeg, "-y", "-ss", start, "-t", duration,
                    "-i", input, "-filter:v", filter, output)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // The exit code is only logged; a nonzero code is not reported to the caller.
            Log.i("VideoEncoder", "ffmpeg exit code " + process.waitFor());
        } catch (IOException | InterruptedException e) {
            // A failed start and an interrupted wait both end here, which can leave the output
            // absent or partial.
            Log.e("VideoEncoder", "ffmpeg failed", e);
        }
    }
}
