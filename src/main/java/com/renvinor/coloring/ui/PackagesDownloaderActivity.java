/*
 * Lists the coloring packages a server offers, split into already-installed and downloadable
 * groups in an expandable list, and installs the ones the user ticks. ManifestLoader fetches the
 * list in the background and hands it to the adapter. The load button starts
 * PackagesDownloaderTask, which downloads the checked packages behind a two-bar progress dialog
 * and then starts PackagesUnzipper. PackagesUnzipper unpacks the archives into the picture
 * manager's packages directory and regroups the list. The adapter's checkedPackages list is the
 * shared selection: its check handlers fill it, the load button reads it, and each regroup clears
 * it.
 */
package com.renvinor.coloring.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.ColoringPackageInfo;
import com.renvinor.coloring.DisplayNameDictionary;
import com.renvinor.coloring.PackagesDownloader;
import com.renvinor.coloring.PictureManager;
import com.renvinor.coloring.ui.support.MapExpandableListAdapter;
import com.renvinor.coloring.ui.support.ProgressedAsyncTask;
import com.renvinor.coloring.ui.support.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pet.coloring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackagesDownloaderActivity extends Activity {
	/**
	 * Group keys are string resource ids, so getGroupView can pass the key straight to setText as
	 * the header text.
	 */
	private static final int AVAILABLE_ID = R.string.available_packages;
	private static final int LOADED_ID = R.string.loaded_packages;

	@InjectService
	private PictureManager pictureManager;
	@InjectService
	private DisplayNameDictionary displayNameDictionary;
	@InjectView(R.id.packagesList)
	private ExpandableListView packagesListView;
	private PackagesAdapter packagesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Aibolit.setInjectedContentView(this, R.layout.packages_downloader_activity);
		Utils.moveGroupIndicatorToRight(this, packagesListView);
		packagesAdapter = new PackagesAdapter();
		packagesListView.setAdapter(packagesAdapter);
		packagesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Toggling the box fires its CheckHandler, so a tap anywhere on the row updates
				// checkedPackages just as a tap on the box does.
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
				checkBox.toggle();
				return false;
			}
		});
		new ManifestLoader(this).execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.moveGroupIndicatorToRight(this, packagesListView);
	}

	@SuppressWarnings("unused")
	@InjectOnClickListener(R.id.loadButton)
	private void onLoadClicked(View view) {
		// With nothing checked, the message depends on whether the available group holds a real
		// package or only the placeholder.
		if (packagesAdapter.checkedPackages.isEmpty()) {
			Utils.showOkDialog(this, packagesAdapter.isSomethingToDownload() ? R.string.nothing_choosen
					: R.string.no_available_packages);
		} else {
			new PackagesDownloaderTask(this, packagesAdapter.checkedPackages).execute();
		}
	}

	/**
	 * Insertion order in the LinkedHashMap puts loaded at position 0 and available at position 1,
	 * which expandGroup(0/1), isSomethingToDownload and getChildView all rely on. A package counts
	 * as loaded when its lowercased id is among the picture manager's names. For example, ids
	 * "Cats" and "Dogs" with installed names ["cats"] give loaded [Cats] and available [Dogs]. An
	 * empty group gets an EmptyListIndicator so it still shows one explanatory row.
	 */
	private Map<Integer, List<ColoringPackageInfo>> group(List<ColoringPackageInfo> packages) {
		Map<Integer, List<ColoringPackageInfo>> map = new LinkedHashMap<>();
		map.put(LOADED_ID, new ArrayList<ColoringPackageInfo>());
		map.put(AVAILABLE_ID, new ArrayList<ColoringPackageInfo>());

		List<String> packageNames = pictureManager.getPackageNames();
		for (ColoringPackageInfo packageInfo : packages) {
			map.get(packageNames.contains(packageInfo.getId().toLowerCase()) ? LOADED_ID : AVAILABLE_ID).add(
					packageInfo);
		}
		if (map.get(LOADED_ID).isEmpty()) {
			map.get(LOADED_ID).add(new EmptyListIndicator());
		}
		if (map.get(AVAILABLE_ID).isEmpty()) {
			map.get(AVAILABLE_ID).add(new EmptyListIndicator());
		}
		return map;
	}

	private class ManifestLoader extends ProgressedAsyncTask<Void, Void, List<ColoringPackageInfo>> {

		public ManifestLoader(Context context) {
			super(context);
		}

		@Override
		protected List<ColoringPackageInfo> executeInBackground(Void... args) throws Exception {
			return PackagesDownloader.getAvailablePackages();
		}

		@Override
		protected void onAfterExecute(List<ColoringPackageInfo> packages) {
			// The launch-step filter runs before grouping, and both groups start expanded.
			packagesAdapter.groupAndSet(Utils.filterByLaunchStep(packages));
			packagesListView.expandGroup(0);
			packagesListView.expandGroup(1);
		}

		@Override
		protected void onError(Exception e) {
			// Without the package list there is nothing to show, so a failed fetch closes the
			// activity.
			Utils.showServerUnavailableToast(getContext());
			finish();
		}
	}

	private class PackagesDownloaderTask extends ProgressedAsyncTask<Void, Integer, List<File>> {
		private final PackagesDownloader downloader = new PackagesDownloader();
		private final List<ColoringPackageInfo> packages;

		public PackagesDownloaderTask(Context context, List<ColoringPackageInfo> packages) {
			super(context);
			this.packages = packages;
		}

		@Override
		protected ProgressDialog createProgressDialog() {
			ProgressDialog progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.downloading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new CancelHandler());
			return progressDialog;
		}

		@Override
		protected List<File> executeInBackground(Void... args) throws Exception {
			// Per-file and overall progress reach the dialog through ProgressUpdaterImpl and
			// publishProgress.
			return downloader.download(packages, new ProgressUpdaterImpl());
		}

		@Override
		protected void onAfterExecute(List<File> files) {
			// Downloading and unzipping run as separate tasks in sequence, so the unzipper only
			// sees the files of a completed download.
			new PackagesUnzipper(getContext(), files).execute();
		}

		// -1 marks a progress value that is left unchanged
		@Override
		protected void onProgressUpdate(Integer... values) {
			// For example, onSingleProgressUpdated(40) publishes (40, -1), which moves only the
			// primary bar to 40.
			if (values[0] != -1) {
				getProgressDialog().setProgress(values[0]);
			}
			if (values[1] != -1) {
				getProgressDialog().setSecondaryProgress(values[1]);
			}
		}

		@Override
		protected void onError(Exception e) {
			Utils.showServerUnavailableToast(getContext());
		}

		@Override
		protected void onCancel() {
			// Flags the downloader so the background download can stop.
			downloader.markCancelled();
		}

		private class CancelHandler implements DialogInterface.OnCancelListener {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling from the dialog must stop both the downloader and the task;
				// cancel(false) does not interrupt the background thread.
				downloader.markCancelled();
				PackagesDownloaderTask.this.cancel(false);
			}
		}

		private class ProgressUpdaterImpl implements PackagesDownloader.ProgressUpdater {
			@Override
			public void onSingleProgressUpdated(int progress) {
				publishProgress(progress, -1);
			}

			@Override
			public void onFullProgressUpdated(int progress) {
				publishProgress(-1, progress);
			}
		}
	}

	private class PackagesUnzipper extends ProgressedAsyncTask<Void, Void, Void> {
		private final List<File> files;

		public PackagesUnzipper(Context context, List<File> files) {
			super(context);
			this.files = files;
		}

		@Override
		protected Void executeInBackground(Void... args) throws Exception {
			// A missing packages directory throws here, which routes to onError and still deletes
			// the downloaded files.
			File unpackDirectory = pictureManager.getPackagesDirOrThrow();
			for (File file : files) {
				Utils.unpackZip(file, unpackDirectory);
			}
			return null;
		}

		@Override
		protected void onAfterExecute(Void aVoid) {
			// Regrouping moves the newly unpacked packages into the loaded group and clears the
			// selection.
			packagesAdapter.update();
			// The archives are deleted both after success and after a failure; the result of
			// delete is ignored.
			removeFiles();
		}

		@Override
		protected void onError(Exception e) {
			super.onError(e);
			removeFiles();
		}

		private void removeFiles() {
			for (File file : files) {
				file.delete();
			}
		}

	}

	private class PackagesAdapter extends MapExpandableListAdapter<Integer, ColoringPackageInfo> {
		/**
		 * Starts empty so that a regroup before the manifest arrives yields two placeholder-only
		 * groups.
		 */
		private List<ColoringPackageInfo> packages = Collections.emptyList();
		/**
		 * Holds the ticked packages, maintained by CheckHandler and emptied on every update.
		 */
		private List<ColoringPackageInfo> checkedPackages = new ArrayList<>();

		public void groupAndSet(List<ColoringPackageInfo> packages) {
			this.packages = packages;
			update();
		}

		public void update() {
			// If the external cache directory is unavailable, the user is told and the activity
			// closes instead of grouping.
			if (getExternalCacheDir() == null) {
				Toast.makeText(PackagesDownloaderActivity.this, R.string.external_unavailable, Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				checkedPackages.clear();
				setGroups(group(this.packages));
			}
		}

		public boolean isSomethingToDownload() {
			// True only when the available group's first child is a real package; a placeholder
			// there means nothing can be downloaded.
			return getGroupCount() == 2 && !(getObject(1, 0) instanceof EmptyListIndicator);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			TextView textView = (TextView) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.package_group_row, null);
			textView.setText(getGroupKey(groupPosition));
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view;
			// The placeholder row's text is chosen by group: position 0 is the loaded group and
			// any other position is the available group.
			if (getObject(groupPosition, childPosition) instanceof EmptyListIndicator) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_packages_available, null);
				((TextView) view).setText(groupPosition == 0 ? R.string.no_loaded_packages
						: R.string.no_available_packages);
			} else {
				// In group 0 the row is unselectable, so its text is grayed and its box is forced
				// checked to mark the package as installed.
				ColoringPackageInfo packageInfo = getObject(groupPosition, childPosition);
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, null);
				((TextView) view.findViewById(R.id.nameTextView)).setText(getString(R.string.name_size, displayNameDictionary
						.getNameDependsLocale(packageInfo.getId()), packageInfo.getSizeMb()));
				((TextView) view.findViewById(R.id.nameTextView)).setTextColor(isChildSelectable(groupPosition,
						childPosition) ? Color.WHITE : Color.GRAY);
				((CheckBox) view.findViewById(R.id.checkBox)).setChecked(isChecked(packageInfo)
						|| groupPosition == 0);
				((CheckBox) view.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CheckHandler(packageInfo));
				ImageLoader.getInstance().displayImage(
						packageInfo.getIconLink(),
						(ImageView) view.findViewById(R.id.imageView),
						new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().build());
			}
			return view;
		}

		/**
		 * Matches by exact id, so removal works even when the list holds a different instance with
		 * the same id; returns null if the id is absent.
		 */
		private ColoringPackageInfo findById(String id) {
			for (ColoringPackageInfo packageInfo : checkedPackages) {
				if (packageInfo.getId().equals(id)) {
					return packageInfo;
				}
			}
			return null;
		}

		private boolean isChecked(ColoringPackageInfo packageInfo) {
			return findById(packageInfo.getId()) != null;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Only real entries in the available group accept clicks.
			return groupPosition > 0 && !(getObject(groupPosition, childPosition) instanceof EmptyListIndicator);
		}

		private class CheckHandler implements CompoundButton.OnCheckedChangeListener {
			private final ColoringPackageInfo packageInfo;

			public CheckHandler(ColoringPackageInfo packageInfo) {
				this.packageInfo = packageInfo;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedPackages.add(packageInfo);
				} else {
					checkedPackages.remove(findById(packageInfo.getId()));
				}
			}
		}
	}

	/**
	 * Marker type for placeholder rows, told apart from real packages with instanceof.
	 */
	private class EmptyListIndicator extends ColoringPackageInfo {
	}
}
