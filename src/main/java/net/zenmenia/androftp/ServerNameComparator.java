/*
 * Lowercases both names with the default locale, then compares them with String.compareTo, so the
 * order follows character codes rather than locale collation.
 */
package net.zenmenia.androftp;

import java.util.Comparator;

import net.zenmenia.androftp.model.ConnectionInfo;

/**
 * Orders servers by getName(), ignoring case.
 */
class ServerNameComparator implements Comparator<ConnectionInfo> {
		final InnoFTPClientActivity activity ;
		
		ServerNameComparator(InnoFTPClientActivity activity){
			this.activity = activity;
		}
		
		@Override
		public int compare(ConnectionInfo left, ConnectionInfo right) {
			// "Home" and "home" compare as 0.
			String leftName = left.getName().toLowerCase();
			String rightName = right.getName().toLowerCase();
			return leftName.compareTo(rightName);
		}
	}
