package com.google.zxing2.common.reedsolomon;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public final class ReedSolomonException extends Exception {

  public ReedSolomonException(String message) {
    super(message);
  }

}
