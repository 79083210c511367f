package net.zenmenia.androftp;

import java.util.Comparator;

import net.zenmenia.androftp.model.ConnectionInfo;

/**
 * Orders servers by getName(), ignoring case. The type is raw, so any element that
 * isn't a ConnectionInfo throws ClassCastException.
 */
class ServerNameComparator implements Comparator {
		final InnoFTPClientActivity activity ;
		
		ServerNameComparator(InnoFTPClientActivity activity){
			this.activity = activity;
		}
		
		@Override
		public int compare(Object obj_l, Object obj_r) {
			ConnectionInfo left  = (ConnectionInfo) obj_l;
			ConnectionInfo right = (ConnectionInfo) obj_r;

			String nameLower = left.getName().toLowerCase();
			String valueLower = right.getName().toLowerCase();
			return nameLower.compareTo(valueLower);
		}
	}
