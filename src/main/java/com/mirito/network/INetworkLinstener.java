/*
 * Hook asked to reset a token, given an Android Context and an arbitrary object.
 */
package com.mirito.network;

import android.content.Context;

public interface INetworkLinstener {
    void onResetToken(Context context, Object object);

}
