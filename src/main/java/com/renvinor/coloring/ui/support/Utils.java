/*
 * Static helpers for the coloring UI: filtering coloring packages by how often the app has
 * launched, unpacking zip archives, recursive deletion, view and dialog shortcuts, URI encoding,
 * tablet detection and reading a stream into a string. Unzipping checks each entry's canonical
 * path before writing, and the two deletion helpers call each other to walk a tree depth first.
 */
package com.renvinor.coloring.ui.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ColoringPackageInfo;
import com.renvinor.coloring.DisplayNameDictionary;
import com.pet.coloring.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
	/**
	 * Records every package's names in the shared dictionary, including ones that are then
	 * filtered out, and keeps only packages whose launch step is at most the current launch count;
	 * with a count of 3, a step 5 package is dropped and a step 3 package kept.
	 */
	public static List<ColoringPackageInfo> filterByLaunchStep(
			List<ColoringPackageInfo> result) {
		DisplayNameDictionary displayNameDictionary = ColoringApplication
				.getInstance().getDisplayNameDictionary();
		for (ColoringPackageInfo info : result) {
			displayNameDictionary.put(info.getId(), info.getNameRu(),
					info.getName());
		}
		return filter(result, new Predicate<ColoringPackageInfo>() {
			@Override
			public boolean evaluate(ColoringPackageInfo object) {
				return ColoringApplication.getInstance().getLaunchCount() >= object
						.getLaunchStep();
			}
		});
	}

	public static void unpackZip(File inputZip, File outputDir)
			throws IOException {
		InputStream is = null;
		ZipInputStream zis = null;
		try {
			is = new FileInputStream(inputZip);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[16 * 1024];
			// Copies each entry in 16 KB chunks; a read on the zip stream returns -1 at the end of
			// the current entry, not the archive, so each file receives only its own bytes.
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				if (ze.isDirectory()) {
					File dir = resolveZipEntry(outputDir, filename);
					dir.mkdirs();
					continue;
				}

				File file = resolveZipEntry(outputDir, filename);
				// Parent directories are created here because an archive need not list directory
				// entries before the files inside them.
				file.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(file);
				try {
					int count;
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
				} finally {
					fout.close();
				}
				zis.closeEntry();
			}
		} finally {
			closeQuietly(is);
			closeQuietly(zis);
		}
	}

	/**
	 * Rejects any entry whose canonical path falls outside outputDir: with outputDir /data/out,
	 * the entry ../x resolves to /data/x and throws IOException. The separator is appended to the
	 * prefix so a sibling such as /data/outer does not pass the startsWith test.
	 */
	private static File resolveZipEntry(File outputDir, String name)
			throws IOException {
		File target = new File(outputDir, name);
		String base = outputDir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(prefix))
			throw new IOException("Zip entry '" + name
					+ "' is outside of the target directory");
		return target;
	}

	/**
	 * Deletes everything inside directory but keeps directory itself; the first file that can't be
	 * deleted throws and leaves the remaining files in place.
	 */
	public static void clearDirectory(File directory) throws IOException {
		if (!directory.isDirectory())
			throw new IOException(
					String.format(
							"Can't clear directory '%s' because it's not a directory.",
							directory));

		File[] directoryFiles = directory.listFiles();
		if (directoryFiles == null)
			throw new IOException(
					String.format(
							"Can't clear directory '%s'. File.listFiles() returns null.",
							directory));

		for (File file : directoryFiles)
			deleteRecursively(file);

	}

	/**
	 * Empties a directory through clearDirectory first, because File.delete fails on a directory
	 * that still has children.
	 */
	public static void deleteRecursively(File file) throws IOException {
		if (file.isDirectory())
			clearDirectory(file);

		if (!file.delete())
			throw new IOException("Can't delete '" + file + "'");
	}

	@SuppressWarnings("deprecation")
	public static void moveGroupIndicatorToRight(Activity activity,
			ExpandableListView list) {
		int screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int indicatorWidth = activity.getResources()
				.getDrawable(R.drawable.list_group_indicator)
				.getIntrinsicWidth();
		// Puts the indicator in a strip three indicator widths wide at the right edge of the
		// screen; a 720 pixel screen with a 32 pixel drawable gives bounds 624 to 720.
		int indicatorLeft = screenWidth - (indicatorWidth * 3);
		int indicatorRight = screenWidth;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			list.setIndicatorBounds(indicatorLeft, indicatorRight);
		else
			list.setIndicatorBoundsRelative(indicatorLeft, indicatorRight);
	}

	public static void setVisibility(boolean visible, View... views) {
		for (View view : views)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uri.encode escapes every reserved character, slashes included, so the whole string becomes
	 * one opaque token that fromURI restores with Uri.decode.
	 */
	public static URI toURI(String string) {
		try {
			return new URI(Uri.encode(string));
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Cannot create URI for: "
					+ string, e);
		}
	}

	public static String fromURI(URI uri) {
		return Uri.decode(uri.toString());
	}

	public static <T> List<T> filter(List<T> sourceList, Predicate<T> predicate) {
		List<T> filteredList = new LinkedList<T>();
		for (T object : sourceList) {
			if (predicate.evaluate(object))
				filteredList.add(object);
		}

		return filteredList;
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true only for xlarge screen layouts; older platforms and a failed reflective call
	 * both yield false.
	 */
	public static boolean isTabletDevice(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// test screen size, use reflection because isLayoutSizeAtLeast is
			// only available since 11
			Configuration con = context.getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				return (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				Log.e("test", "Cannot invoke method isLayoutSizeAtLeast", x);
			}
		}
		return false;
	}

	public static void showOkNoDialog(Context context, CharSequence title,
			CharSequence message, DialogInterface.OnClickListener onOkClick) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", onOkClick)
				.setNegativeButton("No", null).show();
	}

	public static void showNotImplemented(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Not implemented")
				.setMessage("Feature is not implemented")
				.setPositiveButton("Ok", null).show();
	}

	public static void showServerUnavailableToast(Context context) {
		Toast.makeText(context, R.string.cannot_connect_to_server,
				Toast.LENGTH_LONG).show();
	}

	public static void showOkDialog(Context context, int msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("Ok", null).show();
	}

	public static interface Predicate<T> {
		boolean evaluate(T object);
	}

	/**
	 * Reads to the end of the stream and decodes the bytes as UTF-8; in is not closed here, so the
	 * caller still has to close it.
	 */
	public static String streamToString(InputStream in) throws IOException {
		int c;
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream aos = new ByteArrayOutputStream();
		while ((c = in.read(buffer)) != -1)
			aos.write(buffer, 0, c);
		aos.close();
		return aos.toString("UTF-8");
	}

}
