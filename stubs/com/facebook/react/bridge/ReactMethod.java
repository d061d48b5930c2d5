// Stands in for the React Native runtime, whose JavaScript engine can't run here: marks the native
// module methods JavaScript may call (the bridge finds them by name, see JSBridge).
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
