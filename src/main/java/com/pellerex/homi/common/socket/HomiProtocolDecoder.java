/*
 * Splits the cumulated TCP stream into HomiProtocol frames of a 4-byte length, a 2-byte type and
 * content, and writes each complete frame to the output for the IoHandler.
 */
package com.pellerex.homi.common.socket;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class HomiProtocolDecoder extends CumulativeProtocolDecoder {

    public HomiProtocolDecoder(Charset charset) {
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

        boolean bIsDoAvailable = false;
        // True only once the 4-byte prefix and every byte it announces are buffered; otherwise
        // false leaves the bytes in place for the next read.
        if (in.prefixedDataAvailable(HomiProtocolFormat.LENGTH_HEAD, Integer.MAX_VALUE)) {
            //可以确定一定包含一个完整的协议
            //获取数据包的总长度,且mark一下position

            in.mark();
            int totalLength = in.getInt();

            if (totalLength < HomiProtocolFormat.LENGTH_TYPE) {
                throw new ProtocolDecoderException("Invalid packet length: " + totalLength);
            }

            //判断Buffer的数据长度是否满足一个完整数据包
            if (in.remaining() < totalLength) {
                in.reset();
            } else {
                //解析为协议
                short type = in.getShort();
                // The length counts type plus content, so a prefix of 5 gives a 3-byte content,
                // and a prefix of 2 gives an empty array.
                byte[] content = new byte[totalLength - HomiProtocolFormat.LENGTH_TYPE];
                in.get(content);

                //如果为空,不写到委托Handler中
                HomiProtocol protocol = new HomiProtocol(type);
                if (protocol != null) {
                    protocol.setContent(content);
                    //将解析的协议交给IoHandler处理
                    out.write(protocol);
                }
                bIsDoAvailable = true;
            }
        }

        // True makes CumulativeProtocolDecoder call doDecode again on the bytes left, so several
        // frames that arrive in one read are all decoded.
        return bIsDoAvailable;
    }
}
