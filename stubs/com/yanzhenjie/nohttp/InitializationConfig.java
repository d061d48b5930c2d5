// Replaces NoHttp (not served): the library's settings, timeouts in milliseconds.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.rest.Interceptor;

public final class InitializationConfig {
    private final Builder mBuilder;

    private InitializationConfig(Builder builder) {
        mBuilder = builder;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return mBuilder.context;
    }

    public int getConnectTimeout() {
        return mBuilder.connectTimeout;
    }

    public int getReadTimeout() {
        return mBuilder.readTimeout;
    }

    public Interceptor getInterceptor() {
        return mBuilder.interceptor;
    }

    public NetworkExecutor getNetworkExecutor() {
        return mBuilder.networkExecutor;
    }

    public int getRetry() {
        return mBuilder.retry;
    }

    public static final class Builder {
        private final Context context;
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        /**
         * The cache and cookie stores are kept but nothing reads them in this stub, unlike NoHttp,
         * which caches answers and keeps cookies through them.
         */
        private DBCacheStore cacheStore;
        private DBCookieStore cookieStore;
        private Interceptor interceptor;
        /**
         * No executor is set by default here, so every request needs one given, unlike NoHttp,
         * which falls back to its own URLConnection executor.
         */
        private NetworkExecutor networkExecutor;
        private int retry;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder connectionTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(DBCacheStore store) {
            cacheStore = store;
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        /** One interceptor: the last one set wins. */
        public Builder interceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public Builder retry(int count) {
            retry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
