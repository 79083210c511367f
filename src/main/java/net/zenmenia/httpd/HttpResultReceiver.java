/*
 * Passes each result this ResultReceiver gets to the listener set through setListener, and drops
 * results that arrive while no listener is set; the constructor's Handler picks the delivering
 * thread.
 */
package net.zenmenia.httpd;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class HttpResultReceiver extends ResultReceiver {

	public HttpResultReceiver(Handler handler) {
		super(handler);
		
	}

	private ResultListener listener;
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}

}
