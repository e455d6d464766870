/*
 * Shows the pictures of the package named by the PACKAGE_NAME extra as a grid of previews. Tapping
 * one returns its name under CHOSEN_NAME with RESULT_OK and closes the activity.
 */
package com.renvinor.coloring.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnItemClickListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ExternalNotAvailableException;
import com.renvinor.coloring.PictureManager;
import com.renvinor.coloring.ui.support.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pet.coloring.R;

import java.util.List;

public class ChoosePictureActivity extends Activity {

	/**
	 * Keys are the class's string form plus a suffix, which keeps them distinct from other extras.
	 */
	public static final String CHOSEN_NAME = ChoosePictureActivity.class + "CHOSEN_NAME";
	public static final String PACKAGE_NAME = ChoosePictureActivity.class + "PACKAGE_NAME";

	@InjectView(R.id.gridView)
	private GridView gridView;
	
	@InjectService
	private PictureManager pictureManager;
	
	private GridAdapter gridAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Aibolit.setInjectedContentView(this, R.layout.choose_picture_activity);
		
		// If the extra is missing, getStringExtra yields null, and that null is passed on to
		// getAllSvgNames.
		final String packageName = getIntent().getStringExtra(PACKAGE_NAME);
		
		try {
			// getAllSvgNames can throw ExternalNotAvailableException; the error is logged and the
			// user is warned with a toast.
			gridAdapter = new GridAdapter(this, pictureManager.getAllSvgNames(packageName));
		} catch (ExternalNotAvailableException e) {
			Log.e("", "", e);
			Toast.makeText(this, R.string.external_unavailable, Toast.LENGTH_LONG).show();
		}
		gridView.setAdapter(gridAdapter);
	}

	@InjectOnItemClickListener(R.id.gridView)
	private void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
		// ChoosePackageActivity forwards this name to its own caller.
		setResult(RESULT_OK , 
			  	  new Intent()
			  	  .putExtra(CHOSEN_NAME, gridAdapter.getItem(position)));
		finish();
	}	

	private class GridAdapter extends ArrayAdapter<String> {
		public GridAdapter(Context context, List<String> svgNames) {
			super(context, 0, svgNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each preview inflates a new view and loads its image asynchronously from a URI built
			// from the picture name.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_preview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.picture);			
			
			ImageLoader.getInstance().displayImage(Utils.toURI(getItem(position)).toString(), imageView, ColoringApplication.getInstance().getPictureOptions());
			return view;
		}
	};
	
}
