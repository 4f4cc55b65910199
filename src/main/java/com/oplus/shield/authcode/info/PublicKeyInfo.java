/*
 * Plain holder pairing a public key string with its status.
 */
package com.oplus.shield.authcode.info;

/**
 * 说明: 公钥信息
 */
public class PublicKeyInfo {
    public String mStatus;

    public String mPublicKey;
}
