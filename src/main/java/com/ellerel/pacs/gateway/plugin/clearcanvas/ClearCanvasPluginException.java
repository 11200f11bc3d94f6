package com.ellerel.pacs.gateway.plugin.clearcanvas;

/**
 * This exception is to communicate for errors originated from inside of the ClearCanvas plugin.
 */
public class ClearCanvasPluginException extends RuntimeException
{
  /**
   * Unchecked, so methods such as getImageInputStream can throw it without declaring it.
   */
  public ClearCanvasPluginException(String message)
  {
    super(message);
  }

  public ClearCanvasPluginException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
