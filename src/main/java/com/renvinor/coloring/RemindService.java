/*
 * Checks in the background whether the package server offers packages that are not installed yet
 * and, if so, overlays a reminder view on the activity's content. checkUpdates starts an AsyncTask
 * that fetches the package list off the main thread, and its result is compared on the main thread
 * with PictureManager's package names. Tapping the reminder opens the package chooser with a flag
 * to redirect to downloads, reporting back to the activity under MainActivity.CHOOSE_PICTURE_CODE.
 */
package com.renvinor.coloring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pet.coloring.R;
import com.renvinor.coloring.ui.ChoosePackageActivity;
import com.renvinor.coloring.ui.MainActivity;
import com.renvinor.coloring.ui.support.Utils;

import java.io.IOException;
import java.util.List;

/** Asks the package server for new packages and shows a reminder when there are some. */
public class RemindService {
  private final Activity activity;
  private UpdatesChecker checker;

  public RemindService(Context context) {
    // The context must be an Activity; any other context fails this cast with ClassCastException.
    this.activity = (Activity) context;
  }

  public void checkUpdates() {
    // Each call starts a new task and keeps only the latest, so cancelUpdates stops only the most
    // recent check.
    checker = new UpdatesChecker();
    checker.execute();
  }

  public void cancelUpdates() {
    if (checker != null) {
      // A cancelled AsyncTask does not run onPostExecute, so no reminder appears after cancelling.
      checker.cancel(true);
    }
  }

  private void showReminder() {
    final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    // Inflating against the content frame without attaching gives the view matching layout params;
    // addView at the end attaches it.
    final View reminder = LayoutInflater.from(activity).inflate(R.layout.remind_view, content, false);
    reminder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        content.removeView(reminder);
        activity.startActivityForResult(new Intent(activity, ChoosePackageActivity.class)
            .putExtra(ChoosePackageActivity.REDIRECT_TO_DOWNLOAD_KEY, true),
            MainActivity.CHOOSE_PICTURE_CODE);
      }
    });
    reminder.findViewById(R.id.hideButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        content.removeView(reminder);
      }
    });
    content.addView(reminder);
  }

  private class UpdatesChecker extends AsyncTask<Void, Void, List<ColoringPackageInfo>> {

    @Override
    protected List<ColoringPackageInfo> doInBackground(Void... params) {
      try {
        return PackagesDownloader.getAvailablePackages();
      } catch (IOException e) {
        Log.e("RemindService", "Cannot check new packages", e);
        // Null marks a failed check, and onPostExecute then shows nothing.
        return null;
      }
    }

    @Override
    protected void onPostExecute(List<ColoringPackageInfo> packages) {
      // Skips the reminder when the activity is finishing, so no view is added to a closing
      // screen.
      if (packages == null || activity.isFinishing()) {
        return;
      }
      List<String> loaded = ColoringApplication.getInstance().getPictureManager().getPackageNames();
      for (ColoringPackageInfo packageInfo : Utils.filterByLaunchStep(packages)) {
        // Ids are lowercased before comparing with the installed folder names; the first missing
        // package shows a single reminder and stops the loop.
        if (!loaded.contains(packageInfo.getId().toLowerCase())) {
          showReminder();
          return;
        }
      }
    }
  }
}
