/*
 * A single callback with no arguments or result, for implementers to override.
 */
package com.ixdarix.makefriend;

public interface ReceiveGCMListenerMsg {
    public void onReceiveGCM();
}
