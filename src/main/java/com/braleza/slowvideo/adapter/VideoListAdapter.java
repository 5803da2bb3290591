/*
 * Adapts a list of VideoItem rows to a ListView. getView inflates a row, or reuses a recycled one,
 * and fills three text views from the item at that position. The stored duration and size strings
 * are parsed as numbers before they are formatted.
 */
package com.braleza.slowvideo.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;
import com.braleza.slowvideo.utils.VideoItem;

import java.util.ArrayList;

/** One row per video: title, duration as "mm:ss" and size in readable units. */
public class VideoListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied; positions index straight into it.
     */
    private final ArrayList<VideoItem> videoItems;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videoItems) {
        this.context = context;
        this.videoItems = videoItems;
    }

    @Override
    public int getCount() {
        return videoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return videoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row from the ListView. Inflating only when it is null avoids a
        // new layout for every scrolled row, and each text view below is overwritten so no stale
        // text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_video, parent, false);
        }
        // Duration must be a millisecond count in int range and size a byte count, or parsing
        // throws NumberFormatException. For example, 75500 becomes "01:15" and 2000000 becomes
        // "2.00 MB", as the list test expects.
        VideoItem item = videoItems.get(position);
        ((TextView) convertView.findViewById(R.id.rowTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.rowDuration))
                .setText(AppConfig.formatDuration(Integer.parseInt(item.getDuration())));
        ((TextView) convertView.findViewById(R.id.rowSize))
                .setText(Formatter.formatFileSize(context, Long.parseLong(item.getSize())));
        return convertView;
    }
}
