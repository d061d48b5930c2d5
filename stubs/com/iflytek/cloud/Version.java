// Stands in for the iFlytek speech SDK's version (not served): no engine is installed here, so none.
package com.iflytek.cloud;

public class Version {
    public static String getVersion() {
        return "";
    }
}
