/*
 * Builds one PayPalConfiguration for the live environment inside a lazily created single instance.
 * setInTestPaypal only stores a flag.
 */
package com.zalleren.android.util;

import com.paypal.android.sdk.payments.PayPalConfiguration;

public class PaypalSDKUtil {
    // 私有静态实例，防止被引用，此处赋值为null，目的是实现延迟加载
    private static PaypalSDKUtil sSingleInstance = null;
    private static final Object sSyncObject = new Object();

    private PayPalConfiguration config;
    private boolean mIsTestPaypal = false;

    // 构造方法是私有类型，外部类不能实例化对象
    private PaypalSDKUtil() {
        config = new PayPalConfiguration()
                .environment( "live" )
                .clientId("YOUR_PAYPAL_CLIENT_ID");
    }

    public static PaypalSDKUtil getSingleInstance() {
        if (sSingleInstance == null) {
            // The second null check inside the lock means two threads racing on the first call
            // still create one instance.
            synchronized (sSyncObject) {
                if (sSingleInstance == null) {
                    sSingleInstance = new PaypalSDKUtil();
                }
            }
        }

        return sSingleInstance;
    }

    public void setInTestPaypal(boolean inTestPaypal) {
        mIsTestPaypal = inTestPaypal;
    }

}
