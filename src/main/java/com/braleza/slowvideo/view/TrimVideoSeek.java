/*
 * Draws a trim range over a video's length in milliseconds. maxValue fixes the scale, the two
 * progress values bound the selection, and toX and toValue map between values and pixels on a
 * track inset by one handle width at each end. A touch down picks the nearer handle, and down and
 * move events drive the same clamping setters the host calls; each setter reports to the listener
 * and then redraws. setMaxValue must come before setRightProgress, because the right value is
 * capped at maxValue.
 */
package com.braleza.slowvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar in milliseconds from 0 to the max value, with a left and a right handle kept at least
 * progressMinDiff apart. Every change of the range, by touch or by a setter, is reported to the
 * TrimRangeListener.
 */
public class TrimVideoSeek extends View {

    /**
     * Called after every setter call, even when the values did not change, which is why the test
     * log repeats "9000-10000".
     */
    public interface TrimRangeListener {
        void onRangeChanged(int minValue, int maxValue);
    }

    /**
     * The track runs from HANDLE_WIDTH to the width minus HANDLE_WIDTH, so 0 and maxValue sit at
     * the handles' inner edges. The test drag helper hard-codes 16 and 32 to match this width.
     */
    private static final int HANDLE_WIDTH = 16;

    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint indicatorPaint = new Paint();

    private TrimRangeListener listener;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    /**
     * The gap is applied only when a handle next moves; setting it does not reclamp the current
     * range.
     */
    private int progressMinDiff;
    /**
     * When true, touches are consumed without moving anything; the setters still work.
     */
    private boolean sliceBlocked;
    /**
     * Chosen once on ACTION_DOWN and kept for the moves that follow, so a handle does not switch
     * mid-gesture.
     */
    private boolean draggingLeft;

    private boolean indicatorShown;
    private int indicatorPosition;
    /**
     * The uptime at which playback would have been at 0 ms, so uptime minus this value gives the
     * current position.
     */
    private long indicatorStartTime;
    private final Runnable indicatorTick = new Runnable() {
        @Override
        public void run() {
            // Position is the elapsed uptime capped at the right handle. The tick reposts every 30
            // ms until it reaches rightProgress, then stops but leaves the line drawn there.
            indicatorPosition = (int) Math.min(SystemClock.uptimeMillis() - indicatorStartTime, rightProgress);
            if (indicatorPosition < rightProgress) {
                postDelayed(this, 30);
            }
            invalidate();
        }
    };

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(255, 193, 7));
        handlePaint.setColor(Color.rgb(33, 33, 33));
        indicatorPaint.setColor(Color.rgb(198, 40, 40));
        indicatorPaint.setStrokeWidth(4);
    }

    public void setSeekBarChangeListener(TrimRangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Keeps the right handle on the track when the new max is smaller; a zero max pulls it to
        // 0.
        rightProgress = Math.min(rightProgress, maxValue);
        rangeChanged();
    }

    public void setLeftProgress(int progress) {
        // Clamped to the range from 0 to right minus the gap. With right at 10000 and a gap of
        // 1000, a request of 9800 becomes 9000 and a request of -500 becomes 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        rangeChanged();
    }

    public void setRightProgress(int progress) {
        // Clamped to the range from left plus the gap up to maxValue, and maxValue wins if the two
        // conflict. With left at 9000 and a gap of 1000, a request of 3000 becomes 10000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        rangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void startPlaybackIndicator(int fromMs) {
        // Removing any pending tick first stops a restart from running two timers at once.
        removeCallbacks(indicatorTick);
        indicatorShown = true;
        // Backdating the start by fromMs makes the first tick land on fromMs instead of 0.
        indicatorStartTime = SystemClock.uptimeMillis() - fromMs;
        // The first tick runs at once on the calling thread; later ticks come from the view's
        // queue.
        indicatorTick.run();
    }

    public void stopPlaybackIndicator() {
        removeCallbacks(indicatorTick);
        indicatorShown = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the timer stops when the view leaves the window.
        removeCallbacks(indicatorTick);
        super.onDetachedFromWindow();
    }

    private void rangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float toX(int value) {
        int track = getWidth() - 2 * HANDLE_WIDTH;
        // A zero max puts every value at the left edge instead of dividing by zero. On a 300 px
        // track, 3000 of 10000 maps to 16 + 90 = 106.
        return HANDLE_WIDTH + (maxValue == 0 ? 0 : (float) value * track / maxValue);
    }

    private int toValue(float x) {
        int track = getWidth() - 2 * HANDLE_WIDTH;
        // The inverse of toX, rounded to whole milliseconds and not clamped, because the setters
        // clamp. At x 250 over 10000, (250 − 16) × 10000 / 300 = 7800.
        return Math.round((x - HANDLE_WIDTH) * maxValue / track);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still claims the gesture while blocked or before a length is set.
        if (sliceBlocked || maxValue == 0) {
            return true;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Ties go to the left handle. At x 250, with the handles at 16 and 316, the right
            // handle is nearer.
            draggingLeft = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(rightProgress));
        }
        // ACTION_UP and any other action leave the range unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggingLeft) {
                setLeftProgress(toValue(x));
            } else {
                setRightProgress(toValue(x));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        // Drawing order: the track first, then the range over it, then the handles just outside
        // the range's ends, and the indicator last so it stays on top.
        canvas.drawRect(HANDLE_WIDTH, middle - 4, getWidth() - HANDLE_WIDTH, middle + 4, trackPaint);
        canvas.drawRect(left, 0, right, getHeight(), rangePaint);
        canvas.drawRect(left - HANDLE_WIDTH, 0, left, getHeight(), handlePaint);
        canvas.drawRect(right, 0, right + HANDLE_WIDTH, getHeight(), handlePaint);
        if (indicatorShown) {
            float x = toX(indicatorPosition);
            canvas.drawLine(x, 0, x, getHeight(), indicatorPaint);
        }
    }
}
