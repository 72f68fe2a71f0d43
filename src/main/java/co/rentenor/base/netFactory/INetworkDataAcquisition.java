/*
 * Contract for HTTP access: callback-based GET and form POST, blocking GET that returns the body
 * or throws IOException, headers for later requests, and cancelling by tag.
 */
package co.rentenor.base.netFactory;

import java.io.IOException;
import java.util.Map;

public interface INetworkDataAcquisition {

	public void getData(String url, OnHttpResultGotListener httpResultGotListener);
	
	public void getData(String url, Map<String, String> queryMap, OnHttpResultGotListener httpResultGotListener);

	public String getData(String url) throws IOException;
	
	public String getData(String url, Map<String, String> queryMap) throws IOException;

	public void postData(String url, Map<String, String> formMap, OnHttpResultGotListener listener);

	public void setHttpHeaders(Map<String, String> headersMap);
	
	public void cancel(String tag);
}
