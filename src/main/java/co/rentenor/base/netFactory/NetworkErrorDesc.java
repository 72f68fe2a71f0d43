/*
 * Error report handed to listeners: an int code, 0 unless set, and a description that starts
 * empty.
 */
package co.rentenor.base.netFactory;

public class NetworkErrorDesc {

	private int errorCode;
	private String desc = "";

	public NetworkErrorDesc() {
	}

	public NetworkErrorDesc(int errorCode) {
		this.errorCode = errorCode;
	}

	public NetworkErrorDesc(int errorCode, String desc) {
		this.errorCode = errorCode;
		this.desc = desc;
	}

	public int getError() {
		return errorCode;
	}

	public void setError(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * -101 is also the code OkHttpNetworkDataAcquisition gives failures it doesn't classify.
	 */
	public static NetworkErrorDesc getUnknownError() {
		return new NetworkErrorDesc(-101);
	}

	public static NetworkErrorDesc getNoDataError() {
		return new NetworkErrorDesc(-10);
	}
}
