/*
 * Adds up the byte counts passed to recordTransfer. Once intervalSeconds have elapsed since the
 * last line, it logs the average rate with the given percent and starts a new window. A disabled
 * logger ignores every call.
 */
package net.zenmenia.androftp.transfer2;

import android.util.Log;

public class TransferRateLogger {
    private boolean enabled = false;
    private int bytesSinceLog = 0;
    /**
     * The first window starts at construction, not at the first recordTransfer call.
     */
    private long lastLogTime = System.currentTimeMillis();
    private int intervalSeconds = 1;
    private String label;

    public TransferRateLogger(String label, boolean enabled, int intervalSeconds) {
        this.enabled = enabled;
        this.intervalSeconds = intervalSeconds;
        this.label = label;
    }

    public void recordTransfer(int bytesTransferred, int percent) {
        if (!this.enabled) {
            return;
        }
        this.bytesSinceLog += bytesTransferred;
        long newTime = System.currentTimeMillis();
        // For example, an intervalSeconds of 5 gives a 5000 ms threshold.
        long interval = 1000 * this.intervalSeconds;
        if (newTime - this.lastLogTime >= interval) {
            // This divides by the measured gap, not the configured interval. For example,
            // 2,560,000 bytes over a 5,000 ms gap gives 2,560,000,000 / 5,120,000 = 500 KB, truncated.
            long rate = this.bytesSinceLog * 1000L / ((newTime - this.lastLogTime) * 1024);
            Log.v("TransferRateLog", "Transfer rate " + this.label + ": " + rate + " KB, " + percent + "%");

            this.lastLogTime = newTime;
            this.bytesSinceLog = 0;
        }
    }
}
