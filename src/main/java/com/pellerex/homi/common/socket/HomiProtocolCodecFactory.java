/*
 * Builds one encoder and one decoder from the given charset when the factory is made. It then
 * returns that same pair for every session, so all sessions opened with this factory share the two
 * codec objects.
 */
package com.pellerex.homi.common.socket;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * HomiProtocol编解码工厂
 */
public class HomiProtocolCodecFactory implements ProtocolCodecFactory {

    private final HomiProtocolEncoder encoder;
    private final HomiProtocolDecoder decoder;

    public HomiProtocolCodecFactory(Charset charset) {
        encoder = new HomiProtocolEncoder(charset);
        decoder = new HomiProtocolDecoder(charset);
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
