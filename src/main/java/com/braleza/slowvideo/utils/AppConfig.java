package com.braleza.slowvideo.utils;

import android.os.Environment;

import com.braleza.slowvideo.Activities.SlowVideoActivity;

import java.io.File;

/**
 * Shared state of the screens: the video picked in the list, where slowed videos are saved and the
 * privacy policy address.
 */
public class AppConfig {

    public static String selectedVideoPath;
    public static String selectedVideoName;
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String folderName = "SlowVideo";
    public static String inputPath;
    public static String fileName;
    public static String privacyPolicyUrl = "file:///android_asset/privacy_policy.html";

    /** The same "mm:ss" text as the trim labels, so playback time and trim end compare equal. */
    public static String formatDuration(int ms) {
        return SlowVideoActivity.formatTime(ms, true);
    }

    public static void cleanupFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void cleanupRelativeFile(String path) {
        cleanupFile(storagePath + "/" + path);
    }
}
