/*
 * IOException subtype thrown when the external cache directory is unavailable.
 */
package com.renvinor.coloring;

import java.io.IOException;

public class ExternalNotAvailableException extends IOException {

  public ExternalNotAvailableException() {
    super();
  }

  public ExternalNotAvailableException(String message) {
    super(message);
  }
}
