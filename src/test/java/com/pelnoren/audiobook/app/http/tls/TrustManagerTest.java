/*
 * Checks run against certificates loaded by alias from a PKCS12 test keystore on the classpath, so
 * every test depends on that resource and its password. The default config must give a socket
 * factory with TLSv1.2 enabled and a TrustManager that still rejects empty and self-signed chains.
 * The hostname checker is probed with exact, wildcard, too-deep, foreign and IP names. The proxy
 * check is compared between TrustManager and its nested TrustAllManager before a leaf
 * certificate's details are read back as JSON.
 */
package com.pelnoren.audiobook.app.http.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.ssl.cert.SslCertReporter;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.net.ssl.SSLSocket;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import u0.MoveResult;

/**
 * The TLS setup, the hostname checks and the capture-tool check of TrustManager, and the
 * certificate details SslCertReporter reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustManagerTest {

    /** Self-signed test certificates: leaf (api.example, *.content.example), capture (Charles), cnonly. */
    private static X509Certificate cert(String alias) throws Exception {
        // The store is reloaded on each call, so tests share no keystore state.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = TrustManagerTest.class.getResourceAsStream("/tls/certs.p12")) {
            store.load(in, "testpass".toCharArray());
        }
        return (X509Certificate) store.getCertificate(alias);
    }

    @Test
    public void theDefaultConfigIsAWorkingTlsSetupThatStillChecksChains() throws Exception {
        MoveResult config = TrustManager.createDefaultConfig();
        TrustManager trust = (TrustManager) config.trustManager;
        assertFalse(trust.allowProxy);
        // A fresh socket that is never connected is enough to read the enabled protocols, and
        // try-with-resources closes it.
        try (SSLSocket socket = (SSLSocket) config.sslSocketFactory.createSocket()) {
            assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.2"));
        }
        // Both an empty chain and a lone self-signed leaf must throw CertificateException;
        // reaching fail means the chain was accepted.
        for (X509Certificate[] chain : new X509Certificate[][] {{}, {cert("leaf")}}) {
            try {
                trust.checkServerTrusted(chain, "RSA");
                fail("an empty or self-signed chain must be refused");
            } catch (CertificateException expected) {
            }
        }
    }

    @Test
    public void theHostnameVerifierTakesExactAndOneLabelWildcardNamesOnly() throws Exception {
        TrustManager.HostnameChecker checker = TrustManager.getHostnameVerifier();
        X509Certificate leaf = cert("leaf");
        // Matching ignores case, and a wildcard covers exactly one label: books.content.example
        // matches while a.books.content.example does not.
        assertTrue(checker.verifyCertificate("API.example", leaf));
        assertTrue(checker.verifyCertificate("books.content.example", leaf));
        assertFalse(checker.verifyCertificate("a.books.content.example", leaf));
        assertFalse(checker.verifyCertificate("collector.example", leaf));
        // An IP address must not match any of the certificate's DNS names.
        assertFalse(checker.verifyCertificate("127.0.0.1", leaf));
        // no DNS names at all: the subject's common name is used
        assertTrue(checker.verifyCertificate("cn.example", cert("cnonly")));
    }

    @Test
    public void aCaptureToolsCertificateIsRefusedAndReported() throws Exception {
        X509Certificate capture = cert("capture");
        assertTrue(new TrustManager().isProxyCertificate(capture));
        assertFalse(new TrustManager.TrustAllManager().isProxyCertificate(capture));
        assertFalse(new TrustManager().isProxyCertificate(cert("leaf")));

        // The serial number must come out as lowercase hex bytes joined by colons, and the public
        // key size as 2048 bits.
        JSONObject info = SslCertReporter.getInstance().buildCertInfo(cert("leaf")).toJsonObject(false);
        assertTrue(info.getString("subject").startsWith("CN=api.example,"));
        assertTrue(info.getString("serialNum").matches("[0-9a-f]{2}(:[0-9a-f]{2})+"));
        assertEquals(2048, info.getJSONObject("publicKey").getInt("bit"));
        assertNotNull(info.getString("afterTime"));
    }
}
