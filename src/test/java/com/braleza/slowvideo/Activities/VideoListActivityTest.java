/*
 * Tests of the launcher screen. Two videos are inserted into the shadow MediaStore and the
 * activity is started from the package's launch intent. The tests check the storage permission
 * flow and the rows the adapter builds. They also check that the interstitial is replaced on
 * resume and that activity results hand off to the slow screen and then the creations screen.
 * answer feeds permission results back through the framework's own dispatch.
 */
package com.braleza.slowvideo.Activities;

import static android.provider.MediaStore.Video.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * The DATA path the store assigned to the second video, compared with the selection after a
     * tap.
     */
    private String partyPath;

    /** Starts the app as the launcher does, with two videos in MediaStore. */
    private ActivityController<VideoListActivity> launch() {
        // beach is inserted first and the list test expects that order. Its 75500 ms and 2000000
        // bytes show as 01:15 and 2.00 MB.
        addVideo("Movies/", "beach", 75500, 2000000);
        partyPath = addVideo("DCIM/", "party", 5000, 900);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.braleza.slowvideo");
        // Resolving the launch intent confirms that VideoListActivity is the app's entry point.
        assertEquals(VideoListActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(VideoListActivity.class, launcher).setup();
    }

    private static String addVideo(String folder, String title, int duration, int size) {
        ContentValues values = new ContentValues();
        values.put(RELATIVE_PATH, folder);
        values.put(DISPLAY_NAME, title + ".mp4");
        values.put(TITLE, title);
        values.put(DURATION, duration);
        values.put(SIZE, size);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // insert returns the new row's uri; querying its DATA column gives the file path the store
        // assigned.
        Cursor row = resolver.query(resolver.insert(EXTERNAL_CONTENT_URI, values), new String[]{DATA}, null, null, null);
        row.moveToFirst();
        return row.getString(0);
    }

    /** Hands the permission dialog's answer back the way the framework does. */
    private static void answer(Activity activity, int grantResult) {
        // Packs the permission names and results into the reply intent. Activity's hidden
        // dispatchRequestPermissionsResult is then called by reflection, so the activity's result
        // callback runs as it would after a real dialog.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grantResult});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 5), ClassParameter.from(Intent.class, data));
    }

    private static String rowText(ListView list, int position, int id) {
        // Asks the adapter for a new row with no recycled view, so getView inflates and fills it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsVideosAndOpensTheTappedOne() {
        // Granted before launch, so the list fills at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ActivityController<VideoListActivity> controller = launch();
        VideoListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.ListView);
        // Reads the ad through its private field name, so renaming that field breaks this test.
        Object ad = ReflectionHelpers.getField(activity, "interstitialAd");
        controller.pause().resume();
        assertNotSame("a new interstitial on every resume", ad, ReflectionHelpers.getField(activity, "interstitialAd"));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("beach", rowText(list, 0, R.id.rowTitle));
        assertEquals("01:15", rowText(list, 0, R.id.rowDuration));
        assertEquals("2.00 MB", rowText(list, 0, R.id.rowSize));
        assertEquals("party", rowText(list, 1, R.id.rowTitle));
        assertEquals("00:05", rowText(list, 1, R.id.rowDuration));
        assertEquals("900 B", rowText(list, 1, R.id.rowSize));

        // Tapping the second row stores its path, and the name after the last slash, then starts
        // the slow screen for a result with code 156.
        list.performItemClick(null, 1, 1);
        assertEquals(partyPath, AppConfig.selectedVideoPath);
        assertEquals(partyPath.substring(partyPath.lastIndexOf('/') + 1), AppConfig.selectedVideoName);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(156, started.requestCode);
        assertEquals(SlowVideoActivity.class.getName(), started.intent.getComponent().getClassName());

        // An OK result from the slow screen makes the list open the creations screen with code
        // 123.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertEquals(MyCreationActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void asksForStorageAgainUnlessRefusedForGoodAndListsNothingBefore() {
        // Without the permission, the launch asks for it with code 5 and sets no adapter.
        VideoListActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.findViewById(R.id.ListView);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{READ}, asked.requestedPermissions);
        assertNull(list.getAdapter());

        // When a rationale would be shown, a denial triggers a new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        assertNull(list.getAdapter());

        // "Don't ask again": the system answers at once, so asking again would loop.
        asked = shadow.getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // The same object means no new request was made.
        assertSame(asked, shadow.getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Once granted, the answer loads both videos.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, list.getAdapter().getCount());
    }
}
