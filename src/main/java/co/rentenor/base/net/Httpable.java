package co.rentenor.base.net;

import java.util.Map;

/**
 * 封装 http 对外接口
 */
public interface Httpable {
	/**
	 * http有五中方式与服务器通信,在android中一般只使用前四种方式
	 * <li>get 获取指定资源
	 * <li>post 向指点资源提交数据
	 * <li>put 向指定资源上传其最新的内容
	 * <li>delete 请求服务器删除指定资源
	 * <li>head 只请求页面的首部
	 */
	final String GET_METHOD = "GET";
	/**
	 * DirectHttpConnection compares methods with equals, so callers must pass these exact
	 * uppercase strings.
	 */
	final String POST_METHOD = "POST";
	final String PUT_METHOD = "PUT";
	/**
	 * Like GET, DELETE sends its params in the query string.
	 */
	final String DELETE_METHOD = "DELETE";

	/**
	 * 通配符，用于发送get和post请求
	 * 
	 * @param url
	 */
	public void doGet(String url);

	public void doPost(String url);

	/**
	 * 请求的参数，key/val的形式， 最后拼接成 key=val&key=val形式
	 * 
	 * @param params
	 */
	public void setParams(Map<String, String> params);

	/**
	 * 发送请求的http方式
	 * 
	 * @param method
	 */
	public void setMethod(String method);

	/**
	 * This is the number of extra attempts after a timeout: 0 means a single try, and the default
	 * of 1 allows two.
	 */
	public void setRetryTimes(int retryTimes);

	/**
	 * 设置http请求报文的包头
	 * 
	 * @param httpHeads key : heads name, value : heads value
	 */
	public void setHttpHeads(Map<String, String> httpHeads);

	/**
	 * 向服务器发送cookies
	 * 
	 * @param cookies : cookie name -> value
	 */
	public void setHttpCookie(Map<String, String> cookies);
	
	/**
	 * @param postRawData 发送大数据，如字符流，图片。
	 *                     当该值不为null时,method固定为post
	 */
	public void setPostRawData(String postRawData);
	
	/**
	 * 
	 * @param contentType 用于指定请求数据的content-type,不设置该值时，采用默认的
	 */
	public void setContentType(String contentType);
}
