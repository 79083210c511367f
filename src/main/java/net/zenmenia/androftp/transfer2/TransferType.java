/*
 * Direction of a transfer, which decides which side of an item is local.
 */
package net.zenmenia.androftp.transfer2;

public enum TransferType {
	UPLOAD,
	DOWNLOAD
}
