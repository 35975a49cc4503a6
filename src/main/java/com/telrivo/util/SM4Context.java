package com.telrivo.util;

/**
 * SM4算法的参数上下文，加解密的密钥、模式、填充等信息
 *
 */
public class SM4Context {
	public int mode = 1; // 加解密模式
	/**
	 * One round key per SM4 round, 32 in total.
	 */
	public long[] sk = new long[32]; // 轮密钥
	public boolean isPadding = true; // 是否填充
}
