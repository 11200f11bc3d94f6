/*
 * Unchecked error for document retrieval failures, with or without an underlying cause.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

public class DocumentApiException extends RuntimeException {
  public DocumentApiException(String message, Throwable cause) {
    super(message, cause);
  }

  public DocumentApiException(String message) {
    super(message);
  }
}
