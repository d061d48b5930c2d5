/*
 * Resolves the list of UA addresses. A recent cached list from UAHostSPUtil is returned at once;
 * otherwise the hosts from UAHostSPUtil.getIP are queried one at a time at their /ua-api path. A
 * response may carry a comma-separated host list in the x-update-ip header. That list is saved
 * and, after a failure, becomes the set of hosts to try next. Each failed host is added to the
 * static unableIPList, and the paired getUAAdressFromNet overloads retry untried hosts until one
 * returns a non-empty JSON string list or none remain.
 */
package com.mirito.uabackup.lib;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * UABackUpManager ua地址管理类.
 */
class UABackUpManager {
    /**头部ip相关的key*/
    private static final String HEADER_IP = "x-update-ip";


    /**
     * Blocking variant. With isAsync false, every callback runs before getUAAdressFromNet returns,
     * so temp and ex are already filled when checked below. A fetched list is returned, otherwise
     * the last error is rethrown, and null comes back only if neither callback reported.
     */
    static List<String> getUAAdress(Context context) throws Exception {
        List<String> list = UAHostSPUtil.getUAAdress(context);

        final List<String> temp = new ArrayList<>();
        // A one-element array lets the anonymous callback hand its exception out to the enclosing
        // method.
        final Exception[] ex = {null};
        if (list == null || list.size() == 0) {
            getUAAdressFromNet(context, false, UAHostSPUtil.getIP(context), new UABackUpUtil.IResult() {
                @Override
                public void onSuccess(List<String> data) {
                    if (data != null) {
                        temp.addAll(data);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    ex[0] = e;
                }
            });
        } else {
            return list;
        }
        if (temp.size() > 0) {
            return temp;
        } else {
            if (ex[0] != null) {
                throw ex[0];
            }
        }
        return null;
    }

    /**
     * Non-blocking variant. On a cache hit, onSuccess runs on the calling thread before this
     * method returns; otherwise the result arrives later through RequestUtil's callback.
     */
    static void getUAAdress(Context context, final UABackUpUtil.IResult iResult) {
        List<String> list = UAHostSPUtil.getUAAdress(context);
        if (list == null || list.size() == 0) {
            getUAAdressFromNet(context, true, UAHostSPUtil.getIP(context), iResult);
        } else {
            iResult.onSuccess(list);
        }
    }

    /**
     * Starts an attempt with the first host in ips. It turns the per-host failures of the inner
     * overload into retries and reports only the final outcome to the caller's IResult.
     */
    private static void getUAAdressFromNet(final Context context, final boolean isAsync, final List<String> ips, final UABackUpUtil.IResult iResult) {
        if (context == null || ips == null || ips.size() == 0) {
            if (iResult != null) {
                iResult.onFailure(new Exception("context==null||ips==null||ips.size()==0"));
            }
            return;
        }
        getUAAdressFromNet(context, isAsync, ips, ips.get(0), new IResult() {

            @Override
            public void onSuccess(List<String> result) {
                if (iResult != null) {
                    iResult.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Exception e, String ip, List<String> ips) {
                // unableIPList is static and shared by all calls, so a host that failed once stays
                // out of the retry lists of later lookups in the same process too.
                if (unableIPList == null) {
                    unableIPList = new ArrayList<>();
                }
                unableIPList.add(ip);
                // These ips are the header hosts from the failed response when it had any,
                // otherwise the list that was being tried.
                if (ips == null || ips.size() == 0) {
                    iResult.onFailure(e);
                } else {
                    // Null entries are dropped. Example: with ips [a, b, c] and a failing, the
                    // untried list is [b, c] and b is tried next; once a, b and c have all failed,
                    // the list is empty and the last error is reported.
                    List<String> untriedIps = new ArrayList<>();
                    for (String other : ips) {
                        if (other != null) {
                            if (unableIPList == null || !unableIPList.contains(other)) {
                                untriedIps.add(other);
                            }
                        }
                    }
                    if (untriedIps.size() == 0) {
                        iResult.onFailure(e);
                    } else {
                        getUAAdressFromNet(context, isAsync, untriedIps, iResult);
                    }
                }
            }
        });
    }

    /**记录请求失败的ip信息*/
    private static List<String> unableIPList = new ArrayList<>();

    /**
     * Queries one host. A blank host or any thrown exception is reported as a failure of that
     * host, together with the list to retry from.
     */
    private static void getUAAdressFromNet(final Context context, final boolean isAsync, final List<String> ips, final String ip, final IResult iResult) {
        try {
            String url = getUrl(ip);
            if (url == null) {
                if (iResult != null) {
                    iResult.onFailure(new Exception("urlip == null"), ip, ips);
                }
                return;
            }
            url += Constants.UA_API;// 接口地址
            // The async path hands the response to handResonse from RequestUtil's callback, while
            // the sync path calls it directly on this thread.
            if (isAsync) {
                RequestUtil.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (iResult != null) {
                            iResult.onFailure(e, ip, ips);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        handResonse(context, response, ip, ips, iResult);
                    }
                });
            } else {
                Response response = RequestUtil.get(url);
                handResonse(context, response, ip, ips, iResult);
            }
        } catch (Exception e) {
            if (iResult != null) {
                iResult.onFailure(e, ip, ips);
            }
        }

    }

    /**
     * Reads the body and saves any x-update-ip header for later host lookups. It reports success
     * only for a body that parses to a non-empty JSON string list, and caches that raw body with a
     * timestamp. Each failure passes on the header hosts, or the current ips when the header had
     * none, as the next list to try.
     */
    private static void handResonse(Context context, Response resonse, String ip, List<String> ips, IResult iResult) {
        String result = null;
        try {
            // A body that cannot be read leaves result null and is handled like an empty response.
            if (resonse.body() != null) {
                result = resonse.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String header = resonse.header(HEADER_IP);
        List<String> iplist = getIPList(header);
        if (iplist != null && iplist.size() > 0) {
            // The raw header string is stored, not the split list; UAHostSPUtil.getUAIp splits it
            // again when reading.
            UAHostSPUtil.setUAIp(context, header);
        }
        if (result == null || result.trim().length() <= 0) {
            if (iResult != null) {
                iResult.onFailure(new Exception("result != null && result.trim().length() > 0"), ip, changeIpList(iplist, ips));
            }
        } else {
            List<String> data = null;
            try {
                data = GsonTools.jsonToList(result, new TypeToken<List<String>>() {
                }.getType());
                if (data == null || data.size() <= 0) {
                    if (iResult != null) {
                        iResult.onFailure(new Exception("data != null && data.size() > 0"), ip, changeIpList(iplist, ips));
                    }
                } else {
                    UAHostSPUtil.setUAAddress(context, result);
                    // 处理onSuccess
                    if (iResult != null) {
                        iResult.onSuccess(data);
                    }
                }
            } catch (Exception e) {
                if (iResult != null) {
                    iResult.onFailure(e, ip, changeIpList(iplist, ips));
                }
            }
        }
    }

    /**
     * 将ip转换为url
     */
    private static String getUrl(String ip){
        if (ip == null || ip.trim().length() == 0) {
            return null;
        }
        String urlip = ip;
        if (!urlip.startsWith("http")) {
            urlip = "http://" + urlip;
        }
        return urlip;
    }

    /**
     * 将ip信息分割为list
     */
    private static List<String> getIPList(String header) {
        if (header == null || header.trim().length() == 0) {
            return null;
        }
        List<String> iplist = null;
        try {
            // Entries are not trimmed, so "a, b" gives ["a", " b"]. The list is fixed-size and
            // backed by the split array.
            String[] split = header.split(",");
            iplist = Arrays.asList(split);
        } catch (Exception e) {
        }
        return iplist;
    }

    /**
     * ip地址选择.
     */
    private static List<String> changeIpList(List<String> headerIps, List<String> ips) {
        // Header hosts take priority over the current list whenever the header held at least one
        // entry.
        if (headerIps == null || headerIps.size() == 0) {
            return ips;
        } else {
            return headerIps;
        }
    }

    /**
     * IResult接口.
     */
    public interface IResult {

        void onSuccess(List<String> result);

        /**
         * Unlike the public callback, a failure here also carries the host that failed and the
         * hosts to try next, which drive the retry in the first overload.
         */
        void onFailure(Exception e, String badip, List<String> ips);
    }
}
