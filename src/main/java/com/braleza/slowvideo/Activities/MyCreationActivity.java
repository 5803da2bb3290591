/*
 * Builds a plain list of the file names in the creations folder under the storage path, read once
 * when the screen is created. Names appear in whatever order listFiles returns them, which is not
 * guaranteed to be sorted.
 */
package com.braleza.slowvideo.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;

/** Lists the slowed videos saved in AppConfig.storagePath/AppConfig.folderName. */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet or cannot be read, so the null
        // check leaves the list empty instead of failing.
        File[] files = new File(AppConfig.storagePath, AppConfig.folderName).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ListView listView = findViewById(R.id.ListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
