/*
 * Application entry point that configures the image loader, registers a resolver that hands out
 * app-wide services, and counts launches in shared preferences. The manager objects are created
 * lazily on first request and then reused. The resolver serves them through the same getters, so
 * injected and direct users share one instance each. getInstance works only after onCreate has
 * run. For image URIs with a scheme the loader does not handle itself, the custom downloader
 * streams previews from the picture manager.
 */
package com.renvinor.coloring;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.ServicesResolver;
import com.renvinor.coloring.ui.support.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pet.coloring.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class ColoringApplication extends Application {
  private static ColoringApplication instance;

  private PictureManager pictureManager;
  private SaveManager saveManager;
  private ColorStateService colorStateService;
  private DisplayNameDictionary displayNameDictionary;

  private SharedPreferences preferences;

  private static final String LAUNCH_COUNT_KEY = "LAUNCH_COUNT_KEY";

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first, so anything run during the rest of setup, such as the resolver, can already reach
    // the instance.
    instance = this;

    // The memory cache is capped at 2,097,152 bytes and evicts the least often used images; every
    // display caches in memory by default.
    ImageLoaderConfiguration config =
        new ImageLoaderConfiguration.Builder(getApplicationContext())
            .memoryCache(
                new UsingFreqLimitedMemoryCache(
                    2097152 /* 2 Mb */))
            .defaultDisplayImageOptions(
                new DisplayImageOptions.Builder().cacheInMemory().build())
            .imageDownloader(new CustomDownloader(getApplicationContext())).build();
    ImageLoader.getInstance().init(config);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Aibolit.addServicesResolver(new ServicesResolverImpl());

    // The old count is read before writing, so the first launch stores 1; apply saves
    // asynchronously.
    preferences.edit().putInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1).apply();
  }

  public static ColoringApplication getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Application isn't initialized yet!");
    }
    return instance;
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public int getLaunchCount() {
    return preferences.getInt(LAUNCH_COUNT_KEY, 0);
  }

  public DisplayImageOptions getPictureOptions() {
    return new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.preview).cacheInMemory().build();
  }

  public DisplayNameDictionary getDisplayNameDictionary() {
    if (displayNameDictionary == null) {
      displayNameDictionary = new DisplayNameDictionary(this);
      // Runs once per process and overwrites the stored names for the default package.
      displayNameDictionary.put("default", "Исходный пакет", "Default package");
    }
    return displayNameDictionary;
  }

  public PictureManager getPictureManager() {
    if (pictureManager == null) {
      pictureManager = new PictureManager(this);
    }
    return pictureManager;
  }

  public SaveManager getSaveManager() {
    if (saveManager == null) {
      saveManager = new SaveManager();
    }
    return saveManager;
  }

  public ColorStateService getColorStateService() {
    if (colorStateService == null) {
      colorStateService =
          new ColorStateService(PreferenceManager
              .getDefaultSharedPreferences(this));
    }
    return colorStateService;
  }

  public File getExternalOrThrow() throws ExternalNotAvailableException {
    // A null from getExternalCacheDir means external storage cannot be used now; the directory is
    // fetched again for the return value.
    if (getExternalCacheDir() == null) {
      throw new ExternalNotAvailableException(
          getString(R.string.external_unavailable));
    }
    return getExternalCacheDir();
  }

  private class CustomDownloader extends BaseImageDownloader {

    public CustomDownloader(Context context) {
      super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
        throws IOException {
      // The picture name is derived from the URI by Utils.fromURI, and the stream is opened by the
      // picture manager.
      return getPictureManager().openPreviewByName(
          Utils.fromURI(URI.create(imageUri)));
    }
  }

  private class ServicesResolverImpl implements ServicesResolver {

    @Override
    public Object resolve(Class<?> clz) {
      Object instance;
      // Each check matches the requested class or a subtype of it. A request for a supertype such
      // as Context falls through to the exception.
      if (ColoringApplication.class.isAssignableFrom(clz)) {
        instance = ColoringApplication.getInstance();
      } else if (PictureManager.class.isAssignableFrom(clz)) {
        instance = getPictureManager();
      } else if (SaveManager.class.isAssignableFrom(clz)) {
        instance = getSaveManager();
      } else if (ColorStateService.class.isAssignableFrom(clz)) {
        instance = getColorStateService();
      } else if (DisplayNameDictionary.class.isAssignableFrom(clz)) {
        instance = getDisplayNameDictionary();
      } else if (SharedPreferences.class.isAssignableFrom(clz)) {
        instance = getPreferences();
      } else {
        throw new IllegalArgumentException("Unknown service: " + clz);
      }
      return instance;
    }
  }
}
