/*
 * End-to-end tests of the cut. A real 5 s clip is made with the bundled ffmpeg and opened in the
 * slow screen with a chosen trim range, then cut at a chosen speed. The test probes the written
 * file's length and checks that the creations list shows it. The second test covers the two
 * refusal toasts. AppConfig.storagePath points at a fresh temporary folder, so the output folder
 * starts out absent.
 */
package com.braleza.slowvideo.Activities;

import static com.braleza.slowvideo.Activities.SlowVideoActivityTest.drag;
import static com.braleza.slowvideo.Activities.SlowVideoActivityTest.player;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.VideoView;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;

import org.bytedeco.javacpp.Loader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MakeSlowVideoTest {

    /**
     * JUnit recreates this folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Runs a bundled native program and returns its combined output. A nonzero exit code fails the
     * test with that output as the message.
     */
    private static String run(Class<?> program, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Loader.load(program);
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a full pipe from blocking the process.
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Opens the slow screen on a 5 s clip as the list opens it, and sets the trim range. */
    private SlowVideoActivity openAndTrim(String path, int startMs, int endMs) throws Exception {
        // AppConfig is static, so these values must be set before the activity is built, and they
        // stay set for later tests.
        AppConfig.storagePath = storage.getRoot().getPath();
        AppConfig.selectedVideoPath = path;
        AppConfig.selectedVideoName = new File(path).getName();
        SlowVideoActivity activity = Robolectric.buildActivity(SlowVideoActivity.class).setup().get();
        // Fires the prepared callback by hand with a player reporting 5000 ms, the clip length the
        // drags below assume.
        shadowOf((VideoView) activity.findViewById(R.id.vvVideoView1)).getOnPreparedListener().onPrepared(player(path, 5000));
        // Each drag starts on the current handle position so the nearer-handle rule moves the
        // intended one: first the left handle from 0, then the right from the clip end.
        drag(activity.findViewById(R.id.seek_bar_trim1), 0, startMs, 5000);
        drag(activity.findViewById(R.id.seek_bar_trim1), 5000, endMs, 5000);
        return activity;
    }

    @Test
    public void cutWritesTheRangeThreeTimesSlowerThenReturnsOkAndMyCreationsListsIt() throws Exception {
        File clip = new File(storage.getRoot(), "clip.mp4");
        // ffmpeg's lavfi test source generates a 5 s, 64x64, 10 fps clip, so no media file is
        // needed.
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-f", "lavfi", "-i", "testsrc=duration=5:size=64x64:rate=10", clip.getPath());
        SlowVideoActivity activity = openAndTrim(clip.getPath(), 1000, 4000);
        // 3x speed on the range from 1000 to 4000 ms turns 3 s of source into about 9 s, which the
        // probe checks to within 0.5 s.
        activity.findViewById(R.id.rb3x).performClick();
        activity.findViewById(R.id.btncut).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Polls up to 600 times at 100 ms, about a minute, and idles the main looper each time so
        // work posted back to it runs and the completion dialog can appear.
        for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File[] made = new File(storage.getRoot(), AppConfig.folderName).listFiles();
        // Exactly one file means one output per cut and nothing else left in the folder.
        assertEquals(1, made.length);
        assertTrue(made[0].getName(), made[0].getName().matches("Slow_.*\\.mp4"));
        // With these options ffprobe prints only the container duration, as bare seconds.
        String seconds = run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", made[0].getPath());
        assertEquals(9.0, Double.parseDouble(seconds), 0.5);

        // Confirming the completion dialog must finish the screen with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A fresh creations screen reads the same folder, so its single row must be the made
        // file's name.
        ListView creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get().findViewById(R.id.ListView);
        assertEquals(1, creations.getAdapter().getCount());
        assertEquals(made[0].getName(), creations.getAdapter().getItem(0));
    }

    @Test
    public void cutRejectsARangeUnderOneSecondAndAMissingVideo() throws Exception {
        // 900 ms is under the 1 s minimum, so the cut is refused before anything is written and no
        // output folder appears; the path need not exist.
        openAndTrim("/sdcard/Movies/clip.mp4", 0, 900).findViewById(R.id.btncut).performClick();
        assertEquals("Select atleast 1 sec..", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(storage.getRoot(), AppConfig.folderName).exists());

        // A null selection is the other refusal case, tried on a new screen.
        AppConfig.selectedVideoPath = null;
        Robolectric.buildActivity(SlowVideoActivity.class).setup().get().findViewById(R.id.btncut).performClick();
        assertEquals("Select video..", ShadowToast.getTextOfLatestToast());
    }
}
