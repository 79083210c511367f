/*
 * Filters FTP listings. It rejects null entries, the "." and ".." directories, and any directory
 * whose name starts with "/", and it accepts every entry that is not a directory. The constructor
 * ignores its argument.
 */
package net.zenmenia.androftp.browser.task;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

class VisibleEntryFilter implements FTPFileFilter
{	

	@Override
	public boolean accept(FTPFile f){
		if(f == null)
			return false;
		String displayName= f.getName();
		if(f.isDirectory()){
			return !".".equals(displayName) && !"..".equals(displayName)				
				&& !displayName.startsWith("/");
		}else{
			return true;
		}
	}
	
	VisibleEntryFilter(FtpConnection conn)
	{
	}
}
