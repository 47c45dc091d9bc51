/*
 * Holds one socket packet: a short type fixed at construction and a byte payload set afterwards.
 * getContent never returns null.
 */
package com.pellerex.homi.common.socket;

/**
 * Socket数据包：类型 + 内容（格式见HomiProtocolFormat）
 */
public class HomiProtocol {

    private short type;

    private byte[] content;

    public HomiProtocol(short type) {
        this.type = type;
    }

    public short getType() {
        return type;
    }

    /**
     * 未设置内容时返回空数组
     */
    public byte[] getContent() {
        return content == null ? new byte[0] : content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
