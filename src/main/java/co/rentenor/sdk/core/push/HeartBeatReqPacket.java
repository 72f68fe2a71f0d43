/*
 * An app-sent heartbeat request, timestamped when it is built.
 */
package co.rentenor.sdk.core.push;

public class HeartBeatReqPacket extends Packet{

	public HeartBeatReqPacket() {
		
		super(SENDER_TYPE_APP, MSG_ID_REQ_HEART_BEAT);
	}

}
