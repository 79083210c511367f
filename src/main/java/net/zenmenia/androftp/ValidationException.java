package net.zenmenia.androftp;

/**
 * Carries the string resource id shown in the error alert; the dialog argument is not kept.
 */
class ValidationException extends Exception {

	int errorResId = 0;

	public ValidationException(EditServerDialog _this, int errcode) {
		super();
		errorResId = errcode;
	}
}
