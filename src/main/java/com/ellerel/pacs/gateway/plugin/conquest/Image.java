/*
 * Resolves a DICOM instance, given its study, series and instance UIDs, to a file on disk and
 * opens it for reading. getImagePath rejects bad UIDs, then picks a database lookup by the
 * connection URL: two separate queries for dbf URLs, one joined query otherwise. Both lookups read
 * the object file name and device name from the first matching row inside a Hibernate session and
 * transaction. They pass these to a shared step that maps the device to a storage folder from
 * dicom.ini, adjusts the name's encoding and checks that the file exists. Lines of dicom.ini are
 * cached per PACS id in this object.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getData;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getEncoded;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.isBadUid;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.isEmpty;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.testEncoding;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.updatePathSeparators;
import static org.slf4j.LoggerFactory.getLogger;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.ellerel.pacs.gateway.plugin.conquest.utils.HibernateUtil;

import jakarta.persistence.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.query.Query;
import org.slf4j.Logger;

public class Image implements ImageAPI {

  private static final Logger LOG = getLogger(Image.class);
  private static final String SERIES_UID = "seriesUid";
  private static final String IMAGE_NOT_FOUND = "Image not found";

  /**
   * Maps a PACS id to the lines of its dicom.ini; filled lazily by getIniData and never cleared,
   * so later edits to the file are not seen by this object.
   */
  private final Map<String, List<String>> iniData = new HashMap<>();
  private final PluginConfiguration pluginConfiguration;

  public Image(PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  /**
   * The caller owns the returned stream and must close it; an IOException on open is logged with
   * the path and rethrown without its cause.
   */
  @Override
  public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    var imagePath = getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    try {
      LOG.debug("Retrieving image: {}", imagePath);
      return Files.newInputStream(imagePath);
    } catch (IOException e) {
      LOG.error("Could not get InputStream for:{}/{}/{} for path: {}",
          studyUid, seriesUid, imageUid, imagePath, e);
      throw new ConquestPluginException("Could not get InputStream");
    }
  }

  @Override
  public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
    if (isBadUid(studyUid) || isBadUid(seriesUid) || isBadUid(imageUid)) {
      LOG.error("Invalid UID in study, series, instance for storageID: {} by study UID: {}, series UID: {}, instance UID: {}",
          pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
      throw new ConquestPluginException("Invalid UID");
    }
    // A URL containing jdbc:dbf selects the two-query lookup; every other URL uses the joined
    // query.
    if (pluginConfiguration.getUrl().contains("jdbc:dbf")) {
      return getDBFPath(studyUid, seriesUid, imageUid);
    } else {
      return getPath(studyUid, seriesUid, imageUid);
    }
  }

  /**
   * Reads at most one series row matching series and study UID, then at most one image row
   * matching series and instance UID. The first query is what ties the series to the study. Any
   * exception inside the session becomes a ConquestPluginException, with whatever names were read
   * so far in the log.
   */
  public Path getDBFPath(String studyUid, String seriesUid, String imageUid) {
    var imageName = "";
    var deviceName = "";
    var seriesUID = "";
    try (var session = HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(), pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
        .getCurrentSession()) {
      session.getTransaction().begin();
      Query<Tuple> seriesQuery = session
          .createNativeQuery("SELECT series.SeriesInst " +
                  "FROM DICOMSeries series " +
                  "WHERE series.SeriesInst = :seriesUid AND series.StudyInsta = :studyUid",
              Tuple.class)
          .setParameter("studyUid", studyUid)
          .setParameter(SERIES_UID, seriesUid);
      try (var queryResults = seriesQuery
          .setReadOnly(true)
          .setMaxResults(1)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (queryResults.next()) {
          seriesUID = getData(queryResults.get(), 0);
        }
      }
      Query<Tuple> query = session
          .createNativeQuery(
              "SELECT image.ObjectFile, image.DeviceName " +
                  "FROM DICOMImages image " +
                  "WHERE image.SeriesInst = :seriesUid AND image.SOPInstanc = :imageUid",
              Tuple.class)
          .setParameter(SERIES_UID, seriesUid)
          .setParameter("imageUid", imageUid);
      try (var queryResults = query
          .setReadOnly(true)
          .setMaxResults(1)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (queryResults.next()) {
          Tuple data = queryResults.get();
          imageName = getData(data, 0);
          deviceName = getData(data, 1);
        }
      }
      session.getTransaction().commit();
    } catch (Exception e) {
      LOG.error("Failed to get instance path: {}/{}/{}, {}, {}",
          studyUid, seriesUid, imageUid, deviceName, imageName, e);
      throw new ConquestPluginException("Failed to get instance");
    }
    LOG.debug("ImageEntity: {}/{}/{}, {}, {}", studyUid, seriesUid, imageUid, deviceName, imageName);
    // An empty value means a query found no row; a series under another study leaves seriesUID
    // empty even when the image row exists.
    if (isEmpty(seriesUID) || isEmpty(deviceName) || isEmpty(imageName)) {
      LOG.error("Image not found:{}/{}/{} with deviceName:{}, imageName:{}",
          studyUid, seriesUid, imageUid, deviceName, imageName);
      throw new ConquestPluginException(IMAGE_NOT_FOUND);
    }
    return getPath(deviceName, imageName, studyUid, seriesUid, imageUid);
  }

  /**
   * One query joins study, series and image, so a row is found only when all three UIDs belong
   * together; at most one row is read.
   */
  public Path getPath(String studyUid, String seriesUid, String imageUid) {
    var imageName = "";
    var deviceName = "";
    try (var session = HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(), pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
        .getCurrentSession()) {
      session.getTransaction().begin();
      Query<Tuple> query = session
          .createNativeQuery(
              "SELECT image.ObjectFile, image.DeviceName " +
                  "FROM DICOMStudies study " +
                  "   JOIN DICOMSeries series ON series.StudyInsta = study.StudyInsta " +
                  "   JOIN DICOMImages image ON image.SeriesInst = series.SeriesInst " +
                  "WHERE study.StudyInsta = :studyUid AND " +
                  "   series.SeriesInst = :seriesUid AND " +
                  "   image.SOPInstanc = :imageUid",
              Tuple.class)
          .setParameter("studyUid", studyUid)
          .setParameter(SERIES_UID, seriesUid)
          .setParameter("imageUid", imageUid);
      try (var queryResults = query
          .setReadOnly(true)
          .setMaxResults(1)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (queryResults.next()) {
          Tuple data = queryResults.get();
          imageName = getData(data, 0);
          deviceName = getData(data, 1);
        }
      }
      session.getTransaction().commit();
    } catch (Exception e) {
      LOG.error("Failed to get instance path: {}/{}/{}", studyUid, seriesUid, imageUid, e);
      throw new ConquestPluginException("Failed to get instance");
    }
    if (isEmpty(deviceName) || isEmpty(imageName)) {
      LOG.error("Image not found:{}/{}/{} with deviceName:{}, imageName:{}",
          studyUid, seriesUid, imageUid, deviceName, imageName);
      throw new ConquestPluginException(IMAGE_NOT_FOUND);
    }
    return getPath(deviceName, imageName, studyUid, seriesUid, imageUid);
  }

  /**
   * Throws image not found when the path built from the device folder and the adjusted file name
   * does not point to an existing file.
   */
  private Path getPath(String deviceName, String imageName, String studyUid, String seriesUid, String imageUid) {
    Path filePath = getStoragePath(deviceName);
    testEncoding(pluginConfiguration.getEncodingFTest(), filePath, imageName);
    // Re-encoding happens only when a target encoding is configured; otherwise the name is used as
    // read from the database.
    if (!isEmpty(pluginConfiguration.getEncodingFTo())) {
      imageName = getEncoded(imageName, pluginConfiguration.getEncodingF(), pluginConfiguration.getEncodingFTo());
    }
    // The name may hold subfolders, so its separators are converted before it is resolved against
    // the device folder.
    filePath = filePath.resolve(updatePathSeparators(imageName));
    if (!filePath.toFile().exists()) {
      LOG.error("File do not exist:{}/{}/{} with deviceName:{}, imageName:{}, path:{}",
          studyUid, seriesUid, imageUid, deviceName, imageName, filePath);
      throw new ConquestPluginException(IMAGE_NOT_FOUND);
    }
    LOG.debug("Image:{}/{}/{}, deviceName:{}, imageName:{}, path:{}",
        studyUid, seriesUid, imageUid, deviceName, imageName, filePath);
    return filePath;
  }

  /**
   * For example, device name MAG0 gives the key MAGDevice0; a name shorter than three characters
   * makes substring throw before dicom.ini is consulted.
   */
  private Path getStoragePath(String deviceName) {
    // inserts "Device" after the three-letter prefix to form the dicom.ini key
    String deviceItem = deviceName.substring(0, 3) + "Device" + deviceName.substring(3);
    LOG.debug("Parsed storage device name: {}", deviceItem);
    if (isEmpty(pluginConfiguration.getPathToDicomIni())) {
      LOG.error("pathToDicomIni variable not set");
      throw new ConquestPluginException("pathToDicomIni variable not set");
    }

    var data = getIniData(pluginConfiguration.getId(), pluginConfiguration.getPathToDicomIni());
    for (String line : data) {
      // The first line that contains the key anywhere wins, so line order in dicom.ini decides
      // between several matches.
      if (line.contains(deviceItem)) {
        // Everything after the first '=' is the folder, so MAGDevice0=data/ yields data/; with no
        // '=' indexOf returns -1 and the whole line is used.
        String path = line.substring(line.indexOf('=') + 1);
        return Paths.get(updatePathSeparators(path)).normalize();
      }
    }
    LOG.error("Could not find storage device: {} in {}", deviceItem, pluginConfiguration.getPathToDicomIni());
    throw new ConquestPluginException("Could not find storage device");
  }

  // the lines of dicom.ini are read once per PACS id and cached
  public synchronized List<String> getIniData(String pacsId, String pathToDicomIni) {
    // The cache is keyed by PACS id only, so a later call with the same id but another path gets
    // the lines first read.
    var result = iniData.get(pacsId);
    if (result != null) {
      return result;
    }

    // A read failure throws before anything is cached, so the next call tries the file again.
    result = new ArrayList<>();
    try (BufferedReader br = Files.newBufferedReader(Paths.get(pathToDicomIni))) {
      String line;
      while ((line = br.readLine()) != null) {
        result.add(line);
      }
    } catch (IOException e) {
      LOG.error("Could not read: {}", pathToDicomIni, e);
      throw new ConquestPluginException("Could not read dicom.ini file");
    }
    iniData.put(pacsId, result);
    return result;
  }

}
