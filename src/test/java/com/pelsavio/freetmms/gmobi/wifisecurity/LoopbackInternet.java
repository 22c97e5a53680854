package com.pelsavio.freetmms.gmobi.wifisecurity;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Plays the internet the Wi-Fi check probes, on 127.0.0.1 (where the hosts file points its names):
 * port 80 answers the captive-portal probe with 204; port 443 serves TLS for the pin and ssl-strip
 * hosts with a certificate of the test CA (test-ca.p12, the CA in raw/keystore), which the device
 * trusts for HttpsURLConnection while the servers run.
 */
public class LoopbackInternet implements AutoCloseable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Host headers of the requests served. */
    public final List<String> hosts = new CopyOnWriteArrayList<>();
    private final SSLSocketFactory deviceDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    private final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);

    /** sslStripPage is what https://sslstrip.pelsavio.example/ serves. */
    public LoopbackInternet(String sslStripPage) throws Exception {
        this(sslStripPage, ca());
    }

    /** Serves a certificate signed by issuer, or a self-signed one when it is null. */
    public LoopbackInternet(String sslStripPage, KeyStore.PrivateKeyEntry issuer) throws Exception {
        SSLContext server = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(issue(issuer, "pin.pelsavio.example", "sslstrip.pelsavio.example")), PASSWORD);
        server.init(keys.getKeyManagers(), null, null);
        SSLContext device = SSLContext.getInstance("TLS");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore(ca()));
        device.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(device.getSocketFactory());

        http.createContext("/", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/generate_204") ? 204 : 404, -1);
            exchange.close();
        });
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            byte[] body = sslStripPage.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        https.start();
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceDefault);
    }

    public static KeyStore.PrivateKeyEntry ca() throws Exception {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (InputStream in = LoopbackInternet.class.getResourceAsStream("/test-ca.p12")) {
            p12.load(in, PASSWORD);
        }
        return (KeyStore.PrivateKeyEntry) p12.getEntry("speedy-test-ca", new KeyStore.PasswordProtection(PASSWORD));
    }

    /** A new key with a certificate for the hosts, signed by issuer, or self-signed when it is null. */
    public static KeyStore.PrivateKeyEntry issue(KeyStore.PrivateKeyEntry issuer, String... hosts) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal subject = new X500Principal("CN=" + hosts[0]);
        GeneralName[] names = new GeneralName[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            names[i] = new GeneralName(GeneralName.dNSName, hosts[i]);
        }
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        certificate.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        certificate.setIssuerDN(issuer == null ? subject : ((X509Certificate) issuer.getCertificate()).getSubjectX500Principal());
        certificate.setSubjectDN(subject);
        certificate.setNotBefore(new Date(System.currentTimeMillis() - 3600_000L));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400_000L));
        certificate.setPublicKey(pair.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");
        certificate.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        X509Certificate leaf = certificate.generate(issuer == null ? pair.getPrivate() : issuer.getPrivateKey());
        return new KeyStore.PrivateKeyEntry(pair.getPrivate(), issuer == null ? new Certificate[] {leaf} : new Certificate[] {leaf, issuer.getCertificate()});
    }

    /** A key store holding the entry, whose last certificate is also trusted. */
    private static KeyStore keyStore(KeyStore.PrivateKeyEntry entry) throws Exception {
        Certificate[] chain = entry.getCertificateChain();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", entry.getPrivateKey(), PASSWORD, chain);
        store.setCertificateEntry("ca", chain[chain.length - 1]);
        return store;
    }
}
