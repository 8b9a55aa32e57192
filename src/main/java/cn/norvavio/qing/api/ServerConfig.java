/*
 * Holds process-wide client settings in one instance, created when the class loads and reached
 * through getInstance. The server URL, session id and result callback each sit in a volatile
 * field, so a value written on one thread is seen by reads on other threads. The private
 * constructor keeps other code from making a second instance.
 */
package cn.norvavio.qing.api;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.qing.device.DeviceIdStore;
import cn.norvavio.qing.http.request.listener.ResultCallback;

public class ServerConfig {

    private static ServerConfig instance = new ServerConfig();
    /**
     * Starts at the default server; setServerUrl writes the same default back whenever it is given
     * an empty url.
     */
    private volatile String serverUrl = "https://cloud.example";

    private volatile boolean enabled = false;
    private volatile String sessionId;
    private volatile ResultCallback listener;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String url) {
        if (serverUrl != url) {
            // An empty url falls back to the default server
            if (TextUtils.isEmpty(url)) {
                url = "https://cloud.example";
            }

            serverUrl = url;
        }

    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClientVersion() {
        return sessionId;
    }

    public boolean isDebug() {
        return enabled;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public ResultCallback getResultCallback() {
        return listener;
    }

    /**
     * Builds a new DeviceIdStore from QingSdk's context on every call, so the limit is read fresh
     * each time and never cached here.
     */
    public long getCacheLimit() {
        Context context = QingSdk.getContext();
        DeviceIdStore deviceIdStore = new DeviceIdStore(context);
        long quota = deviceIdStore.getCacheSizePerUser();
        return quota;
    }
}
