/*
 * Receives either a successful response body or an error descriptor.
 */
package co.rentenor.base.netFactory;

public interface OnHttpResultGotListener {

	public void onPostResult(String data);
	
	public void onErrorGot(NetworkErrorDesc networkErrorDesc);
}
