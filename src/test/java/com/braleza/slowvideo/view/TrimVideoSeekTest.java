/*
 * Unit tests of TrimVideoSeek on its own. Each test lays out a bar of known size and logs every
 * reported range as "min-max", then checks setter clamping and touch handling against that log.
 */
package com.braleza.slowvideo.view;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoSeekTest {

    private final List<String> ranges = new ArrayList<>();

    /** A 332 px bar (300 px of track between the handles) over 10 s, with a 1 s minimum gap. */
    private TrimVideoSeek bar() {
        TrimVideoSeek trim = new TrimVideoSeek(RuntimeEnvironment.getApplication(), null);
        // 332 px leaves 300 px of track between two 16 px handles, about 33 ms per pixel.
        trim.layout(0, 0, 332, 40);
        trim.setSeekBarChangeListener((min, max) -> ranges.add(min + "-" + max));
        trim.setMaxValue(10000);
        // The max is set before the right value, which would otherwise be capped at the old max of
        // 0. The gap is set last so it does not limit these two calls.
        trim.setRightProgress(10000);
        trim.setProgressMinDiff(1000);
        return trim;
    }

    private static void touch(TrimVideoSeek trim, int action, float x) {
        // Calls onTouchEvent directly, skipping dispatch, with both times at 0.
        trim.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void settersClampToTheRangeAndKeepTheMinimumGap() {
        TrimVideoSeek trim = bar();
        trim.setLeftProgress(-500);
        trim.setLeftProgress(9800);
        trim.setRightProgress(20000);
        trim.setRightProgress(3000);
        assertEquals(9000, trim.getLeftProgress());
        assertEquals("[0-0, 0-10000, 0-10000, 9000-10000, 9000-10000, 9000-10000]", ranges.toString());
    }

    @Test
    public void touchMovesTheNearerHandleWithinBoundsUnlessBlocked() {
        TrimVideoSeek trim = bar();
        // The first two log entries come from bar() and are skipped. x 250 is nearer the right
        // handle at 316, so it moves to (250 − 16) × 10000 / 300 = 7800. x 400 lies past the track
        // and is clamped to 10000.
        touch(trim, MotionEvent.ACTION_DOWN, 250);
        touch(trim, MotionEvent.ACTION_MOVE, 400);
        assertEquals("[0-7800, 0-10000]", ranges.subList(2, ranges.size()).toString());
        // x 20 picks the left handle and x 106 maps to (106 − 16) × 10000 / 300 = 3000; the up
        // event moves nothing.
        touch(trim, MotionEvent.ACTION_DOWN, 20);
        touch(trim, MotionEvent.ACTION_MOVE, 106);
        touch(trim, MotionEvent.ACTION_UP, 106);
        assertEquals(3000, trim.getLeftProgress());

        ranges.clear();
        // While blocked, the bar consumes touches but logs no range and keeps its handles.
        trim.setSliceBlocked(true);
        touch(trim, MotionEvent.ACTION_DOWN, 300);
        touch(trim, MotionEvent.ACTION_MOVE, 200);
        assertTrue(ranges.isEmpty());
        assertEquals(3000, trim.getLeftProgress());
    }
}
