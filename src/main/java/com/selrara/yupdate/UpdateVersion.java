/*
 * Plain data holder that Gson fills from the JavaScript info map in YUpdate.toNext, so its field
 * names must match the map keys; maxVersion stays text and the caller parses it into a number, and
 * toString prints every field.
 */
package com.selrara.yupdate;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateVersion implements Serializable {
    public ArrayList<String> apiUrls;
    public String downloadUrl;
    public String maxVersion;
    public boolean mustUpgrade;
    public boolean displayPrompt;
    public String upgradePrompt;

    @Override
    public String toString() {
        return "UpdateVersion{" +
                "apiUrls=" + apiUrls +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", maxVersion='" + maxVersion + '\'' +
                ", mustUpgrade='" + mustUpgrade + '\'' +
                ", displayPrompt='" + displayPrompt + '\'' +
                ", upgradePrompt='" + upgradePrompt + '\'' +
                '}';
    }
}
