/*
 * Polls HttpServer.activeRequests and stops the given server once the count is zero or below, then
 * ends. After a first 10 second wait it loops: while requests remain it sleeps seekWaitMillis and
 * checks again; once they reach zero it sleeps selfCloseMillis before the next check, so a request
 * arriving in that pause keeps the server running.
 */
package net.zenmenia.httpd;

import android.util.Log;

class IdleShutdownTask implements Runnable {
	final LocalServer server;

	IdleShutdownTask(LocalServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while (true) {
			// Also checked straight after the first 10 second sleep, so a server that has had no
			// request by then stops without the selfCloseMillis pause.
			if (HttpServer.activeRequests <= 0) {
				LocalServer.stopServer(server);
				return;
			}

			try {
				/*
				 * 預留一些時間給重新連接(seek) 
				 */
				Thread.sleep(LocalServer.seekWaitMillis);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			/*
			 * 還有鏈接存活、先不關
			 */
			if (HttpServer.activeRequests > 0) {
				continue;
			}

			int closeTime = LocalServer.selfCloseMillis;
			
			Log.v("LocalServer", "Ready to self close: " + closeTime);
			try {
				/*
				 * the last connection has been closed, sleep a while to
				 * recycle the server
				 */
				/*
				 * 結束所有連接、預留一些時間關閉
				 */
				closeTime = LocalServer.selfCloseMillis;
				Thread.sleep(closeTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
