package com.pellerex.homi.common.db;

/**
 * 申请查看私有信息
 */
public class ApplicationForPrivacyInfoDao {
}
