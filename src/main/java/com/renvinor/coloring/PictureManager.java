/*
 * Lists and loads coloring pictures from two sources: the built-in "default" package read from the
 * app assets, and downloaded packages kept as one folder each under a "packages" folder in
 * external storage. Picture names take the form "package/file.svg", and the package part alone
 * decides which source getSvgByName reads from, so names from getAllSvgNames can be passed
 * straight back. openPreviewByName builds on both to render a PNG preview in memory. Anything
 * touching downloaded packages goes through getPackagesDirOrThrow, which fails when external
 * storage is unavailable.
 */
package com.renvinor.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.larvalabs.svgandroid.PathSVG;
import com.larvalabs.svgandroid.SVGParser;
import com.renvinor.coloring.ui.support.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pictures of the built-in package (assets) and of the downloaded ones (external dir). */
public class PictureManager {
  private static final String DEFAULT_PACKAGE = "default";
  private static final String PACKAGES_DIR = "packages";
  private static final String SVG_EXTENSION = ".svg";

  private final Context context;

  public PictureManager(Context context) {
    this.context = context;
  }

  /** "default" first, then the downloaded packages. */
  public List<String> getPackageNames() {
    List<String> names = new ArrayList<String>();
    // The default package is listed even when external storage is missing, and is then the only
    // entry.
    names.add(DEFAULT_PACKAGE);
    try {
      File[] dirs = getPackagesDirOrThrow().listFiles();
      if (dirs != null) {
        for (File dir : dirs) {
          if (dir.isDirectory()) {
            names.add(dir.getName());
          }
        }
      }
    } catch (ExternalNotAvailableException e) {
      Log.e("PictureManager", "No downloaded packages", e);
    }
    // Only the sublist after index 0 is sorted, so "default" stays first whatever the downloaded
    // names are; the sublist view sorts the backing list in place.
    Collections.sort(names.subList(1, names.size()));
    return names;
  }

  public boolean isDefault(String packageName) {
    return DEFAULT_PACKAGE.equals(packageName);
  }

  /** Picture names ("package/picture.svg"), as {@link #getSvgByName} takes them. */
  public List<String> getAllSvgNames(String packageName)
      throws ExternalNotAvailableException {
    String[] files;
    if (isDefault(packageName)) {
      try {
        // Assets are looked up under a folder named after the default package.
        files = context.getAssets().list(DEFAULT_PACKAGE);
      } catch (IOException e) {
        throw new IllegalStateException("No default package", e);
      }
    } else {
      // A package with no folder gives a null listing, which yields an empty list below.
      files = new File(getPackagesDirOrThrow(), packageName).list();
    }
    List<String> names = new ArrayList<String>();
    if (files != null) {
      // Sorting happens before filtering, so the result is in name order; e.g. files "b.svg",
      // "a.png", "a.svg" in package "cats" give "cats/a.svg", "cats/b.svg".
      Arrays.sort(files);
      for (String file : files) {
        if (file.endsWith(SVG_EXTENSION)) {
          names.add(packageName + "/" + file);
        }
      }
    }
    return names;
  }

  public PathSVG getSvgByName(String svgName) throws ExternalNotAvailableException {
    InputStream is = null;
    try {
      is = isDefault(packageOf(svgName)) ? context.getAssets().open(svgName)
          : new FileInputStream(new File(getPackagesDirOrThrow(), svgName));
      PathSVG svg = SVGParser.getSVGFromInputStream(is);
      svg.setName(svgName);
      return svg;
    } catch (ExternalNotAvailableException e) {
      throw e;
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read picture: " + svgName, e);
    } finally {
      // Closing in finally releases the stream whether parsing succeeded or threw.
      Utils.closeQuietly(is);
    }
  }

  /** PNG preview of a picture, or of the first picture of a package. */
  public InputStream openPreviewByName(String name) throws IOException {
    String svgName = name;
    // A name without a slash is taken as a package and previewed by its first picture in sorted
    // order.
    if (!name.contains("/")) {
      List<String> svgNames = getAllSvgNames(name);
      if (svgNames.isEmpty()) {
        throw new IOException("Package has no pictures: " + name);
      }
      svgName = svgNames.get(0);
    }
    PathSVG svg = getSvgByName(svgName);
    Bitmap bitmap = Bitmap.createBitmap(svg.getPicture().getWidth(),
        svg.getPicture().getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Filling white first makes transparent areas of the picture white in the PNG.
    canvas.drawColor(Color.WHITE);
    svg.getPicture().draw(canvas);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Recycling right after compressing frees the pixel memory; the caller only gets the encoded
    // bytes.
    bitmap.recycle();
    return new ByteArrayInputStream(png.toByteArray());
  }

  public void remove(String packageName) throws IOException {
    Utils.deleteRecursively(new File(getPackagesDirOrThrow(), packageName));
  }

  /** Where the downloaded packages are unpacked, one folder each. */
  public File getPackagesDirOrThrow() throws ExternalNotAvailableException {
    File dir = new File(ColoringApplication.getInstance().getExternalOrThrow(), PACKAGES_DIR);
    // The folder is created if missing, so callers can list or write into it directly; the mkdirs
    // result is not checked.
    dir.mkdirs();
    return dir;
  }

  private String packageOf(String svgName) {
    // Takes the text before the first slash; a name with no slash makes indexOf return -1 and
    // substring throw.
    return svgName.substring(0, svgName.indexOf('/'));
  }
}
