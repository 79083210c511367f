/*
 * Checked exception that carries the string resource id of a form error message.
 */
package net.zenmenia.androftp;

class ValidationException extends Exception {

	int errorResId = 0;

	public ValidationException(EditServerDialog dialog, int errorResId) {
		super();
		this.errorResId = errorResId;
	}
}
