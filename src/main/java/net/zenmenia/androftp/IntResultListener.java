/*
 * Callback that receives a single int result.
 */
package net.zenmenia.androftp;

public interface IntResultListener {
  public void onResult(final int result);
}
