/*
 * Builds the register request, message id "req.register", that a channel sends to sign in. The
 * user id and password go into the packet body under "userid" and "password", and the sender type
 * defaults to "app".
 */
package co.rentenor.sdk.core.push;

public class SignInPacket extends Packet {

    public SignInPacket(String sender) {
        super(sender, "app", "req.register");
    }
	public SignInPacket(String sender, String senderType) {
		super(sender, senderType, "req.register");
	}

	public String getUserId() {
		return getBody().optString("userid");
	}

	public void setUserId(String userId) {
		set(getBody(), "userid", userId);
	}

	public String getPassword() {
		return getBody().optString("password");
	}

	public void setPassword(String password) {
		set(getBody(), "password", password);
	}
}
