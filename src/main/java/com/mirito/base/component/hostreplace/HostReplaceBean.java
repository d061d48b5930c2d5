/*
 * Cached replacement-host entry, serialized to JSON under each original host. It holds the
 * candidate hosts, a lifetime in seconds and the millisecond time it was stored.
 */
package com.mirito.base.component.hostreplace;

import java.util.List;

/**
 * 替换Host 数据结构
 *
 */
class HostReplaceBean {

    private List<String> hosts;
    private int ttl;
    private long storeTime;

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(long storeTime) {
        this.storeTime = storeTime;
    }

    public boolean isExpired() {
        // An entry counts as expired once more than ttl seconds have passed since storeTime. For
        // example, with ttl 60 it expires 60000 ms after storing; a ttl of 0 expires right after
        // storing.
        return System.currentTimeMillis() - storeTime > ttl * 1000L;
    }

    @Override
    public String toString() {
        return "HostReplaceBean{" +
                "hosts=" + hosts +
                ", ttl=" + ttl +
                ", storeTime=" + storeTime +
                '}';
    }
}
