/*
 * Lets the user pick a saved picture by name from a grid and returns it to the caller. DataLoader
 * fetches the names from SaveManager on a background task and puts them in GridAdapter, which
 * loads each thumbnail from its file through ImageLoader. A tap sets RESULT_OK with the name under
 * CHOSEN_PNG_NAME and finishes. A long press opens an options dialog whose first item starts
 * FileRemover, which reloads the list whether the removal succeeds or fails.
 */
package com.renvinor.coloring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnItemClickListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.SaveManager;
import com.renvinor.coloring.ui.support.MutableListAdapter;
import com.renvinor.coloring.ui.support.ProgressedAsyncTask;
import com.renvinor.coloring.ui.support.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pet.coloring.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoadSavedActivity extends Activity {

    /**
     * Concatenating a Class uses its toString, so the key is "class " plus the full class name
     * plus the suffix.
     */
    public static final String CHOSEN_PNG_NAME = LoadSavedActivity.class + "CHOSEN_PNG_NAME";
    @InjectView(R.id.gridView)
    private GridView gridView;
    @InjectService
    private SaveManager saveManager;
    @InjectView(R.id.remainder)
    private TextView remainder;
    private GridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the lines below, since it inflates the layout and fills the
        // injected fields, including gridView.
        Aibolit.setInjectedContentView(this, R.layout.load_saved_activity);

        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        // The empty view shows whenever the adapter holds no names, including after a failed load.
        gridView.setEmptyView(findViewById(R.id.emptyView));
        gridView.setOnItemLongClickListener(new ItemLongClickedHandler());

        // The loader starts only after gridAdapter is assigned, which GridAdapter.setObjects
        // relies on.
        new DataLoader(this).execute();
    }

    @InjectOnItemClickListener(R.id.gridView)
    private void onItemClicked(AdapterView<?> a, View v, int position, long id) {
        // position indexes the adapter's current list, so the returned name is the one the user
        // sees.
        setResult(RESULT_OK, new Intent().putExtra(CHOSEN_PNG_NAME, gridAdapter.getObject(position)));
        finish();
    }

    private class ItemLongClickedHandler implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            // The name is captured when the dialog opens, so a later reload does not change which
            // file gets removed.
            new AlertDialog.Builder(LoadSavedActivity.this).setItems(R.array.load_saved_options, new ItemClickHandler(gridAdapter.getObject(position))).create().show();
            return true;
        }
    }

    private class FileRemover extends ProgressedAsyncTask<Void, Void, Void> {

        private final String pngName;

        public FileRemover(Context context, String pngName) {
            super(context);
            this.pngName = pngName;
        }

        @Override
        protected Void executeInBackground(Void... voids) throws Exception {
            saveManager.remove(pngName);
            return null;
        }

        @Override
        protected void onAfterExecute(Void unUsed) {
            // Reloading after removal keeps the grid in step with what SaveManager now reports.
            new DataLoader(getContext()).execute();
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            new DataLoader(getContext()).execute();
        }
    }

    private class ItemClickHandler implements DialogInterface.OnClickListener {

        private final String pngName;

        public ItemClickHandler(String pngName) {
            this.pngName = pngName;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            switch (which) {
                // Only option 0, removal, does anything; choosing any other item just closes the
                // dialog.
                case 0:
                    new FileRemover(LoadSavedActivity.this, pngName).execute();
                    break;
                default:
            }
        }
    }


    private class DataLoader extends ProgressedAsyncTask<Void, Void, String[]> {

        public DataLoader(Context context) {
            super(context);
        }

        @Override
        protected String[] executeInBackground(Void... voids) throws Exception {
            return saveManager.getSavedPngs();
        }

        @Override
        protected void onAfterExecute(String[] results) {
            gridAdapter.setObjects(Arrays.asList(results));
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            // A failed load empties the grid instead of keeping old names.
            gridAdapter.setObjects(Collections.<String>emptyList());
        }
    }

    private class GridAdapter extends MutableListAdapter<String> {

        @InjectView(R.id.picture)
        private ImageView imageView;
        @InjectView(R.id.nameTextView)
        private TextView nameTextView;

        public GridAdapter() {
            // Clears ImageLoader's memory cache each time an adapter is created, so thumbnails are
            // decoded from the files again.
            ImageLoader.getInstance().clearMemoryCache();
        }

        @Override
        public void setObjects(List<String> objects) {
            super.setObjects(objects);
            // gridAdapter is this same instance. The remainder text is shown only when there is at
            // least one name.
            Utils.setVisibility(!gridAdapter.isEmpty(), remainder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and injection points imageView and nameTextView
            // at that row's views, so they are valid only within this call.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_preview, null);
            Aibolit.doInjections(this, view);
            // Turns the stored name into a file URI for ImageLoader.
            String path = "file:///" + saveManager.pngNameToPath(getObject(position));
            ImageLoader.getInstance().displayImage(path, imageView, ColoringApplication.getInstance().getPictureOptions());
            // The name is set on the text view, but the view stays hidden.
            Utils.setVisibility(false, nameTextView);
            nameTextView.setText(getObject(position));
            return view;
        }
    }
}
