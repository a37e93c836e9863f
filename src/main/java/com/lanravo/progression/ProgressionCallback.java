package com.lanravo.progression;

import java.util.Map;

/**
 * Callback to retrieve progression values from the Lanravo server
 */
public interface ProgressionCallback {
  /**
   * Successfully fetched values from server
   *
   * @param developerKeys Set of key-value pairs fetched from the server
   */
  void success(Map<String, ProgressionValue> developerKeys);

  /**
   * Error fetching values from server.
   *
   * @param error Error indicating the error encountered
   */
  void failure(Exception error);
}
