/*
 * Builds the app's HTTP client and answers whether a network is present before network work.
 * createHttpClient puts an http and an https scheme into one registry and hands it, with one set
 * of params, to a thread-safe connection manager and then to the client. Both checks go through
 * getActiveNetwork, so a missing connectivity service or active network makes each of them return
 * false. Nothing is stored here, and each createHttpClient call builds a new client with its own
 * connection manager.
 */
package cn.norvavio.qing.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The shared HTTP client and the connectivity checks made before network work.
 */
public class ConnectionUtil {

    /**
     * A client that many threads share: http on port 80, https on 443 through
     * the default SSLSocketFactory, which verifies server certificates.
     */
    public static HttpClient createHttpClient() {
        // Nothing is set on these params, so the manager and the client run on library defaults.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The manager connects only through schemes in this registry, so a request with any scheme
        // other than http or https has no socket factory to use.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Available means a connection is possible, which can be true while no connection is up
        // yet.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Stricter than isNetworkAvailable: true only once the active network is connected and can
        // carry data.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is folded into a null network, so callers need only one null check.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
