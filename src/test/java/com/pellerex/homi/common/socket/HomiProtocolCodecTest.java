/*
 * Checks that HomiProtocolDecoder rebuilds whole frames from a byte stream. A frame split across
 * two reads comes out once, after its last byte arrives, and two frames in one read come out as
 * two messages. Frames are built by HomiProtocolEncoder on the same ProtocolCodecSession, and the
 * helpers read that session's encoder and decoder output queues. A frame whose length leaves no
 * room for its type is refused.
 */
package com.pellerex.homi.common.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Test;

/** The socket's framing, which every login, chat and push rests on, as TCP may cut or join frames. */
public class HomiProtocolCodecTest {

    /**
     * Encoder and decoder share this session, so a later decode call continues from the bytes an
     * earlier one left unread.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();

    {
        // a stream, as the app's NioSocketConnector is: frames may arrive in pieces
        session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
                InetSocketAddress.class, SocketSessionConfig.class, Object.class));
    }
    private final HomiProtocolDecoder decoder = new HomiProtocolDecoder(StandardCharsets.UTF_8);

    /**
     * Encodes one message and takes the single buffer the encoder wrote; that buffer's remaining
     * bytes are the whole frame.
     */
    private IoBuffer frame(int type, String json) throws Exception {
        HomiProtocol protocol = new HomiProtocol((short) type);
        protocol.setContent(json.getBytes(StandardCharsets.UTF_8));
        new HomiProtocolEncoder(StandardCharsets.UTF_8).encode(session, protocol, session.getEncoderOutput());
        return (IoBuffer) session.getEncoderOutputQueue().poll();
    }

    private Queue<Object> decode(byte[] bytes) throws Exception {
        decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
        return session.getDecoderOutputQueue();
    }

    @Test
    public void framesCutOrJoinedByTheStreamDecodeWhole() throws Exception {
        IoBuffer login = frame(1, "{\"nickName\":\"哈米\"}");
        // The frame is a 4-byte length, then a 2-byte type, then the UTF-8 content. The two
        // Chinese characters take 3 bytes each, so the content is 21 bytes and the frame is 27.
        assertEquals(4 + 2 + "{\"nickName\":\"哈米\"}".getBytes(StandardCharsets.UTF_8).length, login.remaining());
        byte[] bytes = new byte[login.remaining()];
        login.get(bytes);

        // The cut falls inside the type field, one byte in: the first read holds the length but no
        // whole frame, so it must yield nothing.
        byte[] head = Arrays.copyOfRange(bytes, 0, 5);
        byte[] rest = Arrays.copyOfRange(bytes, 5, bytes.length);
        assertTrue(decode(head).isEmpty());
        HomiProtocol whole = (HomiProtocol) decode(rest).poll();
        assertEquals(1, whole.getType());
        assertArrayEquals("{\"nickName\":\"哈米\"}".getBytes(StandardCharsets.UTF_8), whole.getContent());

        IoBuffer heartbeat = frame(19, "");
        IoBuffer chat = frame(15, "{}");
        byte[] two = new byte[heartbeat.remaining() + chat.remaining()];
        // Both frames go into one array, as one TCP read may deliver them.
        IoBuffer.wrap(two).put(heartbeat).put(chat);
        Queue<Object> out = decode(two);
        // The empty type-19 frame comes out first, then the chat frame with its content intact.
        assertEquals(19, ((HomiProtocol) out.poll()).getType());
        assertEquals("{}", new String(((HomiProtocol) out.poll()).getContent(), StandardCharsets.UTF_8));
    }

    @Test(expected = ProtocolDecoderException.class)
    public void aFrameTooShortForItsTypeIsRefused() throws Exception {
        // The frame declares a length of 1 and carries one byte after it, too few for a type; the
        // decoder must throw ProtocolDecoderException.
        decode(new byte[] {0, 0, 0, 1, 7});
    }
}
