/*
 * Tests the connection against a pinned certificate by sending one asynchronous HTTPS request
 * through a client whose trust is built from a bundled key store. The outcome is reported on
 * EventBus as a NetworkStatus labelled "cert_detect", whose level is the failure count. A
 * subscriber reads 0 as a pass and a positive level as a certificate-path validation failure.
 * Other failures, such as timeouts, are also posted with level 0.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.cert;

import android.content.Context;
import android.util.Log;

import com.pelsavio.freetmms.gmobi.wifisecurity.R;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CertPinner {

    /**
     * Unlocks the bundled key store and is also passed to the key manager factory, so both uses
     * need this same value.
     */
    private static final char[] keystorePassword = "<KEYSTORE_PASSWORD>".toCharArray();


    public static void pinCertificate(final Context context) {

        try {
            OkHttpClient pinnedClient = new PinnedClientBuilder()
                    .setTimeout(10 * 1000)
                    .loadKeyStoreResource(context.getResources(), R.raw.keystore, keystorePassword)
                    .build();

            Request exampleRequest =
                    new Request.Builder()
                            .url(context.getResources().getString(R.string.mars_pin_cert_url))
                            .build();

            // enqueue returns at once and OkHttp calls back on its own worker thread, so
            // pinCertificate finishes before any event is posted.
            pinnedClient.newCall(exampleRequest).enqueue(new Callback() {
                int failureCount = 0;
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("CertificatePin", "onFailure" + e.toString());
                    // Only a failure whose text names CertPathValidatorException is counted,
                    // meaning the server chain failed validation against the bundled store; DNS or
                    // timeout errors leave the level at 0.
                    if(e.toString().indexOf("CertPathValidatorException") > 0) {
                        failureCount ++;
                        Log.d("CertificatePin", "CertPathValidatorException error");
                    }

                    EventBus.getDefault().post(new NetworkStatus("cert_detect",failureCount));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // pinning succeeded
                    Log.d("CertificatePin", "onResponse:"+response.toString());

                    EventBus.getDefault().post(new NetworkStatus("cert_detect",failureCount));
                }
            });

        } catch (CertificateException e) {
            // When building the client fails here (bad store, wrong password, TLS setup), the
            // error is only logged and no cert_detect event is posted, so subscribers hear
            // nothing.
            e.printStackTrace();
            Log.d("CertificatePin", "CertificateException");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
