/*
 * Registers a bridge module named "YjpComSignIn" that keeps the React context but exposes no
 * methods to JavaScript.
 */
package com.reactlibrary.signin;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class YjpComSignInModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;

  public YjpComSignInModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "YjpComSignIn";
  }
}
