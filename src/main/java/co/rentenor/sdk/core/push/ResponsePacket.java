package co.rentenor.sdk.core.push;

import org.json.JSONException;

public class ResponsePacket extends Packet {
    /**
     *
     * @param json 推送服务器返回的 JSON 数据
     * @throws JSONException
     */
	public ResponsePacket(String json) throws JSONException {
		super(json);
	}
}
