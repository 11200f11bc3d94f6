/*
 * Reads non-DICOM documents from the filesystem for one storage. Each method turns the incoming id
 * into a file path with ContentService.getDecryptedId. It then either streams the file through
 * FolderService or asks ContentService for the file's content type. Any failure along the way is
 * rethrown as DocumentApiException with the original message and cause.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.DocumentApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.ContentService;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.FolderService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;

public class DocumentApiImplV1 implements DocumentAPI {
  private final FolderService folderService;
  final ContentService contentService;
  final PluginConfiguration configuration;

  public DocumentApiImplV1(PluginConfiguration configuration) {
    this.configuration = configuration;
    this.folderService = new FolderService(configuration);
    this.contentService = new ContentService(configuration);
  }

  @Override
  public InputStream getDocumentInputStream(String id, ExtraParameters extraParameters) {
    try {
      // Callers pass only the id, and only the path it yields is used. Any exception raised while
      // resolving it comes out as DocumentApiException.
      String path = contentService.getDecryptedId(id);
      return folderService.retrieveFolderContent(Paths.get(path));

    } catch (Exception e) {
      throw new DocumentApiException(e.getMessage(), e);
    }
  }

  @Override
  public String getContentType(String id, ExtraParameters extraParameters) {
    try {
      String path = contentService.getDecryptedId(id);

      return ContentService.getContentType(new File(path));

    } catch (Exception e) {
      throw new DocumentApiException(e.getMessage(), e);
    }
  }

  @Override
  public Thumbnail getDocumentThumbnail(String id, ExtraParameters extraParameters) {
    try {
      String path = contentService.getDecryptedId(id);
      final String contentType = ContentService.getContentType(new File(path));
      // Only content types that begin with image get a thumbnail. The thumbnail is the same stream
      // that getDocumentInputStream returns for that path.
      if (contentType.startsWith("image")) {
        return new Thumbnail(folderService.retrieveFolderContent(Paths.get(path)), contentType);
      }
    } catch (Exception e) {
      throw new DocumentApiException(e.getMessage(), e);
    }
    // Reached for every non-image content type, so thumbnails for such documents always fail with
    // this message.
    throw new DocumentApiException("Method 'getDocumentThumbnail' not implemented");
  }

}
