/*
 * An action-execute response sent by the app. Its timestamp goes into the body: the Packet
 * constructor calls this override, so no top-level timestamp is set.
 */
package co.rentenor.sdk.core.push;

import org.json.JSONException;

public class PushResponsePacket extends Packet {

	public PushResponsePacket(String sender) throws JSONException {

		super(sender, Packet.SENDER_TYPE_APP, Packet.MSG_ID_RES_ACTION_EXECUTE);
	}

	@Override
	public void setTimestamp(long timestamp) {

		set(this.getBody(), "timestamp", timestamp);
	}
}
