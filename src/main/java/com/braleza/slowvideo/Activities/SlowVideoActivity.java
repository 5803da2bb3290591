/*
 * Lets the user choose a time range of the selected video on a trim bar and a slowdown factor from
 * 2 to 6, then exports that range slowed down to a new MP4. The video path and name come from
 * static AppConfig fields set before launch. onCreate binds views before loadVideo, and the
 * prepared callback sizes the trim bar to the duration. Two self-reposting runnables poll the
 * player. The cut button parses the trim labels to whole seconds and starts VideoTrimTask, which
 * encodes off the main thread, registers the file with the media scanner and returns RESULT_OK to
 * the caller. An interstitial ad is reloaded on each resume.
 */
package com.braleza.slowvideo.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;
import com.braleza.slowvideo.utils.VideoEncoder;
import com.braleza.slowvideo.view.TrimVideoSeek;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SlowVideoActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

/**
 * Main-thread handler that carries only the progressRunnable chain; onDestroy removes it there.
 */
private final Handler handler = new Handler();
/**
 * Copies of the trim start and end labels, captured when cut is pressed, in the "mm:ss" form that
 * formatTime produces.
 */
private String startTimeText;
private String endTimeText;
private ImageView playButton;
private TextView durationText;
private SeekBar seekBar;
private TrimVideoSeek trimSeekBar;
private TextView minDurationText;
private TextView maxDurationText;
private TextView selectedDurationText;
private RadioButton speed2xButton, speed3xButton, speed4xButton, speed5xButton, speed6xButton;
private TextView cutButton;
private VideoView videoView;
private RadioGroup speedGroup;
private int checkedSpeedId;
/**
 * Slowdown multiplier, 2 until the radio group reports a change; only 2 to 6 are ever assigned,
 * matching the branches in doInBackground.
 */
int speedFactor = 2;


/**
 * setpts expression handed to VideoEncoder.encode; for factor 3 it is "setpts=3*PTS", which
 * multiplies each presentation timestamp by three.
 */
String filterExpression;


private TextView videoNameText;

/**
 * Whole seconds parsed from the trim labels; for "01:05" to "01:20" these become 65, 80 and a
 * duration of 15.
 */
private long startSeconds;
private long endSeconds, durationSeconds;


/**
 * Replaced by a fresh ad object on every onResume.
 */
private InterstitialAd interstitialAd;
/*** Re-posts itself every second on the trim bar; while paused it re-seeks the video to its current position. ***/
private Runnable syncTrimRunnable = new Runnable() {
    public void run() {
        if (trimSeekBar != null) ;
        if (videoView.isPlaying()) {
            trimSeekBar.postDelayed(syncTrimRunnable, 1000);
        } else {
            videoView.seekTo(videoView.getCurrentPosition());
            trimSeekBar.postDelayed(syncTrimRunnable, 1000);

        }
    }
};
TextView replaceVideoText ;
/**
 * Every 100 ms copies position and duration to the playback seek bar, refreshes the timer and
 * pauses once the position reaches the trim end.
 */
private Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
        seekBar.setProgress(videoView.getCurrentPosition());
        seekBar.setMax(videoView.getDuration());
        // Re-posted before the end check, so the chain keeps running even after it pauses the
        // video; only removeCallbacks stops it.
        handler.postDelayed(this, 100);
        durationText.setText("" + AppConfig.formatDuration(videoView.getCurrentPosition()));


        String trim_end = maxDurationText.getText().toString();
        Log.e("Log same trim_end", trim_end);

        // The end check compares formatted text, not milliseconds, so it fires only while the two
        // strings match exactly.
        String current_pos = "" + AppConfig.formatDuration(videoView.getCurrentPosition());
        Log.e("Log same current_pos", current_pos);


        // stop playback once the end of the trimmed range is reached
        if (current_pos.equalsIgnoreCase(trim_end)) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.ic_movie_play);
            Log.e("Log same value", current_pos + trim_end);
        } else {
            Log.e("Log same else value", current_pos + trim_end);
        }

    }
};

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_slow_video);
    initViews();
    loadVideo();
}


/**
 * Underlines the file name and hands the URI to the player; with no selected path it only logs and
 * the player stays empty.
 */
private void loadVideo() {
    if (AppConfig.selectedVideoPath != null) {
        SpannableString spanString = new SpannableString(AppConfig.selectedVideoName);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        videoNameText.setText(spanString);
        Uri videoUri = Uri.parse(AppConfig.selectedVideoPath);
        videoView.setVideoURI(videoUri);
        prepareVideo();
    } else {

        Log.i("cut", "video does not selected...");


    }

}
private void prepareVideo() {

    // Runs once the media is ready, so getDuration returns the real length in milliseconds.
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.getMeasuredHeight();
            videoView.getMeasuredWidth();

            trimSeekBar.postDelayed(syncTrimRunnable, 1000);

            // These three labels are the only place the cut button reads the selected range from.
            trimSeekBar.setSeekBarChangeListener(new TrimVideoSeek.TrimRangeListener() {
                @Override
                public void onRangeChanged(int minValue, int maxValue) {
                    minDurationText.setText(formatTime(minValue, true));
                    maxDurationText.setText(formatTime(maxValue, true));
                    selectedDurationText.setText(formatTime((maxValue - minValue), true));
                }
            });

            // The trim bar spans the full duration in ms with both thumbs at the ends; the minimum
            // gap is duration/90, e.g. a 90,000 ms clip gives a 1,000 ms minimum selection.
            trimSeekBar.setMaxValue(mp.getDuration());
            trimSeekBar.setLeftProgress(0);
            trimSeekBar.setRightProgress(mp.getDuration());
            trimSeekBar.setProgressMinDiff(mp.getDuration() / 90);

        }
    });

    videoView.setVideoPath(AppConfig.selectedVideoPath);

}

/**
 * Converts milliseconds to minutes:seconds, truncating leftover ms; 65,432 gives minutes 1 and
 * seconds 5, so "01:05" with padding or "1:05" without. Minutes are not wrapped into hours.
 */
public static String formatTime(int time, boolean padMinutes) {
    int minutes = time / 60000;
    int seconds = (time - minutes * 60 * 1000) / 1000;
    String prefix = (padMinutes && minutes < 10 ? "0" : "") + minutes + ":";
    return seconds < 10 ? prefix + "0" + seconds : prefix + seconds;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful result for request 123 is passed on to the caller as RESULT_OK and this screen
    // closes.
    if (resultCode == RESULT_OK) {
        switch (requestCode) {
            case 123:
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

}
private void initViews() {
    speedGroup = findViewById(R.id.myRadioGroup);
    replaceVideoText = findViewById(R.id.layreplaceVideo);


    videoView = findViewById(R.id.vvVideoView1);
    playButton = findViewById(R.id.btnvideoPlay1);
    durationText = findViewById(R.id.txtDuration1);
    seekBar = findViewById(R.id.seekVideo1);
    trimSeekBar = findViewById(R.id.seek_bar_trim1);
    minDurationText = findViewById(R.id.tvminduration1);
    maxDurationText = findViewById(R.id.tvmaxduration1);
    selectedDurationText = findViewById(R.id.setduration);
    cutButton = findViewById(R.id.btncut);
    videoNameText = findViewById(R.id.videoname);
    speed2xButton = findViewById(R.id.rb2x);
    speed3xButton = findViewById(R.id.rb3x);
    speed4xButton = findViewById(R.id.rb4x);
    speed5xButton = findViewById(R.id.rb5x);
    speed6xButton = findViewById(R.id.rb6x);

    seekBar.setOnSeekBarChangeListener(this);
    playButton.setOnClickListener(this);
    replaceVideoText.setOnClickListener(this);
    cutButton.setOnClickListener(this);

    // Maps each radio button ID to its factor; any other ID leaves the previous factor in place.
    speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            if (checkedId == R.id.rb2x) {
                speedFactor = 2;
            } else if (checkedId == R.id.rb3x) {
                speedFactor = 3;
            } else if (checkedId == R.id.rb4x) {
                speedFactor = 4;
            } else if (checkedId == R.id.rb5x) {
                speedFactor = 5;
            } else if (checkedId == R.id.rb6x) {
                speedFactor = 6;
            }
        }
    });


}


@Override
public void onBackPressed() {
    super.onBackPressed();
    // Clears the shared selection, which loadVideo and the cut button both test for null.
    AppConfig.selectedVideoPath = null;
}


@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

}

/**
 * Stops the 100 ms updates while the user drags, so the runnable does not pull the thumb back
 * under the finger.
 */
@Override
public void onStartTrackingTouch(SeekBar seekBar) {
    switch (seekBar.getId()) {
        case R.id.seekVideo1:
        handler.removeCallbacks(progressRunnable);
        break;
    }
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
    switch (seekBar.getId()) {
        case R.id.seekVideo1:
        handler.removeCallbacks(progressRunnable);
        // Seeks to where the thumb was dropped, then restarts the 100 ms chain.
        videoView.seekTo(this.seekBar.getProgress());
        startProgressUpdates();
        break;
    }
}

@Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.layreplaceVideo:
            finish();
        break;
        case R.id.btncut:
            startTimeText = minDurationText.getText().toString();
            endTimeText = maxDurationText.getText().toString();

            if (AppConfig.selectedVideoPath != null) {
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                // UTC makes the parsed Date's epoch value equal the label offset itself: "01:05"
                // becomes 65,000 ms and so 65 s. A local zone would shift it by the zone offset.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date startDate = null, endDate = null;
                try {
                    startDate = format.parse(startTimeText);
                    endDate = format.parse(endTimeText);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                startSeconds = startDate.getTime() / 1000;
                endSeconds = endDate.getTime() / 1000;
                Log.i("cut", "" + startSeconds);

                Log.i("cut", "" + endSeconds);

                durationSeconds = endSeconds - startSeconds;


                checkedSpeedId = speedGroup.getCheckedRadioButtonId();

                // A selection under one second renders as "00:00" in formatTime and is rejected
                // here before any encoding starts.
                if (selectedDurationText.getText().equals("00:00")) {

                    Toast.makeText(this, "Select atleast 1 sec..", Toast.LENGTH_SHORT).show();

                } else {
                    new VideoTrimTask().execute();
                }

            } else {

                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
            }

        break;
        case R.id.btnvideoPlay1:
            togglePlayback();
        break;
    }
}

/**
 * Pausing shows the raw millisecond position in the timer. Playing always restarts from the left
 * trim edge, because it seeks there after start, and it restarts the progress chain.
 */
public void togglePlayback() {
    if (videoView != null) {
        if (videoView.isPlaying()) {
            videoView.pause();
            durationText.setText("" + videoView.getCurrentPosition());
            playButton.setBackgroundResource(R.drawable.ic_movie_play);
            trimSeekBar.postDelayed(syncTrimRunnable, 1000);
            trimSeekBar.setSliceBlocked(false);
            trimSeekBar.stopPlaybackIndicator();

        } else {
            playButton.setBackgroundResource(R.drawable.ic_movie_pause);
            videoView.start();
            startProgressUpdates();
            videoView.seekTo(trimSeekBar.getLeftProgress());
            trimSeekBar.postDelayed(syncTrimRunnable, 1000);
            trimSeekBar.setSliceBlocked(false);
            trimSeekBar.startPlaybackIndicator(trimSeekBar.getLeftProgress());

        }
    }
}

@Override
protected void onResume() {
    super.onResume();
 // A new ad is requested on each resume so one may be ready by the time an export finishes.
 loadInterstitialAd();
}

@Override
protected void onDestroy() {
    // The polling chains re-post themselves, so they are removed here to stop reading the released
    // video view.
    handler.removeCallbacks(progressRunnable);
    trimSeekBar.removeCallbacks(syncTrimRunnable);
    super.onDestroy();
}

/**
 * The first progress tick comes 100 ms after this call; each tick then schedules the next.
 */
private void startProgressUpdates() {
    handler.postDelayed(progressRunnable, 100);

}


/**
 * Shows a blocking dialog on the main thread, encodes on a background thread, then shows a success
 * dialog back on the main thread.
 */
private class VideoTrimTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog progressDialog;
    private String outputPath;

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(SlowVideoActivity.this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot interact until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing Video...");
        progressDialog.show();

    }



    @Override
    protected Void doInBackground(Void... params) {

        // Output names are built from a timestamp down to the second, so two exports started
        // within the same second get the same name.
        String dateOutput = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new java.util.Date()).toString();


        outputPath = AppConfig.storagePath + "/" + AppConfig.folderName + "/Slow_" + dateOutput + ".mp4";

        if (speedFactor == 2) {
            filterExpression = "setpts=2*PTS";
        } else if (speedFactor == 3) {
            filterExpression = "setpts=3*PTS";
        } else if (speedFactor == 4) {
            filterExpression = "setpts=4*PTS";
        } else if (speedFactor == 5) {
            filterExpression = "setpts=5*PTS";
        } else if (speedFactor == 6) {
            filterExpression = "setpts=6*PTS";
        }

        // Passes the input path, the filter, the output path, and the start and duration as
        // decimal second strings, e.g. "65" and "15".
        VideoEncoder.encode(
                AppConfig.selectedVideoPath,
                filterExpression,
                outputPath,
                "" + startSeconds,
                "" + durationSeconds
        );
        // Registers the new MP4 with the media store so that gallery apps can list it; no
        // completion callback is used.
        MediaScannerConnection.scanFile(SlowVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);

        System.out.println("input = " + AppConfig.inputPath);
        System.out.println("output = " + outputPath);
        // Removes the file named by AppConfig.fileName inside the output folder, addressed once by
        // absolute path and once by relative path.
        AppConfig.cleanupFile(AppConfig.storagePath + "/" + AppConfig.folderName + "/" + AppConfig.fileName);
        AppConfig.cleanupRelativeFile(AppConfig.folderName + "/" + AppConfig.fileName);


        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // The progress dialog is dismissed before the success dialog is shown.
        progressDialog.dismiss();
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(SlowVideoActivity.this);
        sweetAlertDialog.setTitleText("Successfully created.!").setConfirmText("OK").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

        sweetAlertDialog.show();
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                // The ad shows only if one has loaded. RESULT_OK then makes VideoListActivity
                // (request 156) open MyCreationActivity.
                showInterstitialAd();
                setResult(RESULT_OK);
                finish();

                sweetAlertDialog.dismiss();

            }
        });

    }

}

/**
 * Builds an ad for the placement ID in the string resource, with empty listener callbacks; loading
 * happens in the background, so showInterstitialAd checks isAdLoaded before showing it.
 */
private void loadInterstitialAd() {
    interstitialAd = new InterstitialAd(this, getResources().getString(R.string.inter_fb));
    interstitialAd.setAdListener(new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    });

    // Load ads into Interstitial Ads
    interstitialAd.loadAd();
}

// Method to display the Interstitial Ad
private void showInterstitialAd() {
    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
        interstitialAd.show();
    }
}

}
