/*
 * Fetches the structure of one study from an HTTP service and parses the JSON body into a
 * StudyStructureResponse. Each call builds a new HTTP client and adds the study UID as a query
 * parameter to the configured base URL. The response and the client are closed when the call ends.
 * Any status other than 200 is logged together with the response body, then raised as an
 * AmazonS3PluginException.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.structure;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.StudyStructureResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyStructureClient {

  private static final Logger LOG = LoggerFactory.getLogger(StudyStructureClient.class);
  /**
   * Unknown JSON fields are ignored, so extra fields in the service response do not break parsing.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private final String url;

  public StudyStructureClient(String url) {
    this.url = url;
  }

  public StudyStructureResponse getStudyStructure(String studyInstanceUid) throws IOException, URISyntaxException {
    StudyStructureResponse response;
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      // URIBuilder encodes the UID and keeps any query the base URL already has; UID 1.2.3 adds
      // studyInstanceUID=1.2.3.
      URI uri = new URIBuilder(url).addParameter("studyInstanceUID", studyInstanceUid).build();
      HttpGet request = new HttpGet(uri);

      try (CloseableHttpResponse httpResponse = client.execute(request)) {
        // Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
        // error path.
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
          String errorMessage = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
          LOG.error("Study structure service error. Status: {}. Message: {}",
                  httpResponse.getStatusLine(), errorMessage);
          throw new AmazonS3PluginException("Study structure service error.");
        }
        // The body is read fully as a UTF-8 string before mapping, so the connection is released
        // when the response closes.
        response = MAPPER.readValue(EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8),
                StudyStructureResponse.class);
      }
    }
    return response;
  }

}
