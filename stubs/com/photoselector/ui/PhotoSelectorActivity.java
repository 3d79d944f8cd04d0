package com.photoselector.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo picker library's screen. It lists the image files under the device's
 * Pictures and DCIM folders; a tap returns that photo with RESULT_OK, as a list of PhotoModel
 * under "photos".
 */
public class PhotoSelectorActivity extends ListActivity {
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
    }

    private void addImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getPath());
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A single tap returns exactly one photo, while the library's own screen lets several
        // photos be checked before returning.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(paths.get(position)));
        setResult(RESULT_OK, new Intent().putExtra("photos", photos));
        finish();
    }
}
