/*
 * Shows a finished picture and lets the user save it to the device gallery or share it. start
 * writes the bitmap to a PNG under external storage in a background task, then launches this
 * activity with the file path as an extra. onCreate reads that path into filePath and displays the
 * file. The save and share tasks both work from filePath.
 */
package com.renvinor.coloring.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ui.support.ProgressedAsyncTask;
import com.renvinor.coloring.ui.support.Utils;
import com.pet.coloring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PictureDisplayerActivity extends Activity {
	/**
	 * Built from the class's string form plus a suffix; CompressTask writes the extra and onCreate
	 * reads it under this same key.
	 */
	private static String FILE_PATH_KEY = PictureDisplayerActivity.class + "BITMAP_KEY";
	@InjectView(R.id.imageView)
	private ImageView imageView;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Aibolit.setInjectedContentView(this, R.layout.picture_displayer_activity);
		filePath = getIntent().getStringExtra(FILE_PATH_KEY);
		imageView.setImageURI(pathToUri(filePath));
	}

	/**
	 * The activity is not launched here directly; CompressTask launches it once the file is
	 * written.
	 */
	public static void start(final Context context, Bitmap bitmap) {
		new CompressTask(context, bitmap).execute();
	}

	@InjectOnClickListener(R.id.save)
	private void onSaveClicked(View view) {
		new LibrarySaverTask(this).execute();
	}

	@InjectOnClickListener(R.id.share)
	private void onShareClicked(View view) {
		new ShareTask(this).execute();
	}

	private Uri pathToUri(String path) {
		// Prefixes the absolute path with the file scheme so both ImageView and the share intent
		// can use it.
		return Uri.parse("file://" + path);
	}

	private static class CompressTask extends ProgressedAsyncTask<Void, Void, String> {
		private Bitmap bitmap;

		public CompressTask(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
		}

		@Override
		protected String executeInBackground(Void... voids) throws Exception {
			// The folder and file name are fixed, so each call overwrites the previously displayed
			// picture.
			File tmpFolder = new File(ColoringApplication.getInstance().getExternalOrThrow(), "displayed");
			tmpFolder.mkdirs();
			File tmpFile = new File(tmpFolder, "picture.png");
			OutputStream writer = null;
			try {
				writer = new FileOutputStream(tmpFile);
				// PNG is lossless, so the quality argument of 0 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, writer);
			} finally {
				Utils.closeQuietly(writer);
				// Recycling in finally releases the bitmap even if writing fails, so the caller
				// must not use it afterwards.
				bitmap.recycle();
			}
			return tmpFile.getAbsolutePath();
		}

		@Override
		protected void onAfterExecute(String path) {
			getContext().startActivity(
					new Intent(getContext(), PictureDisplayerActivity.class).putExtra(FILE_PATH_KEY, path));
		}
	}

	private class ShareTask extends ProgressedAsyncTask<Void, Void, Intent> {
		public ShareTask(Context context) {
			super(context);
		}

		@Override
		protected Intent executeInBackground(Void... voids) throws Exception {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, pathToUri(filePath));
			return Intent.createChooser(share, "Share");
		}

		@Override
		protected void onAfterExecute(Intent intent) {
			startActivity(intent);
		}
	}

	private class LibrarySaverTask extends ProgressedAsyncTask<Void, Void, String> {

		public LibrarySaverTask(Context context) {
			super(context);
		}

		@Override
		protected String executeInBackground(Void... voids) throws Exception {
			// insertImage returns the new entry's URI string, or null on failure, which
			// onAfterExecute turns into the matching toast.
			return MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "picture", "");
		}

		@Override
		protected void onAfterExecute(String uri) {
			Toast.makeText(getContext(), uri != null ? R.string.saved : R.string.save_photo_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
}
