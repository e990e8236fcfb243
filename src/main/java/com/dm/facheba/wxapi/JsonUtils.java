package com.dm.facheba.wxapi;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS GETs that answer JSON (the WeChat OAuth calls of WXEntryActivity).
 */
public class JsonUtils {

    /**
     * TLS through the platform's default SSLSocketFactory (so the javax.net.ssl trust-store
     * settings apply) with the standard HTTPS host-name check. HttpClient's own
     * SSLConnectionSocketFactory is not used: the Android framework ships older classes of the
     * same package (org.apache.http.conn.ssl) that it cannot initialise against.
     */
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    };

    /**
     * GETs the URL and parses the body as a JSON object; null when the server does not answer
     * 200. The client takes its settings (proxy: https.proxyHost/https.proxyPort and the like)
     * from the system properties; certificates are checked as usual.
     */
    public static JSONObject initSSLWithHttpClinet(String url) throws ClientProtocolException, IOException, JSONException {
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS)
                        .build()))
                .build();
        try {
            CloseableHttpResponse response = client.execute(new HttpGet(url));
            try {
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
                return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
