/*
 * Holds one device id with its metadata and converts it to and from a colon-separated line of
 * seven fields: id, time, version, type, storeTime, storeType and storePackName. This is the form
 * DeviceIdManager keeps in preferences and files. getId turns the raw id into the exposed one by
 * replacing characters other than letters, digits and '-' and, unless the type is the Server code,
 * appending the type code. print gives the same fields one per line.
 */
package com.mirito.deviceid2.lib.bean;

import com.mirito.deviceid2.lib.IDeviceIdGenerater;

import java.util.HashSet;
import java.util.Set;

public class DeviceId {

    private final static String SPIT = ":";
    private final static String SPIT1 = "\n";

    private String deviceId;
    private long time;
    /**
     * Default kept when a parsed line has fewer than three fields.
     */
    private String version = "1.2.9";
    private String type;
    private String desc;
    // 存储时间
    private long storeTime;
    // 存储方式：1 SP，2 文件
    private int storeType;
    // 存储包名
    private String storePackName;

    /**
     * Sanitized form of deviceId, computed on the first getId call and reused afterwards, so later
     * setDeviceId calls do not change it.
     */
    private String legalId;

    public DeviceId() {

    }

    public DeviceId(String deviceIdString) {
        if (deviceIdString == null || deviceIdString.trim().length() <= 0) {
            return;
        }
        // Fields are positional, so an id containing ':' would shift every later field. Missing
        // trailing fields keep their defaults, and unparseable numbers stay 0.
        String[] content = deviceIdString.split(SPIT);
        if (content.length > 0) {
            deviceId = content[0];
        }
        if (content.length > 1) {
            try {
                time = Long.valueOf(content[1]);
            } catch (Exception e) {
            }
        }
        if (content.length > 2) {
            version = content[2];
        }
        if (content.length > 3) {
            type = content[3];
        }
        if (content.length > 4) {
            try {
                storeTime = Long.valueOf(content[4]);
            } catch (Exception e) {
            }
        }
        if (content.length > 5) {
            try {
                storeType = Integer.valueOf(content[5]);
            } catch (Exception e) {
            }
        }
        if (content.length > 6) {
            storePackName = content[6];
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(long storeTime) {
        this.storeTime = storeTime;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getStorePackName() {
        return storePackName;
    }

    public void setStorePackName(String storePackName) {
        this.storePackName = storePackName;
    }

    /**
     * Example: deviceId "ab_c" with type "01" gives "abZc01", while the same id with type "04"
     * gives "abZc".
     */
    public String getId() {
        if (legalId == null) {
            generateLegalId();
        }
        if (IDeviceIdGenerater.Type.Server.type.equals(getType())) {
            return legalId;
        }
        return legalId + type;
    }

    /**
     * 将非法字符依次替换为 Z、Y、X…（循环26个字母）
     */
    private void generateLegalId() {
        legalId = deviceId;
        try {
            if (legalId != null) {

                // Collects each distinct illegal character once, so every occurrence of a
                // character gets the same replacement letter.
                Set<String> illegalChars = new HashSet<>();
                for (int i = 0; i < legalId.length(); i++) {
                    if (!isCharLegal(legalId.charAt(i))) {
                        illegalChars.add(String.valueOf(legalId.charAt(i)));
                    }
                }

                int i = 0;
                if (illegalChars.size() > 0) {
                    for (String illegalChar : illegalChars) {
                        // The n-th character taken from the set becomes 'Z' - n % 26, that is Z,
                        // Y, X and back to Z after 26. Because HashSet order is unspecified, which
                        // character gets which letter does not follow its position in the id; for
                        // example, in "a.b_c" one of the two illegal characters becomes Z and the
                        // other Y.
                        legalId = legalId.replace(illegalChar, String.valueOf((char) ('Z' - i % 26)));
                        i++;
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Null fields are written as the text "null", and desc is never included, so desc does not
     * survive a round trip through the string constructor.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(deviceId);
        buffer.append(SPIT);
        buffer.append(time);
        buffer.append(SPIT);
        buffer.append(version);
        buffer.append(SPIT);
        buffer.append(type);
        buffer.append(SPIT);
        buffer.append(storeTime);
        buffer.append(SPIT);
        buffer.append(storeType);
        buffer.append(SPIT);
        buffer.append(storePackName);
        return buffer.toString();
    }

    public String print() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(deviceId);
        buffer.append(SPIT1);
        buffer.append(time);
        buffer.append(SPIT1);
        buffer.append(version);
        buffer.append(SPIT1);
        buffer.append(type);
        buffer.append(SPIT1);
        buffer.append(storeTime);
        buffer.append(SPIT1);
        buffer.append(storeType);
        buffer.append(SPIT1);
        buffer.append(storePackName);
        return buffer.toString();
    }

    private boolean isCharLegal(char ch) {
        if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
                || (ch >= 'A' && ch <= 'Z') || ch == '-') {
            return true;
        }
        return false;
    }
}
