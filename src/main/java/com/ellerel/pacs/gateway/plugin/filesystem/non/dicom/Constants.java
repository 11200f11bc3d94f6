/*
 * Holds the plugin's type name and the default directory used for session cache files.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

public final class Constants {

  private Constants() {
  }

  public static final String PLUGIN_TYPE = "Filesystem-Non-Dicom";
  public static final String DEFAULT_CACHE_DIRECTORY = "/tmp/md/cache";

}
