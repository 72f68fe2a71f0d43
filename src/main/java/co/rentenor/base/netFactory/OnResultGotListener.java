/*
 * Generic callback separating result data, an empty result and an error.
 */
package co.rentenor.base.netFactory;

public interface OnResultGotListener<T> {

	public void onResultGot(boolean success, T data);
	
	public void onNoDataGot();
	
	public void onErrorOccur(NetworkErrorDesc error);
}
