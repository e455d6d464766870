/*
 * Shows the installed picture packages as a grid of previews with localized names, and serves as
 * the first step of a two-step pick. Tapping a package opens ChoosePictureActivity for a result. A
 * chosen picture name is then passed back to this activity's own caller before it finishes.
 * Long-pressing a package offers removal, which runs on a FileRemover task and rebuilds the grid
 * when it ends. The load-more button opens PackagesDownloaderActivity and flags the grid for a
 * rebuild on the next onResume, so newly downloaded packages appear.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectOnItemClickListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.AllInOneIndicator;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.DisplayNameDictionary;
import com.renvinor.coloring.PictureManager;
import com.renvinor.coloring.ui.support.ProgressedAsyncTask;
import com.renvinor.coloring.ui.support.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pet.coloring.R;

import java.util.List;

public class ChoosePackageActivity extends Activity {

    /**
     * Only the presence of this extra is checked in onCreate; its value is not read here.
     */
    public static final String REDIRECT_TO_DOWNLOAD_KEY = ChoosePackageActivity.class + "REDIRECT_TO_DOWNLOAD_KEY";
    
	private static final int CHOOSE_PICTURE_CODE = 0;

	@InjectView(R.id.gridView)
	private GridView gridView;
	
	@InjectService
	private PictureManager pictureManager;
	@InjectService
	private DisplayNameDictionary displayNameDictionary;
	
	/**
	 * Set by onLoadClicked and cleared in onResume, so the grid is rebuilt once after the
	 * downloader screen returns.
	 */
	private boolean updateOnResume = false;
	private GridAdapter gridAdapter;
    /**
     * Set when the activity starts with the redirect extra and not cleared afterwards, so every
     * later onResume rebuilds the grid.
     */
    private boolean fromRedirect = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before updateAdapter, which uses the injected gridView and
		// pictureManager.
		Aibolit.setInjectedContentView(this, R.layout.choose_package_activity);
		
		findViewById(R.id.loadMore).setVisibility(AllInOneIndicator.FLAG ? View.VISIBLE : View.GONE);
		
		updateAdapter();
		
		// A null external cache dir means external storage is unavailable; the user is warned, but
		// the screen still loads.
		if (getExternalCacheDir() == null) {
			Toast.makeText(this, R.string.external_unavailable, Toast.LENGTH_LONG).show();
		}
		gridView.setOnItemLongClickListener(new ItemLongClickedHandler());
        // With the redirect extra, the downloader opens straight away; onLoadClicked ignores its
        // View argument, so passing null works.
        if (getIntent().hasExtra(REDIRECT_TO_DOWNLOAD_KEY)) {
            onLoadClicked(null);
            fromRedirect = true;
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (updateOnResume || fromRedirect) {
	        updateAdapter();
			updateOnResume = false;
		}
	}

	private void updateAdapter() {
        // A fresh adapter is built on each call, reading the package list again from
        // pictureManager.
        gridAdapter = new GridAdapter(this, pictureManager.getPackageNames());
        gridView.setAdapter(gridAdapter);
	}
	
	@InjectOnItemClickListener(R.id.gridView)
	private void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
		startActivityForResult(new Intent(this, ChoosePictureActivity.class)
								.putExtra(ChoosePictureActivity.PACKAGE_NAME, gridAdapter.getItem(position)),
							   CHOOSE_PICTURE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored, leaving this screen open for another choice.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
				case CHOOSE_PICTURE_CODE: {
					// Forwards the picture name from ChoosePictureActivity unchanged, so the
					// caller gets one result covering both steps.
					setResult(RESULT_OK, 
								  new Intent()
								  .putExtra(ChoosePictureActivity.CHOSEN_NAME, 
								  		    data.getStringExtra(ChoosePictureActivity.CHOSEN_NAME))
								  );
					finish();
					break;
				}
			}
		}
	}
	
	@InjectOnClickListener(R.id.loadMore)
	private void onLoadClicked(View v) {
		startActivity(new Intent(this, PackagesDownloaderActivity.class));
		updateOnResume = true;
	}


	private class GridAdapter extends ArrayAdapter<String> {
		public GridAdapter(Context context, List<String> packageNames) {
			super(context, 0, packageNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_preview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.picture);			
			TextView textView = (TextView) view.findViewById(R.id.nameTextView);
			
	    	textView.setText(displayNameDictionary.getNameDependsLocale(getItem(position)));
			
			// The preview is loaded asynchronously by the shared ImageLoader from a URI built from
			// the package name.
			ImageLoader.getInstance().displayImage(Utils.toURI(getItem(position)).toString(), imageView, ColoringApplication.getInstance().getPictureOptions());
			return view;
		}
	};
	
	private class ItemLongClickedHandler implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			new AlertDialog.Builder(ChoosePackageActivity.this)
					.setItems(R.array.load_saved_options, new ItemClickHandler(gridAdapter.getItem(position)))
					.create()
					.show();
			// Returning true consumes the long press, so the normal item click does not also open
			// the package.
			return true;
		}
	}

	private class ItemClickHandler implements DialogInterface.OnClickListener {
		private final String packageName;

		public ItemClickHandler(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Option index 0 removes the package; any other option does nothing.
				case 0: { //remove
                    // Default packages cannot be removed; the user gets a toast instead.
                    if (pictureManager.isDefault(packageName)) {
                        Toast.makeText(ChoosePackageActivity.this, R.string.cannot_remove_default, Toast.LENGTH_LONG)
                             .show();
                    } else {
                        new FileRemover(ChoosePackageActivity.this, packageName).execute();
                    }
					break;
				}
			}
		}
	}
	
	private class FileRemover extends ProgressedAsyncTask<Void, Void, Void> {

		private final String packageName;
		
		public FileRemover(Context context, String packageName) {
			super(context);
			this.packageName = packageName;
		}

		@Override
		protected Void executeInBackground(Void... voids) throws Exception {
			pictureManager.remove(packageName);
			return null;
		}
		
		@Override
		protected void onAfterExecute(Void result) {
			updateAdapter();
		}
		
		@Override
		protected void onError(Exception exception) {
			super.onError(exception);
			// The grid is rebuilt after a failure too, so it shows whatever packages
			// pictureManager lists afterwards.
			updateAdapter();
		}
		
	}
	
}
