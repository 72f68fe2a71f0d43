/*
 * Reads and writes a pushed message's type, title, content and uuid inside the body object rather
 * than at the top level.
 */
package co.rentenor.sdk.core.push;

import org.json.JSONException;

public class MessagePacket extends Packet {

	// 执行动作类型
	public static final String ACTION_TYPE_EXE_CMD = "executecommand";
	public static final String ACTION_TYPE_PLAY_SOUND = "playmusic";
	// 跳转到指定页
	public static final String ACTION_TYPE_OPEN_URI = "openuri";
	public static final String ACTION_TYPE_POPUP = "popupmessage";
	// WebService调用
	public static final String ACTION_TYPE_WS = "webservice";
	public static final String ACTION_TYPE_NAVIGATION = "navigation";

	public MessagePacket(String jsonStr) throws JSONException {

		super(jsonStr);
	}

	public MessagePacket() {
		super();
	}

	/**
	 * optString returns an empty string for a missing key, and getBody first adds an empty body if
	 * none exists.
	 */
	public String getType() {

		return getBody().optString("type");
	}

	public void setType(String type) {

		set(getBody(), "type", type);
	}

	public String getTitle() {

		return getBody().optString("title");
	}

	public void setTitle(String title) {

		set(getBody(), "title", title);
	}

	public String getContent() {

		return getBody().optString("content");
	}

	public void setContent(String content) {

		set(getBody(), "content", content);
	}

	public String getUuid() {

		return getBody().optString("uuid");
	}

	/**
	 * Reads the timestamp from the body, not from the top-level field that Packet's setTimestamp
	 * writes.
	 */
	@Override
	public long getTimestamp() {
		
		return getBody().optLong("timestamp");
	}
}
