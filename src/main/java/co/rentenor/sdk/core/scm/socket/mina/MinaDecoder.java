/*
 * Turns each received buffer into one MinaSocketEntity. A frame is a 4-byte protocol head, a
 * 4-byte length holding the body bytes plus 12, a 4-byte invoke ID, then the text body.
 */
package co.rentenor.sdk.core.scm.socket.mina;

import co.rentenor.base.utils.ByteUtils;
import co.rentenor.sdk.core.scm.KeepAliveConstants;
import co.rentenor.sdk.core.scm.entity.MinaSocketEntity;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MinaDecoder implements ProtocolDecoder {
    @Override
    public void decode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
        // Treats every byte up to the limit as one whole frame, and keeps nothing between calls.
        byte[] readBuff = new byte[ioBuffer.limit()];
        ioBuffer.get(readBuff);
        int protocolHead = ByteUtils.bytesToInt(ArrayUtils.subarray(readBuff, 0, 4));
        if(protocolHead != KeepAliveConstants.PROTOCOL_HEAD) {
            // On an unknown head the buffer is cleared and emptied, and no entity is written.
            ioBuffer.sweep();
            ioBuffer.limit(0);
        } else {
            // Recovers the body size, so a length field of 17 gives 5.
            int  messageLength = ByteUtils.bytesToInt(ArrayUtils.subarray(readBuff, 4, 8)) - 12;
            int invokeID = ByteUtils.bytesToInt(ArrayUtils.subarray(readBuff, 8, 12));
            byte[] contentByte = ArrayUtils.subarray(readBuff, 12, readBuff.length);
            // Body bytes use the platform default charset, matching getBytes in
            // MinaSocket.getWrappedMsg.
            MinaSocketEntity entity = new MinaSocketEntity(protocolHead, messageLength, invokeID, new String(contentByte));
            protocolDecoderOutput.write(entity);
        }

    }

    /**
     * Left empty because the decoder holds no partial frame to flush.
     */
    @Override
    public void finishDecode(IoSession ioSession, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {

    }

    @Override
    public void dispose(IoSession ioSession) throws Exception {

    }
}
