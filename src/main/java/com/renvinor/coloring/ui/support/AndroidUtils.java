/*
 * Static helpers for Android screens: playing a sound resource, opening the market app or a mail
 * chooser, reading display metrics and converting dp to px, and dismissing dialogs without
 * failing. They also show a "what's new" dialog once per version, tracked in the default shared
 * preferences.
 */
package com.renvinor.coloring.ui.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.pet.coloring.R;

import java.util.Arrays;
import java.util.LinkedList;

public class AndroidUtils {

	private static final String MARKET_TEMPLATE = "market://details?id=%s";
	private static final String GET_MORE = "market://search?q=%s";

	/**
	 * Воспроизвести sound resource
	 */
	public static void playSound(Context context, int rawId) {
		// create returns null if the resource cannot be prepared, and then nothing plays.
		MediaPlayer mp = MediaPlayer.create(context, rawId);
		if (mp != null) {
			// The player releases itself when playback ends, so callers keep no reference to it.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

				}
			});
			mp.start();
		}
	}

	public static void launchGooglePlay(Context context) {
		// The market link is built from the app's own package name.
		Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(MARKET_TEMPLATE, context
				.getApplicationInfo().packageName)));
		context.startActivity(playStoreIntent);
	}

	public static void contactDeveloper(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@example.com" });

		// Device info is appended to the subject in the form " (maker model, android v. release)".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + getDeviceInfo());

		context.startActivity(Intent.createChooser(emailIntent, "Mail app"));
	}

	/**
	 * Позвать приложение плэй маркет и перейти к другим нашим приложениям
	 */
	public static void getMore(Context context) {
		// The keyword is the package name without its last dot segment, e.g. "a.b.c" gives "a.b".
		// The regex matches a literal dot.
		String[] splitted = context.getPackageName().split("[.]");
		LinkedList<String> linkedList = new LinkedList<String>(Arrays.asList(splitted));
		linkedList.removeLast();
		String packageName = TextUtils.join(".", linkedList.toArray());
		getMore(context, packageName);
	}

	public static void getMore(Context context, String keyword) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(GET_MORE, keyword)));
		context.startActivity(browserIntent);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** Перевод dp в px */
	public static int dpToPx(Resources resources, int dp) {
		DisplayMetrics d = resources.getDisplayMetrics();
		// Scales by the display density and then truncates, e.g. 10 dp at density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, d);
	}

	/** Безопасно убрать диалог, даже если его уже не существует */
	public static void safeDismiss(Dialog progressDialog) {
		// Only IllegalArgumentException is caught and logged; other failures still propagate.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			Log.e(AndroidUtils.class.getSimpleName(), "Cannot dismiss dialog", e);
		}
	}

	/**
	 * Показывает диалог с новостями текущей версии, если он ещё не
	 * показывался
	 */
	public static boolean showWhatsNewIfNecessary(Context context, final DialogInterface.OnCancelListener onCancelListener) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;

			// Each key carries the version code, e.g. 12 gives "whats_new_shown_12",
			// "whats_new_12" and "whats_new_specific_12", so each version shows its own message
			// once.
			String whatsNewKey = "whats_new_shown_" + versionCode;
			String resourceKey = "whats_new_" + versionCode;
			String specificResourceKey = "whats_new_specific_" + versionCode;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			boolean whatsNewShown = preferences.getBoolean(whatsNewKey, false);

			// getIdentifier returns 0 when no string resource has that name.
			int resourceId = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
			int specResourceId = context.getResources().getIdentifier(specificResourceKey, "string",
					context.getPackageName());

			if (!whatsNewShown && (resourceId != 0 || specResourceId != 0)) {
				// The specific message is used over the generic one when both exist.
				int messageResourceId = specResourceId != 0 ? specResourceId : resourceId;
				// The message is parsed as HTML. The OK button forwards to the cancel listener, so
				// both ways of closing reach the same callback.
				new AlertDialog.Builder(context).setMessage(Html.fromHtml(context.getResources().getString(messageResourceId)))
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (onCancelListener != null) {
									onCancelListener.onCancel(dialog);
								}
							}
						}).setOnCancelListener(onCancelListener).create().show();
				// The shown flag is saved as soon as the dialog opens, not when it is closed.
				preferences.edit().putBoolean(whatsNewKey, true).commit();
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is rethrown as an unchecked exception.
			throw new IllegalArgumentException("Unknown package name: " + context.getPackageName());
		}
	}

	private static String getDeviceInfo() {
		return String.format(" (%s %s, android v. %s)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
	}
}
