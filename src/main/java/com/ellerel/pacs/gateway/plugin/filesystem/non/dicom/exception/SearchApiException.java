/*
 * Unchecked wrapper for search failures that keeps the original cause.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

public class SearchApiException extends RuntimeException {
  public SearchApiException(String message, Throwable cause) {
    super(message, cause);
  }
}
