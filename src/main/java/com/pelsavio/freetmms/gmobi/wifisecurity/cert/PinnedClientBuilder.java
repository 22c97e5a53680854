/*
 * Wraps one OkHttp client builder so a caller can set a connect timeout, install TLS settings read
 * from a BKS key store, and then build the client. Every setter changes the same shared builder
 * and returns this for chaining. loadKeyStore or loadKeyStoreResource must run before build for
 * the TLS settings to be in the built client.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.cert;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class PinnedClientBuilder {

    /**
     * Protected, so subclasses can add further settings to the same builder before build.
     */
    protected OkHttpClient.Builder builder;

    public PinnedClientBuilder() {
        this.builder = new OkHttpClient.Builder();
    }

    /**
     * Sets only the connect timeout; read and write timeouts keep OkHttp's defaults.
     */
    public PinnedClientBuilder setTimeout(int msec) {
        builder.connectTimeout(msec, TimeUnit.MILLISECONDS);
        return this;
    }

    public PinnedClientBuilder loadKeyStore(InputStream keyStoreStream, char[] keystorePassword)
                throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyManagementException {

        // A stream in any format other than BKS, or a wrong password, makes load throw, and the
        // exception reaches the caller.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(keyStoreStream, keystorePassword);

        // This factory supplies the client-side key managers from the same key store, while trust
        // comes from KeyStoreTrustManager.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Trust decisions come only from KeyStoreTrustManager over this store, not from the
        // platform's default trust store.
        TrustManager[] trustManagers = new TrustManager[] { new KeyStoreTrustManager(keyStore) };
        keyManagerFactory.init(keyStore, keystorePassword);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

        // Strict verification also requires the certificate's host name to match the requested
        // host.
        builder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        // OkHttp needs the trust manager next to the socket factory; the cast throws
        // ClassCastException if KeyStoreTrustManager is not an X509TrustManager.
        builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);

        return this;
    }


    public PinnedClientBuilder loadKeyStoreResource(Resources res, int keystoreResId, char[] keystorePassword)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException {

        // Opens the raw resource as a stream and leaves all parsing to loadKeyStore; its
        // exceptions propagate unchanged.
        this.loadKeyStore(res.openRawResource(keystoreResId), keystorePassword);

        return this;
    }


    public OkHttpClient build() {
        return builder.build();
    }
}
