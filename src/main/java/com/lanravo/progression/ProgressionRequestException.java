package com.lanravo.progression;

import retrofit.client.Response;

/**
 * Exceptions that can occur when using Lanravo Player Data
 */
public class ProgressionRequestException extends Exception {

  /**
   * @param message the error message associated with the exception
   */
  private ProgressionRequestException(String message) {
    // Construction goes only through the static factories below, so every message comes from a
    // fixed set.
    super(message);
  }

  /**
   * @return the exception for user not logged in
   */
  public static ProgressionRequestException notLoggedIn() {
    return new ProgressionRequestException("User is not logged in, cannot request progression data");
  }

  /**
   * @return the exception for more than 25 keys updated
   */
  public static ProgressionRequestException tooManyKeys() {
    // The 25-key limit is enforced by ProgressionManager.isWithinKeyLimit; keep this message in
    // step with it.
    return new ProgressionRequestException("You can only update 25 keys at a time");
  }

  /**
   * @return the exception for no keys requested
   */
  public static ProgressionRequestException noKeysProvided() {
    return new ProgressionRequestException("No keys provided for request");
  }

  /**
   * @return the exception for rate limiting (too many requests)
   */
  public static ProgressionRequestException rateLimited() {
    return new ProgressionRequestException("Rate limited");
  }

  /**
   * Exception for when requested keys are invalid
   *
   * @return 422 error exception
   */
  public static ProgressionRequestException status422() {
    // Produced when the server answers with status 422.
    return new ProgressionRequestException("HTTP Error 422: Invalid Key(s) requested");
  }

  /**
   * @return defaultNamespace exception when calling update with a default namespace
   */
  public static ProgressionRequestException defaultNamespace() {
    // Raised when update is called with the literal namespace "Default".
    return new ProgressionRequestException("Incorrect Default namespace");
  }

  /**
   * @return httpError a generic HTTP exception
   */
  public static ProgressionRequestException httpError(Response response) {
    // Used for any non-2xx status other than 422; the message embeds the status code and reason
    // from the response.
    return new ProgressionRequestException("HTTP Error " + response.getStatus() + ": " + response.getReason());
  }
}
