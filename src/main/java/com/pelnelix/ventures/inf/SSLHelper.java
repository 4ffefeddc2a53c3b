/*
 * Builds a TLS socket factory from certificates bundled in the app's assets. Every file in
 * CERT_DIR ending in .cer, .crt or .pem is parsed as X.509 and added to a fresh key store. The
 * trust managers built from that store accept only those certificates, not the system roots. A
 * null context, an empty folder, no matching files or any exception all yield null.
 */
package com.pelnelix.ventures.inf;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 自带证书的 HTTPS：信任 assets/CERT_DIR 下的证书（.cer/.crt/.pem）。
 * 没有证书时返回 null，调用方保留系统默认校验
 */
public class SSLHelper {
    public static boolean needSSL = false;
    public static final String CERT_DIR = "certs";

    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String[] names = context.getAssets().list(CERT_DIR);
            if (names == null || names.length == 0) {
                return null;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store that certificates can then be
            // added to.
            keyStore.load(null, null);
            int count = 0;
            for (String name : names) {
                if (!(name.endsWith(".cer") || name.endsWith(".crt") || name.endsWith(".pem"))) {
                    continue;
                }
                InputStream in = context.getAssets().open(CERT_DIR + "/" + name);
                try {
                    Certificate certificate = factory.generateCertificate(in);
                    // Aliases run cert0, cert1 and so on; count also records whether any file
                    // matched.
                    keyStore.setCertificateEntry("cert" + count++, certificate);
                } finally {
                    // The stream is closed even when parsing fails; the exception then reaches the
                    // outer catch and the method returns null.
                    in.close();
                }
            }
            if (count == 0) {
                return null;
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is sent; the null random source selects
            // the default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
