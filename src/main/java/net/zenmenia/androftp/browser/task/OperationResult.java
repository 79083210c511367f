/*
 * Carries the outcome of doInBackground to onPostExecute. success stays false unless it is set,
 * and the error list starts empty and only grows through addError.
 */
package net.zenmenia.androftp.browser.task;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
	private boolean success;
	private List<ConnectionEvent> errors;
	public OperationResult(){
		errors= new ArrayList<ConnectionEvent>();
	}
	public void addError(ConnectionEvent msg){ errors.add(msg); }
	public List<ConnectionEvent> getErrors(){ return errors; }
	public boolean isSuccess(){ return success; }
	public void setSuccess(boolean success){ this.success= success; }
}
