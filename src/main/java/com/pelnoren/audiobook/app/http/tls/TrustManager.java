/*
 * Builds the TLS setup used for HTTPS: a server trust check layered on the platform's default X509
 * trust manager, an SSLContext initialised with it, and a hostname verifier. createConfig picks
 * the trust manager variant, creates the context, wraps its socket factory below API 26, and
 * returns manager and factory together in a MoveResult. checkServerTrusted first delegates chain
 * validation to the lazily created platform manager. It then checks each certificate's dates and,
 * in release builds, rejects chains whose issuer name matches a list of capture-proxy keywords.
 * HostnameChecker matches the host against the leaf certificate's subject alternative names, or
 * its CN when it has no DNS names.
 */
package com.pelnoren.audiobook.app.http.tls;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.ssl.cert.SslCertReporter;
import analytics.core.DataApi;
import app.core.AppConfig;
import u0.MoveResult;
import yd.TlsSocketFactory;
import yd.X500NameParser;

public class TrustManager implements X509TrustManager {

    /**
     * When true, isProxyCertificate always returns false. The platform chain check still runs
     * either way.
     */
    public final boolean allowProxy;

    private X509TrustManager defaultTrustManager;

    /**
     * Synchronized so the lazy lookup happens once per instance. init with a null KeyStore uses
     * the system default CA store. The first X509TrustManager found is kept; finding none, or a
     * GeneralSecurityException, becomes a CertificateException.
     */
    private synchronized X509TrustManager platformTrustManager() throws CertificateException {
        if (defaultTrustManager == null) {
            try {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory
                        .getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (javax.net.ssl.TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            if (defaultTrustManager == null) {
                throw new CertificateException("No default X509TrustManager available");
            }
        }
        return defaultTrustManager;
    }

    /**
     * Tries TLSv1.3, then TLSv1.2. Only when both are unavailable does supportTls12 become false,
     * which triggers TLSv1.1 and then TLS. Returns null if no protocol is available, and callers
     * must handle that.
     */
    public static SSLContext createSslContext(TrustManager trustManager) {
        SSLContext sslContext = null;
        boolean supportTls12 = true;
        // This class implements X509TrustManager, so the array is accepted by SSLContext.init.
        final TrustManager[] trustManagers = new TrustManager[]{trustManager};
        try {
            sslContext = SSLContext.getInstance("TLSv1.3");
        } catch (NoSuchAlgorithmException e) {
            try {
                sslContext = SSLContext.getInstance("TLSv1.2");
            } catch (NoSuchAlgorithmException e1) {
                supportTls12 = false;
            }
        }

        try {
            if (!supportTls12) sslContext = SSLContext.getInstance("TLSv1.1");
        } catch (NoSuchAlgorithmException e) {
            try {
                if (!supportTls12) sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e1) {
            }
        }

        if (sslContext != null) {
            try {
                sslContext.init(null, trustManagers, new SecureRandom());
            } catch (KeyManagementException e) {
            }
        }
        return sslContext;
    }

    /**
     * Holder idiom: the checker is created when Holder is first touched through
     * getHostnameVerifier, and one shared instance serves all callers.
     */
    public abstract static class Holder {
        public static final HostnameChecker INSTANCE = new HostnameChecker();
    }

    public static HostnameChecker getHostnameVerifier() {
        return Holder.INSTANCE;
    }

    public static MoveResult createDefaultConfig() {
        return createConfig(false);
    }

    public static MoveResult createConfig(boolean allowProxy) {
        TrustManager tm3;
        if (allowProxy) {
            // TrustAllManager differs only by allowProxy = true.
            tm3 = new TrustAllManager();
        } else {
            tm3 = new TrustManager();
        }
        SSLContext sslContext = createSslContext(tm3);
        SSLSocketFactory sslSocketFactory = null;
        if (sslContext != null) {
            sslSocketFactory = sslContext.getSocketFactory();
            // Below SDK 26 the factory is wrapped in TlsSocketFactory. The factory stays null in
            // the result when no context could be created.
            if (sslSocketFactory != null && Build.VERSION.SDK_INT < 26) {
                sslSocketFactory = new TlsSocketFactory(sslSocketFactory);
            }
        }
        return new MoveResult(tm3, sslSocketFactory);
    }

    public TrustManager() {
        this(false);
    }

    public TrustManager(boolean allowProxy) {
        this.allowProxy = allowProxy;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    /*
     * Validates the chain with the platform's default trust manager, then rejects
     * certificates that are not yet valid and, when proxy checking is on,
     * certificates issued by known capture proxies.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] cers, String domain) throws CertificateException {
        // Under the X509TrustManager contract the second argument is the key-exchange auth type,
        // despite its name. Empty chains or an empty auth type are rejected before any other
        // check.
        if (cers == null || cers.length == 0 || domain == null || domain.length() == 0) {
            throw new CertificateException("Certificate not valid or trusted.by TrustManager");
        }
        // Any platform rejection propagates here, so the date and proxy checks only see chains the
        // platform already accepts.
        platformTrustManager().checkServerTrusted(cers, domain);
        boolean isProxy = false;
        try {
            // proxy issuers are only checked in release builds
            final boolean reallyCheckProxy = AppConfig.isReleaseBuild();
            for (X509Certificate cer : cers) {
                // checkValidity throws for expired or not-yet-valid certificates. The loop stops
                // at the first proxy-issued certificate.
                cer.checkValidity();
                if (reallyCheckProxy && isProxyCertificate(cer)) {
                    isProxy = true;
                    break;
                }
            }
        } catch (Exception e) {
            // The exception is classified by searching its stack-trace text. Only a not-yet-valid
            // certificate fails the handshake; any other exception, including an expired
            // certificate, is reported under "SSL" and the check continues.
            String errStr = "" + Log.getStackTraceString(e);
            if (errStr.contains("java.security.cert.CertificateNotYetValidException")) {
                throw new CertificateException("Certificate not valid or trusted.by TrustManager");
            } else {
                DataApi.getDefaultInstance()
                        .reportError(e, "SSL");
            }
        }
        if (isProxy) {
            // A CertificateException subclass, so callers can tell a proxy rejection apart from
            // ordinary trust failures.
            throw new HcCertException("Network is not safe!Certificate can't be trusted.by TrustManager");
        }
        // Reached only when every check above passed.
        SslCertReporter.getInstance().report(cers, domain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }


    public final boolean isProxyCertificate(X509Certificate certificate) {
        // The issuer DN is lower-cased with a fixed locale, so matching is case-insensitive on any
        // device. Example: issuer "CN=My Proxy CA" becomes "cn=my proxy ca", which contains
        // "proxy", so the match is reported and true is returned.
        if (certificate != null && !allowProxy) {
            String name = certificate.getIssuerDN()
                    .getName();
            if (!TextUtils.isEmpty(name)) {
                String lowerName = name.toLowerCase(Locale.ENGLISH);
                if (lowerName.contains("not_trust")
                        || lowerName.contains("charles")
                        || lowerName.contains("fiddler")
                        || lowerName.contains("whistle")
                        || lowerName.contains("httpcanary")
                        || lowerName.contains("capture")
                        || lowerName.contains("proxy")
                ) {
                    SslCertReporter.getInstance()
                            .reportMatch(lowerName);
                    return true;
                }
            }
        }
        return false;
    }

    public static final class HcCertException extends CertificateException {
        public HcCertException(String s) {
            super(s);
        }
    }

    public static final class HostnameChecker implements HostnameVerifier {

        public final Pattern ipPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            try {
                // getPeerCertificates throws an SSLException subclass when the peer is unverified,
                // which gives false. Only the first (leaf) certificate is checked.
                final Certificate[] certificates = session.getPeerCertificates();
                return certificates != null
                        && certificates.length > 0
                        && verifyCertificate(hostname, (X509Certificate) certificates[0]);
            } catch (SSLException e) {
                return false;
            }
        }

        public boolean verifyCertificate(String hostname, X509Certificate cert) {
            return isIpAddress(hostname)
                    ? verifyIpAddress(hostname, cert)
                    : verifyDnsName(hostname, cert);
        }

        public final boolean isIpAddress(String hostname) {
            return ipPattern.matcher(hostname)
                    .matches();
        }

        /**
         * Type follows X.509 GeneralName tags: 2 is dNSName and 7 is iPAddress. Always returns a
         * list, empty when there are no SANs or parsing fails. Entries that are too short, of
         * another type, or null are skipped.
         */
        public static List getSubjectAltNames(X509Certificate cert,
                int type) {
            List result = null;
            try {
                final Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
                if (subjectAltNames == null) {
                    result = new ArrayList();
                }
                // result is already non-null when the certificate had no SANs, so this loop is
                // skipped in that case.
                if (result == null) {
                    result = new ArrayList();
                    for (List<?> arr : subjectAltNames) {
                        if (arr == null || arr.size() < 2) {
                            continue;
                        }
                        Integer nameType = (Integer) arr.get(0);
                        if (nameType == null || nameType.intValue() != type) {
                            continue;
                        }
                        String name = (String) arr.get(1);
                        if (name != null) {
                            result.add(name);
                        }
                    }
                }
            } catch (CertificateParsingException e) {
                result = new ArrayList();
            }
            return result;
        }

        public final boolean verifyIpAddress(String ipAddress, X509Certificate cert) {
            List altNames = getSubjectAltNames(cert, 7);
            if (altNames != null) {
                for (Object altName : altNames) {
                    if (altName == null) {
                        continue;
                    }
                    // Plain text comparison ignoring case only; address forms are not normalised.
                    if (ipAddress.equalsIgnoreCase((String) altName)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Both arguments must be non-empty, must not start with "." and must not end with "..". A
         * trailing dot is appended to each, so "a.com" equals "a.com.". Only the pattern is
         * lower-cased here; verifyDnsName lower-cases the host.
         */
        public boolean matchHostname(String host, String hostName) {
            if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
                return false;
            } else if (hostName == null || hostName.length() == 0 || hostName.startsWith(".") || hostName.endsWith("..")) {
                return false;
            }
            if (!host.endsWith(".")) {
                host += '.';
            }
            if (!hostName.endsWith(".")) {
                hostName += '.';
            }
            hostName = hostName.toLowerCase(Locale.US);
            if (!hostName.contains("*")) {
                return host.equals(hostName);
            }
            // 42 is the character code of '*'. A wildcard is allowed only as a leading "*." with
            // no other '*' in the pattern.
            if (hostName.startsWith("*.") && hostName.indexOf(42, 1) == -1) {
                if (host.length() < hostName.length()) {
                    return false;
                }
                if ("*.".equals(hostName)) {
                    return false;
                }
                String suffix = hostName.substring(1);
                if (!host.endsWith(suffix)) {
                    return false;
                }
                int suffixStartIndexInHost = host.length() - suffix.length();
                // The wildcard covers exactly one label. For pattern "*.example.com.", host
                // "api.example.com." gives suffix start 3 with no dot before it, so it matches.
                // Host "a.b.example.com." gives start 5 with a dot at index 1, so it fails.
                if (suffixStartIndexInHost > 0 && host.lastIndexOf('.', suffixStartIndexInHost - 1) != -1) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public final boolean verifyDnsName(String hostname, X509Certificate cert) {
            boolean hasDns = false;
            // Lower-cased once so matchHostname compares it with the lower-cased pattern.
            hostname = hostname.toLowerCase(Locale.US);
            // Check the dNSName entries of the Subject Alternative Name,
            // falling back to the subject CN when there are none.
            List altNames = getSubjectAltNames(cert, 2);
            if (altNames != null) {
                for (Object aName : altNames) {
                    if (aName == null) {
                        continue;
                    }
                    hasDns = true;
                    if (matchHostname(hostname, (String) aName)) {
                        return true;
                    }
                }
            }
            // The CN is used only when the certificate has no non-null DNS SAN. If DNS SANs exist
            // and none match, the CN is never consulted.
            if (!hasDns) {
                final javax.security.auth.x500.X500Principal principal = cert.getSubjectX500Principal();
                // A null CN skips matching and the method returns false.
                String cn = new X500NameParser(principal).findAttribute("cn");
                if (cn != null) {
                    return matchHostname(hostname, cn);
                }
            }
            return false;
        }
    }

    /**
     * Runs the same checks as TrustManager, but with allowProxy true, so only the proxy-issuer
     * test is disabled.
     */
    public static final class TrustAllManager extends TrustManager {

        public TrustAllManager() {
            super(true);
        }
    }
}
