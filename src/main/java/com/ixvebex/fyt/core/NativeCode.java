package com.ixvebex.fyt.core;

/**
 * JNI验证签名及参数加密
 */
public class NativeCode {

	// 加载动态库
	static {
		// The library loads when the class is first used. If it cannot be found, that first use
		// throws UnsatisfiedLinkError.
		System.loadLibrary("code");
	}

	// 单例
	private static volatile NativeCode instance;

	/**
	 * Double-checked locking. The volatile field ensures other threads never see a partly built
	 * instance.
	 */
	public static NativeCode getInstance() {
		if (instance == null) {
			synchronized (NativeCode.class) {
				if (instance == null) {
					instance = new NativeCode();
				}
			}
		}
		return instance;
	}

	/**
	 * md5加密
	 * 
	 * @return the md5
	 */
	public native String md5(String str);

	/**
	 * 获取秘钥
	 * 
	 * @param appId
	 *            the appId
	 * @return the key
	 */
	public native String getKey(int appId, String str);

	/**
	 * 校验签名
	 * 
	 * @param isTest
	 *            the isTest
	 * @return 签名是否一致
	 */
	public native boolean isSameSign(boolean isTest, String str);

}
