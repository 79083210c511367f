package net.zenmenia.androftp.browser.task;

import c.a.a.a.f.i;
import c.a.a.a.f.l;

class VisibleEntryFilter implements l
{	

	@Override
	public boolean a(i f){
		if(f == null)
			return false;
		String displayName= f.a();
		if(f.d()){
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
