package co.rentenor.sdk.core.scm.socket.mina;

import co.rentenor.base.utils.ByteUtils;
import co.rentenor.sdk.core.scm.KeepAliveConstants;
import co.rentenor.sdk.core.scm.entity.IMinaSocketEntity;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderException;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes frames in the layout MinaDecoder reads: protocol head, length (content bytes + 12) and
 * invoke ID as 4-byte little-endian ints, then the content. A byte[] message is taken as an
 * already framed message (MinaSocket.send writes those); a String or socket entity is framed here
 * with the charset given to the constructor.
 */
public class MinaEncoder implements ProtocolEncoder {

    private static final int HEAD_LENGTH = 12;

    private final Charset charset;

    public MinaEncoder(Charset charset) {
        this.charset = charset;
    }

    @Override
    public void encode(IoSession ioSession, Object message, ProtocolEncoderOutput out) throws Exception {
        byte[] frame;
        if (message instanceof byte[]) {
            frame = (byte[]) message;
        } else if (message instanceof IMinaSocketEntity) {
            IMinaSocketEntity entity = (IMinaSocketEntity) message;
            frame = frame(entity.getProtocolHead(), entity.getInvokeID(), entity.getContent());
        } else if (message instanceof ISocketEntity) {
            frame = frame(KeepAliveConstants.PROTOCOL_HEAD, KeepAliveConstants.INVOKE_ID,
                    ((ISocketEntity) message).getContent());
        } else if (message instanceof String) {
            frame = frame(KeepAliveConstants.PROTOCOL_HEAD, KeepAliveConstants.INVOKE_ID, (String) message);
        } else {
            throw new ProtocolEncoderException("Cannot encode " + (message == null ? "null" : message.getClass().getName()));
        }
        IoBuffer buffer = IoBuffer.allocate(frame.length);
        buffer.put(frame);
        buffer.flip();
        out.write(buffer);
    }

    private byte[] frame(int protocolHead, int invokeID, String content) {
        byte[] body = content == null ? new byte[0] : content.getBytes(charset);
        byte[] frame = new byte[HEAD_LENGTH + body.length];
        System.arraycopy(ByteUtils.intToBytes(protocolHead), 0, frame, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(body.length + HEAD_LENGTH), 0, frame, 4, 4);
        System.arraycopy(ByteUtils.intToBytes(invokeID), 0, frame, 8, 4);
        System.arraycopy(body, 0, frame, HEAD_LENGTH, body.length);
        return frame;
    }

    @Override
    public void dispose(IoSession ioSession) throws Exception {
        // One encoder is shared by all sessions and keeps no per-session state to release.
    }
}
