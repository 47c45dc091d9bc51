/*
 * Receives the MINA session events for the server connection: decoded frames go to MessageCenter
 * as a type and a string, sent frames are logged, idle sessions get a type-19 frame, and a close
 * resets the login state and, when the closed session is still SocketServer's current one,
 * broadcasts the no-connect action.
 */
package com.pellerex.homi.common.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.util.DownLoadVoice;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.view.message.MessageCenter;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class SocketHandler implements IoHandler{

    public Context context;
    public DownLoadVoice downLoadVoice;
    public SocketHandler(Context _context) {
        context = _context;
        downLoadVoice = new DownLoadVoice(_context);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        //如果有其他的异常处理这里加入其它处理方式
        Log.d("TAG", "异常exceptionCaught  =" + cause.getMessage() ,cause);
        // Only sets the application flag; the session itself is not closed here.
        ApplicationData.isBroadcastConnent = true;
    }

    @Override
    /**
     * 收到服务器消息后交给消息中心分类处理
     */
    public void messageReceived(IoSession session, Object message) throws Exception {

        // The content bytes are turned into text with the platform default charset.
        HomiProtocol protocol = (HomiProtocol)message;
        //消息分类
        MessageCenter.messagecCategory(protocol.getType(),new String(protocol.getContent())) ;
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {

        HomiProtocol homiProtocol = (HomiProtocol) message;
        //消息发送成功处理
        UtilComm.log("Socket Msg Sent-[type:"+homiProtocol.getType()+",content:"+ new String(homiProtocol.getContent()) +"]");
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {

        //Socket断开连接后回调
        CurrentUserInfo.getInstance().setLogin(false);
        // Auto-login is turned off after any disconnect, whether it was requested or not.
        if (ApplicationData.isAutoLogin){
            ApplicationData.isAutoLogin = false;
        }
        // 连接断开(不是自己关闭的)时通知重新登录
        if (SocketServer.isCurrentSession(session)) {
            // SocketServer.closeSocket nulls its future before closing, so a session it closes
            // itself fails this check; only a drop of the live session reaches this broadcast.
            ApplicationData.getInstance().sendBroadcast(new Intent("com.ho.in.mi.socket.no_connect"));
        }

    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Log.d("TAG", "创建Socket -sessionCreated" );
    }

    @Override
    public void
    sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.d("TAG", "空闲Socket -sessionIdle" );
        // 空闲时发送心跳包
        HomiProtocol pack = new HomiProtocol((short) 19);
        // The frame has no content, so the encoder sends a 6-byte frame whose length prefix is 2.
        session.write(pack);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        Log.d("TAG", "打开Socket sessionOpened");

    }
}
