/*
 * Accepts every non-null file, and every folder except those named "." and ".."; the manager
 * argument is not kept.
 */
package net.zenmenia.androftp.browser.task;

import java.io.File;
import java.io.FileFilter;

class LocalFileFilter implements FileFilter
{
	@Override
	public boolean accept(File f){
		if(f == null)
			return false;
		String displayName= f.getName();
		if(f.isDirectory()){
			return !".".equals(displayName) && !"..".equals(displayName);
		}else{
			return true;
		}
	}
	
	LocalFileFilter(LocalFileManager manager)
	{
	}
}
