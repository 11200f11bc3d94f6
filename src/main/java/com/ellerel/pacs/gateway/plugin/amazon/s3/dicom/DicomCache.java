/*
 * Keeps downloaded DICOM files on disk under one root directory, laid out as
 * study/series/image.dcm. The constructor creates the root if it is absent. getPath builds and
 * checks each file path, and add moves a downloaded temporary file to that path, replacing any
 * copy already there.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DicomCache {

  private final Path cacheStorage;

  public DicomCache(String cacheStorage) {
    this.cacheStorage = Paths.get(cacheStorage);
    if (!Files.exists(this.cacheStorage)) {
      try {
        Files.createDirectories(this.cacheStorage);
      } catch (IOException e) {
        throw new AmazonS3PluginException("Failed to create cache storage directory", e);
      }
    }
  }

  public boolean exists(String studyUid, String seriesUid, String imageUid) {
    return Files.exists(getPath(studyUid, seriesUid, imageUid));
  }

  public Path getPath(String studyUid, String seriesUid, String imageUid) {
    Path path = Paths.get(cacheStorage.toString(), studyUid, seriesUid, imageUid + ".dcm");
    Path base = cacheStorage.toAbsolutePath().normalize();
    Path resolved = path.toAbsolutePath().normalize();
    // The normalized absolute path must stay under the root and must not be the root itself, so a
    // UID segment such as ".." that would climb out of the directory is rejected before any file
    // is touched.
    if (!resolved.startsWith(base) || resolved.equals(base)) {
      throw new AmazonS3PluginException("Invalid DICOM cache path");
    }
    return path;
  }

  public void add(Path dicom, String studyUid, String seriesUid, String imageUid) throws IOException {
    Path target = getPath(studyUid, seriesUid, imageUid);
    // Study and series directories are created on demand, since only the root exists at startup.
    Files.createDirectories(target.getParent());
    Files.move(dicom, target, StandardCopyOption.REPLACE_EXISTING);
  }

}
