/*
 * Stand-in for polypicker's ImagePickerActivity, which no package registry serves. It lists the
 * pictures found under external storage; once the taps reach the selection limit it finishes with
 * the chosen files' file:// Uris as the extra nl.changer.polypicker.extra.selected_image_uris.
 */
package nl.changer.polypicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    static final String[] IMAGE_SUFFIXES = {".jpeg", ".jpg", ".png", ".bmp", ".webp"};

    final ArrayList<File> pictures = new ArrayList<>();
    final ArrayList<Uri> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra("nl.changer.polypicker.extra.selection_limit", 1);
        findPictures(Environment.getExternalStorageDirectory());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pictures));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(Uri.fromFile(pictures.get(position)));
                if (chosen.size() >= limit) {
                    setResult(RESULT_OK, new Intent().putExtra("nl.changer.polypicker.extra.selected_image_uris", chosen.toArray(new Uri[0])));
                    finish();
                }
            }
        });
        setContentView(list);
    }

    void findPictures(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                findPictures(f);
            } else {
                for (String suffix : IMAGE_SUFFIXES) {
                    if (f.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                        pictures.add(f);
                    }
                }
            }
        }
    }

}
