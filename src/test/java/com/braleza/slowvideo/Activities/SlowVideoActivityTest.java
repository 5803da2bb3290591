/*
 * Robolectric tests of the slow screen on a 90 s clip. Setup opens the activity on a path set in
 * AppConfig and fires the video's prepared callback by hand. The tests then drive the trim bar,
 * play button, video seek bar, speed buttons and navigation through real views and check the
 * labels and player state. player and drag are package-visible so the cut test can reuse them.
 */
package com.braleza.slowvideo.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;
import com.braleza.slowvideo.view.TrimVideoSeek;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlowVideoActivityTest {

    /**
     * Kept so a test can drive the rest of the lifecycle, through to destroy.
     */
    private ActivityController<SlowVideoActivity> controller;
    private SlowVideoActivity activity;
    private VideoView videoView;

    /** A player of the given length, as VideoView hands it to the prepared listener. */
    static MediaPlayer player(String path, int durationMs) throws Exception {
        // Registers the length for this path with the shadow media player, with no preparation
        // delay, so prepare succeeds and the player reports durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    /** Drags the handle at fromMs to toMs on the bar of a clip of clipMs. */
    static void drag(TrimVideoSeek trim, int fromMs, int toMs, int clipMs) {
        // 32 and 16 repeat the bar's two handle widths and one handle width, so these x values
        // land where toX puts fromMs and toMs.
        float track = trim.getWidth() - 32;
        float from = 16 + track * fromMs / clipMs, to = 16 + track * toMs / clipMs;
        long now = SystemClock.uptimeMillis();
        // The down event at the handle selects it, the move carries it to the target, and the up
        // event ends the gesture; the bar never reads y.
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertLabels(String start, String end, String length) {
        assertEquals(start, text(R.id.tvminduration1));
        assertEquals(end, text(R.id.tvmaxduration1));
        assertEquals(length, text(R.id.setduration));
    }

    @Before
    public void openPickedVideo() throws Exception {
        // Set before the activity is built so the screen opens on this video.
        AppConfig.selectedVideoPath = "/sdcard/Movies/clip.mp4";
        AppConfig.selectedVideoName = "clip.mp4";
        controller = Robolectric.buildActivity(SlowVideoActivity.class).setup();
        activity = controller.get();
        videoView = activity.findViewById(R.id.vvVideoView1);
        // Makes the VideoView itself report 90 s, matching the prepared player.
        shadowOf(videoView).setDuration(90000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player("/sdcard/Movies/clip.mp4", 90000));
    }

    @Test
    public void showsTheNameUnderlinedAndTheWholeClipOncePrepared() {
        assertEquals("clip.mp4", text(R.id.videoname));
        Spanned name = (Spanned) ((TextView) activity.findViewById(R.id.videoname)).getText();
        assertEquals(1, name.getSpans(0, name.length(), UnderlineSpan.class).length);
        assertEquals("/sdcard/Movies/clip.mp4", shadowOf(videoView).getVideoPath());
        // The labels are start, end and selected length; the untouched bar spans the whole clip.
        assertLabels("00:00", "01:30", "01:30");
    }

    @Test
    public void draggingHandlesUpdatesTheLabelsAndKeepsTheMinimumGap() {
        TrimVideoSeek trim = activity.findViewById(R.id.seek_bar_trim1);
        drag(trim, 0, 30000, 90000);
        assertLabels("00:30", "01:30", "01:00");
        // Pulling the right handle to 0 stops at the left handle plus the 1 s gap, which is 31 s.
        drag(trim, 90000, 0, 90000);
        assertLabels("00:30", "00:31", "00:01");
    }

    @Test
    public void playRunsFromTheLeftHandleUntilTheRightHandlesLabel() {
        drag(activity.findViewById(R.id.seek_bar_trim1), 0, 30000, 90000);
        ImageView play = activity.findViewById(R.id.btnvideoPlay1);
        SeekBar seekBar = activity.findViewById(R.id.seekVideo1);

        // Play starts at the left handle, 30000 ms, and switches the button to the pause image.
        play.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals(R.drawable.ic_movie_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        // The first tick sets the progress before the bar's max, so the bar follows from the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The progress bar and time label follow the player position, which is still at the left
        // handle.
        assertEquals(30000, seekBar.getProgress());
        assertEquals("00:30", text(R.id.txtDuration1));

        play.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_movie_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // After resuming, a seek-bar drag to 90000 moves the player there. Within 100 ms the
        // screen sees it has reached the right handle's label, 01:30, pauses, and resets the
        // button.
        play.performClick();
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(90000);
        activity.onStopTrackingTouch(seekBar);
        assertEquals(90000, videoView.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("paused at the right handle", videoView.isPlaying());
        assertEquals(R.drawable.ic_movie_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void speedButtonsSetTheFactorFromTwoxChecked() {
        // 2x starts checked with a factor of 2; clicking 6x down to 2x in turn must give 6, 5, 4,
        // 3 and 2.
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rb2x)).isChecked());
        assertEquals(2, activity.speedFactor);
        int[] buttons = {R.id.rb6x, R.id.rb5x, R.id.rb4x, R.id.rb3x, R.id.rb2x};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(6 - i, activity.speedFactor);
        }
    }

    @Test
    public void replaceVideoClosesTheScreenAndStopsPollingAndBackClearsTheSelection() {
        // Playing first starts the polling that the rest of this test watches.
        activity.findViewById(R.id.btnvideoPlay1).performClick();
        activity.findViewById(R.id.layreplaceVideo).performClick();
        assertTrue(activity.isFinishing());
        String shown = text(R.id.txtDuration1);
        // After destroy, a seek to 45 s and a second of main-looper time must leave the time label
        // unchanged.
        controller.pause().stop().destroy();
        videoView.seekTo(45000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no polling after the screen is gone", shown, text(R.id.txtDuration1));

        // selectedVideoPath is still set at this point; going back from a new screen must both
        // clear it and finish.
        SlowVideoActivity second = Robolectric.buildActivity(SlowVideoActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertNull(AppConfig.selectedVideoPath);
    }

    @Test
    public void formatTimeTruncatesSecondsAndPadsMinutesOnlyWhenAsked() {
        // 75500 ms truncates to 75 s, shown as 01:15. Without padding the minute shows as 1, and
        // minutes past 99 are not wrapped, so 6005000 ms shows as 100:05.
        assertEquals("01:15", SlowVideoActivity.formatTime(75500, true));
        assertEquals("1:15", SlowVideoActivity.formatTime(75500, false));
        assertEquals("100:05", SlowVideoActivity.formatTime(6005000, true));
        assertEquals("01:15", AppConfig.formatDuration(75500));
    }
}
