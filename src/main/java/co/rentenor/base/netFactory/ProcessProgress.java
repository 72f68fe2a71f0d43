/*
 * Progress callbacks; downloadFile reports begin, byte counts, end or error.
 */
package co.rentenor.base.netFactory;

public interface ProcessProgress {
	public void onProcess(int current, int total);

	public void onError(NetworkErrorDesc networkErrorDesc);

	public void onBegin();

	public void onEnd();
}
