// Stands in for the object storage service's upload SDK (not served): the listener of one upload.
package cn.ucloud.ufilesdk;

import org.json.JSONObject;

public interface Callback {
    void onSuccess(JSONObject response);

    /** Bytes sent so far. */
    void onProcess(long len);

    void onFail(JSONObject response);
}
