package com.devpaul.filepickerlibrary;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for FilePickerLibrary's picker (not served): lists a folder of external storage
 * ("..", its folders, its files); a folder opens, a file is returned as the result's data Uri and
 * its "fileExtraPath".
 */
public class FilePickerActivity extends ListActivity {
    public static final String FILE_EXTRA_DATA_PATH = "fileExtraPath";

    private File folder;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub reads no extras from the launching intent, so settings the library's picker
        // takes, such as whether folders or files are chosen, have no effect here.
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        folder = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        setTitle(dir.getAbsolutePath());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File chosen = entries.get(position);
        if (chosen.isDirectory()) {
            show(chosen);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(chosen))
                .putExtra(FILE_EXTRA_DATA_PATH, chosen.getAbsolutePath()));
        finish();
    }
}
