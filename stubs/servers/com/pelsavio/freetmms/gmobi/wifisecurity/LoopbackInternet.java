package com.pelsavio.freetmms.gmobi.wifisecurity;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Stands in for the internet the Wi-Fi check probes, on the loopback address the hosts file gives
 * its names: port 80 answers the captive-portal probe with 204; port 443 takes the pings and serves
 * TLS for the pin and ssl-strip hosts with a certificate of the test CA (test-ca.p12, the CA in
 * raw/keystore and the JVM's trust store).
 */
public class LoopbackInternet implements AutoCloseable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Host headers of the requests served. */
    public final List<String> hosts = new CopyOnWriteArrayList<>();
    /** While set, port 80 answers as a captive portal does: every probe gets a page (200). */
    public volatile boolean portal;
    private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("clients3.google.com"), 80), 0);
    private final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("pin.pelsavio.example"), 443), 0);

    /** sslStripPage is what https://sslstrip.pelsavio.example/ serves. */
    public LoopbackInternet(String sslStripPage) throws Exception {
        this(sslStripPage, ca());
    }

    /** Serves a certificate signed by issuer, or a self-signed one when it is null. */
    public LoopbackInternet(String sslStripPage, KeyStore.PrivateKeyEntry issuer) throws Exception {
        http.createContext("/", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            exchange.sendResponseHeaders(portal ? 200 : exchange.getRequestURI().getPath().equals("/generate_204") ? 204 : 404, -1);
            exchange.close();
        });
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext(issuer, "pin.pelsavio.example", "sslstrip.pelsavio.example")));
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
    }

    /** The CA of the JVM's trust store (the build's javax.net.ssl.trustStore). */
    public static KeyStore.PrivateKeyEntry ca() throws Exception {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            p12.load(in, PASSWORD);
        }
        return (KeyStore.PrivateKeyEntry) p12.getEntry("speedy-test-ca", new KeyStore.PasswordProtection(PASSWORD));
    }

    /** A new key with a certificate for the hosts, signed by issuer, or self-signed when it is null. */
    private static KeyStore.PrivateKeyEntry issue(KeyStore.PrivateKeyEntry issuer, String... hosts) throws Exception {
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

    /** A server's TLS context with a new key for the hosts, signed by issuer, or self-signed when it is null. */
    public static SSLContext serverContext(KeyStore.PrivateKeyEntry issuer, String... hosts) throws Exception {
        KeyStore.PrivateKeyEntry entry = issue(issuer, hosts);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", entry.getPrivateKey(), PASSWORD, entry.getCertificateChain());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keys.getKeyManagers(), null, null);
        return server;
    }
}
