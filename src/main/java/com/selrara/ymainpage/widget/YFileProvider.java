/*
 * Subclasses FileProvider unchanged, giving a separate provider class to register.
 */
package com.selrara.ymainpage.widget;

import androidx.core.content.FileProvider;

public class YFileProvider extends FileProvider {
}
