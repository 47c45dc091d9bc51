package com.pellerex.homi.common.socket;

//    HomiProtocol数据包之间是没有分隔符的,所以请注意channel监听时请检查是否需要开启TCP粘包和拆包处理.
//    TCP包数据结构:
//    (1).数据包的总长度（不包括自身所占字节）  占4byte
//    (2).数据包类型                        占2byte
//    (3).数据包内容
public interface HomiProtocolFormat {
    int LENGTH_HEAD = 4;
    int LENGTH_TYPE = 2;
}
