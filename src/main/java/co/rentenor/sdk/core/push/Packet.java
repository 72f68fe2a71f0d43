/*
 * Builds and frames JSON messages for the push channel. A Packet is itself a JSONObject. Its top
 * level holds sender, sendertype, msgid, timestamp, errcode, errmsg and a nested body that
 * subclasses fill. getBytes serializes it behind a 12-byte ProtocalHead made of three 4-byte
 * fields: a fixed marker, the total length and an invoke id. A static switch picks the timestamp
 * unit for every packet built after it is set.
 */
package co.rentenor.sdk.core.push;

import co.rentenor.base.utils.ByteUtils;

import java.util.Calendar;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Packet extends JSONObject {

	public static final int TIME_TYPE_UNIX = 1;

	public static final int TIME_TYPE_NON_UNIX = 2;

	/**
	 * Static, so calling unixTime or nonUnixTime changes every packet built later in the process.
	 */
	private static int TIME_TYPE = TIME_TYPE_NON_UNIX;

	public Packet() {

		super();
	}

	public static void unixTime() {

		TIME_TYPE = TIME_TYPE_UNIX;
	}

	public static void nonUnixTime() {

		TIME_TYPE = TIME_TYPE_NON_UNIX;
	}

	final public static String MSG_ID_REQ_REGISTER = "req.register";

	final public static String MSG_ID_RES_REGISTER = "res.register";

	final public static String MSG_ID_REQ_CURRENT_LOCATION = "req.currentlocation";

	final public static String MSG_ID_REQ_CUR_LOC = "req.sl.currentlocation";

	public static final String MSG_ID_RES_CURRENT_LOCATION = "res.currentlocation";

	public static final String MSG_ID_RES_CUR_LOC = "res.sl.currentlocation";

	public static final String MSG_ID_EVT_MAP_CHANGED = "evt.map.changed";

	public static final String MSG_ID_EVT_XY_CHANGED = "evt.xy.changed";

	final public static String MSG_ID_REQ_HEART_BEAT = "req.heartbeat";

	final public static String MSG_ID_RES_HEART_BEAT = "res.heartbeat";

	final public static String MSG_ID_REQ_START_LOCATION = "req.sl.startlocation";

	final public static String MSG_ID_RES_START_LOCATION = "res.sl.startlocation";

	final public static String MSG_ID_REQ_STOP_LOCATION = "req.sl.stoplocation";

	final public static String MSG_ID_RES_STOP_LOCATION = "res.sl.stoplocation";

	final public static String MSG_ID_PUSH_LOCATION = "evt.pushlocation";

	final public static String MSG_ID_ENTER_AREA = "evt.area.enter";

	final public static String MSG_ID_LEAVE_AREA = "evt.area.leave";

	final public static String MSG_ID_RES_ACTION_EXECUTE = "res.action.execute";

	final public static String MSG_ID_REQ_ACTION_EXECUTE = "req.action.execute";

	final public static String SENDER_TYPE_SDK = "sdk";

	final public static String SENDER_TYPE_APP = "app";

	final public static String MSG_ID_REQ_NAV = "loc.nav.req";

	final public static String MSG_ID_RES_NAV = "res.nav.plan";

	/**
	 * Each packet has its own head; getBytes overwrites the length field on every call, while a
	 * caller may set invokeId beforehand.
	 */
	public ProtocalHead protocalHead = new ProtocalHead();

	public Packet(String jsonStr) throws JSONException {

		super(jsonStr);
	}

	public Packet(String senderType, String msgId) {

		this("APP on Android", senderType, msgId);
	}

	public Packet(String sender, String senderType, String msgId) {

		this.setSender(sender);

		this.setSenderType(senderType);

		this.setMsgId(msgId);

		// Seconds since the epoch when Unix time is set, otherwise milliseconds.
		long millis = Calendar.getInstance().getTimeInMillis();
		// Integer division truncates, so 1,234,567 ms is stored as 1,234.
		this.setTimestamp(TIME_TYPE == TIME_TYPE_UNIX ? millis / 1000 : millis);
	}

	public String getSender() {

		return optString("sender");
	}

	public void setSender(String sender) {

		set("sender", sender);
	}

	public String getSenderType() {

		return optString("sendertype");
	}

	public void setSenderType(String sendertype) {

		set("sendertype", sendertype);
	}

	public String getMsgId() {

		return optString("msgid");
	}

	public void setMsgId(String msgid) {

		set("msgid", msgid);
	}

	public void setTimestamp(long timestamp) {

		set("timestamp", timestamp);
	}

	public long getTimestamp() {

		return optLong("timestamp");
	}

	public void setErrorCode(int errcode) {

		set("errcode", errcode);
	}

	public int getErrorCode() {

		return optInt("errcode");
	}

	public void setErrorMsg(String errmsg) {

		set("errmsg", errmsg);
	}

	public String getErrorMsg() {

		return optString("errmsg");
	}

	/**
	 * optJSONObject returns null both when body is absent and when it holds a non-object, and
	 * either case replaces it with a new empty object. Even getters therefore add a body to the
	 * packet.
	 */
	public JSONObject getBody() {

		JSONObject body = optJSONObject("body");

		if (body == null) {

			body = new JSONObject();

			try {

				put("body", body);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return body;
	}

	public void setBody(JSONObject body) {

		set("body", body);
	}

	/**
	 * optDouble gives NaN for a missing or non-numeric value, so this returns Float.NaN rather
	 * than 0.
	 */
	protected float optFloat(String name) {

		return (float) optDouble(name);
	}

	/**
	 * putOpt stores nothing for a null value, so passing null leaves any earlier value in place;
	 * JSON errors are printed and ignored.
	 */
	protected void set(String name, Object o) {

		try {

			putOpt(name, o);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Example: if the JSON text is 100 bytes, the head records 112 and the result is 112 bytes
	 * long. The length counts bytes in the platform default charset, so a non-ASCII character
	 * counts as more than one.
	 */
	public byte[] getBytes() {

		String str = this.toString();

		byte[] content = str.getBytes();

		// 设置协议包头的长度
		protocalHead.setContentLength(content.length);

		return ArrayUtils.addAll(protocalHead.getBytes(), content);
	}

	public static class ProtocalHead {

		private byte[] protocalHead = ByteUtils.intToBytes(20131028);

		private byte[] invokeId = ByteUtils.intToBytes(1);

		private byte[] contentLength;

		public ProtocalHead() {

		}

		/**
		 * Reads the fields in wire order: marker, length, invoke id. subarray stops at the array's
		 * end, so input shorter than 12 bytes gives short or empty fields.
		 */
		public ProtocalHead(byte[] bytes) {

			this.protocalHead = ArrayUtils.subarray(bytes, 0, 4);

			this.contentLength = ArrayUtils.subarray(bytes, 4, 8);

			this.invokeId = ArrayUtils.subarray(bytes, 8, 12);
		}

		public byte[] getProtocalHead() {
			return protocalHead;
		}

		/**
		 * Subtracts the 12 head bytes, turning the stored total back into the JSON length.
		 */
		public int getContentLength() {
			return ByteUtils.bytesToInt(contentLength) - 12;
		}

		public void setContentLength(int contentLength) {

			this.contentLength = ByteUtils.intToBytes(contentLength + 12);
		}

		public int getInvokeId() {
			return ByteUtils.bytesToInt(invokeId);
		}

		public void setInvokeId(int invokeId) {
			this.invokeId = ByteUtils.intToBytes(invokeId);
		}

		/**
		 * The order here must match the parsing constructor: marker, length, invoke id.
		 */
		public byte[] getBytes() {

			return ArrayUtils.addAll(ArrayUtils.addAll(protocalHead,
					contentLength), invokeId);
		}
	}

	/**
	 * Static form of set for nested objects such as the body, with the same null and error
	 * handling.
	 */
	public static void set(JSONObject jsonObject, String name, Object value) {

		try {

			jsonObject.putOpt(name, value);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
