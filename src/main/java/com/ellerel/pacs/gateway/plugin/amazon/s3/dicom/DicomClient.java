/*
 * Downloads one DICOM file from a URL into a file with a random name inside the configured cache
 * directory, unpacking it when the response declares gzip encoding. The returned path is a
 * temporary file that DicomService then moves into DicomCache. isDicomNeedUpdate always returns
 * false, so a file already in the cache is never downloaded again.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomClient {

  private static final Logger LOG = LoggerFactory.getLogger(DicomClient.class);

  private final PluginConfiguration pluginConfiguration;

  public DicomClient(PluginConfiguration pluginConfiguration) {
    this.pluginConfiguration = pluginConfiguration;
  }

  public boolean isDicomNeedUpdate() {
    return false;
  }

  public Path getDicomByUrlConnection(String url) throws IOException {
    LOG.debug("Get DICOM by url: {}", url);
    long start = System.currentTimeMillis();
    URL serviceUrl = new URL(url);
    HttpURLConnection urlConnection = (HttpURLConnection) serviceUrl.openConnection();
    // Reading the header sends the request, so the encoding is known before the input stream is
    // chosen.
    String contentEncoding = urlConnection.getContentEncoding();
    // A random UUID name keeps concurrent downloads from colliding. The file lands in the cache
    // root, not in the study/series layout, until DicomCache.add moves it.
    Path tmpDicomFile = Paths.get(pluginConfiguration.getDicomCacheDirectory(), UUID.randomUUID().toString());
    try (InputStream is = "gzip".equalsIgnoreCase(contentEncoding)
            ? new GZIPInputStream(urlConnection.getInputStream())
            : urlConnection.getInputStream()) {
      // Files.copy without options fails if the target already exists, which the fresh UUID name
      // avoids.
      Files.copy(is, tmpDicomFile);
    }
    LOG.debug("Get DICOM by url. Size: {} bytes. Duration: {} ms",
            DataUtil.getFileSize(tmpDicomFile), System.currentTimeMillis() - start);
    return tmpDicomFile;
  }


}
