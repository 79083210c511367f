/*
 * Callback for each result code and Bundle that HttpResultReceiver forwards.
 */
package net.zenmenia.httpd;

import android.os.Bundle;

public interface ResultListener {
	public void onResult(int resultCode, Bundle resultData);
}
