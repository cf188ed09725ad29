/*
 * Stand-in for BluetoothKit's ProxyInterceptor (no registry serves BluetoothKit).
 */
package com.inuker.bluetooth.library.utils.proxy;

import java.lang.reflect.Method;

public interface ProxyInterceptor {
    boolean onIntercept(Object object, Method method, Object[] args);
}
