/*
 * Runtime exception that carries a message and its underlying cause.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception;

public class UncheckedException extends RuntimeException {
  public UncheckedException(String message, Throwable cause) {
    super(message, cause);
  }
}
