/*
 * Callback that receives the new boolean check state whenever it changes.
 */
package com.pellerex.homi.view.custom;

/**
 * 状态切换的监听类
 */
public interface OnChangedListener {
    abstract void OnChanged(boolean CheckState);
}
