/*
 * File managers send their ConnectionEvent objects to each listener they register.
 */
package net.zenmenia.androftp.browser.task;

public interface ConnectionListener {
	public void onConnectionEvent(ConnectionEvent event);
}
