/*
 * Unchecked exception the plugin uses to report failures, optionally wrapping the I/O, HTTP or
 * parsing error that caused them.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.exception;

public class AmazonS3PluginException extends RuntimeException {

  public AmazonS3PluginException(String message) {
    super(message);
  }

  public AmazonS3PluginException(String message, Throwable cause) {
    super(message, cause);
  }

}
