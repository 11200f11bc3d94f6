/*
 * Serves DICOM instance files for one configuration by finding each instance's folder in the image
 * database. A request first checks a cache of series folders; on a miss one query loads the
 * folders of every series in the study. The instance path is then built as folder/instanceUID.dcm
 * and remapped through Config. Cached folders expire five minutes after being written, so database
 * changes are picked up after that. Construction throws if url, user name or password is missing.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;
import com.ellerel.pacs.gateway.plugin.clearcanvas.util.HibernateUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image plugin for ClearCanvas
 */
public class Image implements ImageAPI
{
  private static final Logger LOG = LoggerFactory.getLogger(Image.class);

  private final Config configData;
  /**
   * Maps keys from makePathKey to series folder paths, each entry expiring five minutes after it
   * is written.
   */
  private final Cache<String, String> seriesPaths;

  public Image(PluginConfiguration pluginConfiguration)
  {
    configData = new Config(pluginConfiguration.getId(),
                            pluginConfiguration.getUrl(),
                            pluginConfiguration.getUsername(),
                            pluginConfiguration.getPassword(),
                            pluginConfiguration.getMappedStorageLocation(),
                            pluginConfiguration.getStrictSearchIsEnabled());

    this.seriesPaths = Caffeine.newBuilder()
                               .expireAfterWrite(5L, TimeUnit.MINUTES)
                               .build();

    LOG.debug("Loaded config {}", configData);
    // Runs after logging, so the loaded settings appear in the log even when validation fails.
    configData.validate();
  }

  private SessionFactory getSessionFactory()
  {
    return HibernateUtils.getSessionFactory(configData);
  }

  @Override
  public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters)
  {
    Path filePath = getInstancePath(studyUID, seriesUID, instanceUID);

    try
    {
      // No existence check here; a missing file surfaces as an IOException and is wrapped.
      return Files.newInputStream(filePath);
    } catch (IOException e)
    {
      LOG.error("Failed to open stream for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
                configData.getId(), studyUID, seriesUID, instanceUID, filePath);
      throw new ClearCanvasPluginException("Failed to open stream", e);
    }
  }

  @Override
  public Path getImagePath(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters)
  {
    Path filePath = getInstancePath(studyUID, seriesUID, instanceUID);
    // Unlike getImageInputStream, this checks that the file exists and throws rather than
    // returning a path to a missing file.
    if (!filePath.toFile().exists())
    {
      LOG.error("SOP instance not found storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
                configData.getId(), studyUID, seriesUID, instanceUID, filePath);
      throw new ClearCanvasPluginException("SOP instance not found");
    }

    return filePath;
  }

  private Path getInstancePath(String studyUID, String seriesUID, String instanceUID)
  {
    if (CommonUtil.isBadUid(studyUID) || CommonUtil.isBadUid(seriesUID) || CommonUtil.isBadUid(instanceUID))
    {
      LOG.error("Invalid parameter(s) studyUID:{}, seriesUID:{}, instanceUID:{} for storageID:{}",
                studyUID, seriesUID, instanceUID, configData.getId());
      throw new ClearCanvasPluginException("Invalid parameter(s)");
    }

    String path;
    // Lookup and reload run under one lock, so concurrent misses for the same study query the
    // database once, while misses for different studies also wait on each other.
    synchronized (seriesPaths)
    {
      path = seriesPaths.getIfPresent(makePathKey(studyUID, seriesUID));
      if (CommonUtil.isEmpty(path))
      {
        // Loads every series of the study, so later requests for sibling series hit the cache; if
        // the series is still absent, no stored series matches the UIDs.
        cacheSeriesPaths(studyUID);

        path = seriesPaths.getIfPresent(makePathKey(studyUID, seriesUID));
        if (CommonUtil.isEmpty(path))
        {
          LOG.error("SOP instance not found storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                    configData.getId(), studyUID, seriesUID, instanceUID);
          throw new ClearCanvasPluginException("SOP instance not found");
        }
      }
    }

    Path filePath = configData.resolveImagePath(Paths.get(path.replace("\\", File.separator), instanceUID + ".dcm"));
    LOG.debug("SOP instance storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
              configData.getId(), studyUID, seriesUID, instanceUID, filePath);

    return filePath;
  }

  /**
   * For specific study collects all series data into cache storage.
   */
  private void cacheSeriesPaths(String studyUID)
  {
    try (Session session = getSessionFactory().openSession())
    {
      session.getTransaction().begin();
      //Retrieve all necessary data in single query.
      String sql = "SELECT fs.filesystemPath, sp.partitionFolder, fss.studyFolder, sr.seriesUID " +
                   "FROM StudyEntity s, SeriesEntity sr, StudyStorageEntity sstorage, " +
                        "ServerPartitionEntity sp, FileSystemStudyStorageEntity fss, FilesystemEntity fs " +
                   "WHERE s.studyUID=:studyUID " +
                     "AND sr.studyGUID=s.guid " +
                     "AND sstorage.guid=s.studyStorageGUID " +
                     "AND sp.guid=sstorage.serverPartitionGUID " +
                     "AND fss.studyStorageGUID=sstorage.guid " +
                     "AND fs.guid=fss.filesystemGUID";

      // A read-only, forward-only scroll streams the rows without loading the whole result or
      // tracking entities.
      try (ScrollableResults<Object[]> queryResults = session.createQuery(sql, Object[].class)
                                                             .setParameter("studyUID", studyUID)
                                                             .setReadOnly(true)
                                                             .scroll(ScrollMode.FORWARD_ONLY))
      {
        while (queryResults.next())
        {
          Object[] row = queryResults.get();
          String filesystemPath = CommonUtil.getData(row, 0);
          String partitionFolder = CommonUtil.getData(row, 1);
          String studyFolder = CommonUtil.getData(row, 2);
          String seriesUID = CommonUtil.getData(row, 3);

          // A row with any empty column is skipped rather than failing the whole study.
          if (CommonUtil.isEmpty(filesystemPath) || CommonUtil.isEmpty(partitionFolder) ||
              CommonUtil.isEmpty(studyFolder) || CommonUtil.isEmpty(seriesUID))
            continue;

          filesystemPath = filesystemPath.replace("\\", File.separator);
          // The series folder is the filesystem path, partition folder and study folder, followed
          // by the study and series UIDs as folder names.
          Path seriesPath = Paths.get(filesystemPath, partitionFolder, studyFolder, studyUID, seriesUID);
          seriesPaths.put(makePathKey(studyUID, seriesUID), seriesPath.toString());
        }

        session.getTransaction().commit();
      }
    } catch (Exception e)
    {
      LOG.error("Failed to get series paths storageID:{}, studyUID:{}", configData.getId(), studyUID);
      throw new ClearCanvasPluginException("Failed to get SOP instance", e);
    }
  }

  /**
   * Build a key for study/series path.
   */
  private static String makePathKey(String studyUid, String seriesUid)
  {
    // Study 1.2 and series 1.2.5 give key 1.2_1.2.5.
    return studyUid + "_" + seriesUid;
  }
}
