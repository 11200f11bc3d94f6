/*
 * Returns a local path for a DICOM image and downloads the image when the cache lacks it. On a
 * miss, prepareDicom reads the image's URL from the shared MappingUtil table. If the URL is
 * absent, prepareUrlMappings asks StudyStructureService to map every instance of the study. The
 * file is then downloaded through DicomClient and moved into DicomCache. The lock covers only that
 * mapping fallback; downloads and cache writes run unguarded.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.structure.StudyStructureService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.MappingUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DicomService {

  /**
   * A single lock shared by all studies, so concurrent misses wait for one another and a study's
   * structure is fetched once rather than once per thread.
   */
  private final Lock lock = new ReentrantLock();
  private final DicomClient dicomClient;
  private final DicomCache dicomCache;
  private final StudyStructureService studyStructureService;

  public DicomService(DicomClient dicomClient, DicomCache dicomCache, StudyStructureService studyStructureService) {
    this.dicomCache = dicomCache;
    this.dicomClient = dicomClient;
    this.studyStructureService = studyStructureService;
  }

  public Path getDicomPath(String studyUid, String seriesUid, String imageUid) {
    if (dicomCache.exists(studyUid, seriesUid, imageUid)) {
      if (dicomClient.isDicomNeedUpdate()) {
        prepareDicom(studyUid, seriesUid, imageUid);
      }
    } else {
      prepareDicom(studyUid, seriesUid, imageUid);
    }
    return dicomCache.getPath(studyUid, seriesUid, imageUid);
  }

  private void prepareDicom(String studyUid, String seriesUid, String imageUid) {
    Path dicom;
    try {
      String url = MappingUtil.get(studyUid, seriesUid, imageUid);
      // The first read takes no lock, so the usual case of an already mapped URL never blocks.
      if (url == null || url.isEmpty()) {
        url = prepareUrlMappings(studyUid, seriesUid, imageUid);
      }
      dicom = dicomClient.getDicomByUrlConnection(url);
    } catch (Exception e) {
      throw new AmazonS3PluginException("Failed to get DICOM from service", e);
    }

    try {
      dicomCache.add(dicom, studyUid, seriesUid, imageUid);
    } catch (IOException e) {
      throw new AmazonS3PluginException("Failed to store a dicom file to cache", e);
    }

  }

  private String prepareUrlMappings(String studyUid, String seriesUid, String imageUid) {
    try {
      lock.lock();
      // Read again under the lock, because another thread may have mapped this study while this
      // one waited.
      String url = MappingUtil.get(studyUid, seriesUid, imageUid);
      if (url == null || url.isEmpty()) {
        studyStructureService.mapUrlsOfInstances(studyUid);
        url = MappingUtil.get(studyUid, seriesUid, imageUid);
        // Still missing after a fresh fetch means the study structure does not list this image.
        if (url == null || url.isEmpty()) {
          throw new AmazonS3PluginException(String.format("Missing mapped url by %s",
                  MappingUtil.getKey(studyUid, seriesUid, imageUid)));
        }
      }
      return url;
    } finally {
      lock.unlock();
    }
  }

}
