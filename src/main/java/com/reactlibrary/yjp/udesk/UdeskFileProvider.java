/*
 * Empty FileProvider subclass, giving a distinct class to register as a provider.
 */
package com.reactlibrary.yjp.udesk;

import androidx.core.content.FileProvider;

public class UdeskFileProvider extends FileProvider {
    public UdeskFileProvider() {
    }
}
