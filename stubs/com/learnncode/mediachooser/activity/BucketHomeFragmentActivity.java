/*
 * Stand-in for the media chooser library's BucketHomeFragmentActivity, which no package registry
 * serves. It lists the pictures, or the videos within the size limit, found under external
 * storage; once the taps reach the selection limit it broadcasts the chosen paths as the string
 * list "list", under lNc_videoSelectedAction or lNc_imageSelectedAction, and closes.
 */
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.learnncode.mediachooser.MediaChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class BucketHomeFragmentActivity extends Activity {

    static final String[] VIDEO_SUFFIXES = {".mp4", ".mkv", ".avi", ".mov", ".wmv", ".3gp"};
    static final String[] IMAGE_SUFFIXES = {".jpeg", ".jpg", ".png", ".bmp", ".webp"};

    final ArrayList<String> files = new ArrayList<>();
    final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findMedia(Environment.getExternalStorageDirectory());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected.add(files.get(position));
                MediaChooser.selectedMediaCount++;
                if (MediaChooser.selectedMediaCount >= MediaChooser.selectionLimit) {
                    Intent intent = new Intent(MediaChooser.videosOnly ? "lNc_videoSelectedAction" : "lNc_imageSelectedAction");
                    intent.putStringArrayListExtra("list", selected);
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
        setContentView(list);
    }

    void findMedia(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                findMedia(f);
            } else if (isWanted(f)) {
                files.add(f.getAbsolutePath());
            }
        }
    }

    boolean isWanted(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        for (String suffix : MediaChooser.videosOnly ? VIDEO_SUFFIXES : IMAGE_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return !MediaChooser.videosOnly || f.length() <= MediaChooser.videoSizeLimitInMb * 1024L * 1024L;
            }
        }
        return false;
    }

}
