/*
 * Validates certificate chains with the platform's PKIX path validator, using every trusted
 * certificate in the given key store as an anchor. Client and server checks take the same path
 * through validate. getAcceptedIssuers lists the store's X.509 certificates. Revocation is not
 * checked, so validation needs no network access.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.cert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain only if it validates up to a certificate held in the key store. A failed check
 * throws a CertificateException whose message names the CertPathValidatorException, which
 * CertPinner looks for.
 */
public class KeyStoreTrustManager implements X509TrustManager {
    /**
     * Read again on every check, so certificates added to the store later take effect without a
     * new manager.
     */
    private final KeyStore keyStore;

    public KeyStoreTrustManager(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validate(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validate(chain);
    }

    private void validate(X509Certificate[] chain) throws CertificateException {
        try {
            // Arrays.asList keeps the array order, so the chain must start with the end-entity
            // certificate, as TLS sends it.
            CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain));
            // PKIXParameters(KeyStore) throws InvalidAlgorithmParameterException when the store
            // holds no trusted certificate entries, so an empty store rejects every chain.
            PKIXParameters parameters = new PKIXParameters(keyStore);
            parameters.setRevocationEnabled(false);
            CertPathValidator.getInstance("PKIX").validate(path, parameters);
        } catch (GeneralSecurityException e) {
            // The failure becomes the cause of the new exception, and
            // CertificateException(Throwable) takes the cause's toString as its message, which is
            // why the message names the validator exception's class.
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                // Entries of another type, and aliases with no certificate (null), are skipped.
                if (keyStore.getCertificate(alias) instanceof X509Certificate) {
                    issuers.add((X509Certificate) keyStore.getCertificate(alias));
                }
            }
        } catch (KeyStoreException e) {
            // The list then holds only what was collected before the failure, possibly nothing.
            e.printStackTrace();
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
