package jira.client;

/**
 * Errors the upload planning reports on an issue it cannot upload.
 */
class UploadErrors {
  static AuthException internalError(String message) {
    // The message is used both as the exception message and as the text shown under the title.
    return new AuthException(message, "Internal error", message);
  }

  static AuthException submitError(String message) {
    return new AuthException(message, "Cannot submit issue", message);
  }
}
