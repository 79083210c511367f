/*
 * Callback that receives the chosen wall rows, columns and scale type.
 */
package net.zenmenia.androftp;

public interface ImageWallListener {
	
	public void onWallSet(int row, int column, int scaleType) ;

}
