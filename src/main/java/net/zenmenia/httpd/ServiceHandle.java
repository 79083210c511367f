package net.zenmenia.httpd;

/**
 * stopServer casts this to ServiceHandleImpl, so any other implementation fails there.
 */
public interface ServiceHandle {
	
}
