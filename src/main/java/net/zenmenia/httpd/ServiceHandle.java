package net.zenmenia.httpd;

/**
 * stopServer casts this to ServiceContextImpl, so any other implementation fails there.
 */
public interface ServiceHandle {
	
}
