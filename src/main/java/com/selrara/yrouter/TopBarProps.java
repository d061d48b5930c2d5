/*
 * Serializable holder of top bar color, alpha and gradient strings, plus a helper that widens
 * short hex colors.
 */
package com.selrara.yrouter;

import java.io.Serializable;

public class TopBarProps implements Serializable {
    public String bgColor;
    public String foreColor;
    public String alpha;
    public String gradient;

    public static String getColorText(String color){
        // A four-character value such as "#f0c" is split into single characters and read from the
        // end, giving "#ff00cc". Reading from the end gives the same result whether or not split
        // leaves a leading empty string. Other lengths come back unchanged, and null throws.
        if(color.length() == 7){
            return color;
        } else if(color.length() == 4){
            String[] mString = color.split("");
            return mString[mString.length-4]+mString[mString.length-3]+mString[mString.length-3]+mString[mString.length-2]+mString[mString.length-2]+mString[mString.length-1]+mString[mString.length-1];
        }
        return color;
    }

    @Override
    public String toString() {
        return "TopBarProps{" +
                "bgColor='" + bgColor + '\'' +
                ", foreColor='" + foreColor + '\'' +
                ", alpha='" + alpha + '\'' +
                ", gradient='" + gradient + '\'' +
                '}';
    }
}
