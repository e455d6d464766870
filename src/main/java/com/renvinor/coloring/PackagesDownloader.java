/*
 * Fetches the JSON package manifest, falling back to a mirror when the main address cannot be
 * opened. It downloads package archives into a downloaded folder under the external cache, saving
 * each package as <id>.zip one after another. Per-file and overall percentages are reported
 * through ProgressUpdater. markCancelled can be called from another thread; it stops the loop and
 * the current copy, after which the whole folder is cleared and an empty list is returned.
 */
package com.renvinor.coloring;

import android.util.Log;

import com.renvinor.coloring.ui.support.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.cyvevan.JsonMapper;

public class PackagesDownloader {
  private static final String MANIFEST_URL =
      "http://packages.example/manifest_google_play_23.txt";
  private static final String MIRROR_MANIFEST_URL =
      "https://docs.google.com/uc?id=MIRROR_FILE_ID";

  private volatile boolean isCancelled = false;

  public static List<ColoringPackageInfo> getAvailablePackages()
      throws IOException {
    InputStream is = null;
    try {
      is = openMainOrMirrorManifest();
      String manifest = Utils.streamToString(is);
      JSONArray array = new JSONArray(manifest);
      return new JsonMapper().jsonDecode(array, ColoringPackageInfo.class);
    } catch (JSONException e) {
      // JSON parse errors are rethrown as IOException carrying only the message, so callers handle
      // one exception type.
      throw new IOException(e.getMessage());
    } finally {
      Utils.closeQuietly(is);
    }
  }

  private static InputStream openMainOrMirrorManifest() throws IOException {
    InputStream is;
    try {
      is = new URL(MANIFEST_URL).openStream();
    } catch (IOException e) {
      // Only a failure to open the main address switches to the mirror; a failure on the mirror
      // propagates to the caller.
      Log.e("PackagesDownloader", "Cannot open main url: " + MANIFEST_URL, e);
      is = new URL(MIRROR_MANIFEST_URL).openStream();
    }
    return is;
  }

  public List<File> download(List<ColoringPackageInfo> resources,
      ProgressUpdater progressUpdater) throws IOException {
    File downloadDir =
        new File(ColoringApplication.getInstance().getExternalOrThrow(),
            "downloaded");

    // The return value is ignored; if the folder cannot be made, opening the first output file
    // fails with an IOException.
    downloadDir.mkdir();
    List<File> downloadedFiles = new ArrayList<File>();
    int downloadedCount = 0;
    for (ColoringPackageInfo current : resources) {
      if (isCancelled) {
        break;
      }
      File packageFile = new File(downloadDir, current.getId() + ".zip");
      downloadedFiles.add(packageFile);
      downloadPackage(current.getArchLink(), progressUpdater, packageFile);
      // Integer percentage of packages finished; for example, the second of three gives 2*100/3 =
      // 66.
      progressUpdater.onFullProgressUpdated(++downloadedCount * 100 / resources.size());
    }
    if (isCancelled) {
      downloadedFiles.clear();
      Utils.clearDirectory(downloadDir);
    }
    return downloadedFiles;
  }

  public void markCancelled() {
    isCancelled = true;
  }

  private void downloadPackage(String link, ProgressUpdater progressUpdater,
      File destination) throws IOException {
    InputStream input = null;
    OutputStream output = null;
    try {
      URL url = new URL(link);
      URLConnection connection = url.openConnection();
      connection.connect();
      // this will be useful so that you can show a typical 0-100% progress bar
      int fileLength = connection.getContentLength();

      // download the file
      input = new BufferedInputStream(url.openStream());
      output = new FileOutputStream(destination);

      byte data[] = new byte[8192];
      long total = 0;
      int count;
      // Cancellation is checked after each read, so the buffer just read is not written; download
      // later removes the partial file.
      while ((count = input.read(data)) != -1 && !isCancelled) {
        total += count;
        // publishing the progress....
        if (fileLength > 0) {
          // Computed in long so that total*100 cannot overflow an int; skipped when the server
          // reports no length and getContentLength returns -1.
          progressUpdater.onSingleProgressUpdated((int) (total * 100 / fileLength));
        }
        output.write(data, 0, count);
      }
      output.flush();
    } finally {
      Utils.closeQuietly(input);
      Utils.closeQuietly(output);
    }
  }

  public interface ProgressUpdater {
    void onSingleProgressUpdated(int progress);

    void onFullProgressUpdated(int progress);
  }
}
