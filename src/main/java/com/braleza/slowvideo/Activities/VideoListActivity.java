/*
 * Lists the device's videos from the MediaStore after the read-storage permission is granted, and
 * sends the tapped one to SlowVideoActivity through static AppConfig fields. The query cursor is
 * kept, so a tap position can be read back from the same row the list was built from. Results
 * chain: OK from the editor (request 156) opens MyCreationActivity (request 123), and OK from that
 * closes this screen with OK. An interstitial is reloaded on each resume.
 */
package com.braleza.slowvideo.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.braleza.slowvideo.R;
import com.braleza.slowvideo.adapter.VideoListAdapter;
import com.braleza.slowvideo.utils.AppConfig;
import com.braleza.slowvideo.utils.VideoItem;

import java.util.ArrayList;

public class VideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    ListView videoListView;
    /**
     * List rows are built by walking this cursor in order, so an adapter position is also a cursor
     * position.
     */
    Cursor mediaCursor;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        bindViews();   // initiating UI
        checkPermissionAndLoad();
    }

    /**
     * Below Android 6 the permission comes with install, so videos load at once; otherwise request
     * code 5 is answered in onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        5);
            }
        } else {
            loadVideos();
        }
    }

    public void bindViews() {        // bind all views..
        videoListView = findViewById(R.id.ListView);


    }

    public void loadVideos() {

        final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

        // With no selection or sort order, every video row comes back in the provider's default
        // order; the activity manages the cursor's lifecycle.
        mediaCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

        final ArrayList<VideoItem> videoItemArrayList = new ArrayList<>();
        // An empty result leaves the list empty, but the adapter and click listener are still set.
        if (mediaCursor.moveToFirst()) {
            do {
                VideoItem videoItem = new VideoItem();




                mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID));

                // getColumnIndexOrThrow throws if a requested column is absent; duration and size
                // are stored as strings.
                videoItem.setPath(mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(columns[1])));
                videoItem.setTitle(mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(columns[2])));
                videoItem.setDuration(mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(columns[3])));
                videoItem.setSize(mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(columns[4])));

                videoItemArrayList.add(videoItem);

            } while (mediaCursor.moveToNext());
        }


        videoListView.setAdapter(new VideoListAdapter(VideoListActivity.this, videoItemArrayList));
        videoListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Out-of-range positions make moveToPosition return false, so the tap is ignored.
        if (mediaCursor.moveToPosition(position)) {
            // file path of the selected video
            String path = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));         //  video file path ..!!
            // Keeps the text after the last slash: "/a/b/clip.mp4" gives "clip.mp4"; a path with
            // no slash gives lastIndexOf -1 + 1 = 0, the whole path.
            String videoName = path.substring(path.lastIndexOf("/") + 1);   // file name..

            AppConfig.selectedVideoName = videoName;
            Bundle bundle = new Bundle();


            // The path travels through AppConfig, not the intent; the bundle added below holds no
            // entries.
            AppConfig.selectedVideoPath = path;
            Intent intent = new Intent(VideoListActivity.this, SlowVideoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,156);
            showInterstitialAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves the chain on; a cancelled editor just returns to this list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 156:
                    Intent intent=new Intent(VideoListActivity.this,MyCreationActivity.class);
                    startActivityForResult(intent,123);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
           loadInterstitialAd();
    }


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

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant the list loads. On a denial it asks again only when the system says a
        // rationale should be shown, so a permanent denial leaves the list empty.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               loadVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        5);
            }
        }
    }

}
