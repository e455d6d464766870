/*
 * Read-only description of a downloadable coloring package, filled from manifest JSON by field
 * annotations that map each snake_case key to a field. PackagesDownloader uses the id to name the
 * saved archive and the archive link to fetch it.
 */
package com.renvinor.coloring;

import org.cyvevan.JsonProperty;

public class ColoringPackageInfo {
  @JsonProperty("id")
  private String id;
  @JsonProperty("name")
  private String name;
  @JsonProperty("name_ru")
  private String nameRu;
  @JsonProperty("arch_link")
  private String archLink;
  @JsonProperty("icon_link")
  private String iconLink;
  @JsonProperty("size_mb")
  private String sizeMb;
  @JsonProperty("step")
  private int launchStep;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getNameRu() {
    return nameRu;
  }

  public String getArchLink() {
    return archLink;
  }

  public String getIconLink() {
    return iconLink;
  }

  public String getSizeMb() {
    return sizeMb;
  }

  public int getLaunchStep() {
    return launchStep;
  }
}
