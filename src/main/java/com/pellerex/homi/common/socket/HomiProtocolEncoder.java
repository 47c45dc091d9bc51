/*
 * Turns an outgoing HomiProtocol into one frame: a 4-byte length of type plus content, then the
 * 2-byte type, then the content bytes.
 */
package com.pellerex.homi.common.socket;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class HomiProtocolEncoder extends ProtocolEncoderAdapter {

    public HomiProtocolEncoder (Charset charset){
       
    }
    
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

        HomiProtocol protocol = (HomiProtocol)message;
        byte[] content = protocol.getContent();
        int contentLength = (content == null) ? 0 : content.length;

        // For a 3-byte content this is 9, the size of the whole frame, while the prefix written
        // below is 5; null content gives a 6-byte frame with prefix 2.
        int totalLength = contentLength + HomiProtocolFormat.LENGTH_HEAD + HomiProtocolFormat.LENGTH_TYPE;

        IoBuffer buff = IoBuffer.allocate(totalLength, false);
        buff.setAutoExpand(true);

        //先放入数据包的长度(不包括长度字段自身)
        buff.putInt(totalLength - HomiProtocolFormat.LENGTH_HEAD);

        //再放入协议类型
        short type = protocol.getType();
        buff.putShort(type);

        //再放入内容
        if (content != null) {
            buff.put(content);
        }

        // Flip makes the written bytes readable from position 0 so the whole frame is sent.
        buff.flip();
        out.write(buff);

    }

}
