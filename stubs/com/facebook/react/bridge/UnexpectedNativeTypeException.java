// Stands in for the React Native runtime, whose JavaScript engine can't run here: thrown when a
// JavaScript value is read as a type it doesn't have.
package com.facebook.react.bridge;

public class UnexpectedNativeTypeException extends RuntimeException {
    public UnexpectedNativeTypeException(String message) {
        super(message);
    }
}
