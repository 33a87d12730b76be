package com.lanromex.petition.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of AWS Signature Version 4 that every signing method shares: the canonical request,
 * the string to sign and the HMAC, as the SigV4 specification defines them.
 */
public abstract class AWS4SignerBase {

    protected final URL endpointUrl;
    protected final String httpMethod;
    protected final String serviceName;
    protected final String regionName;
    protected final SimpleDateFormat dateTimeFormat;
    protected final SimpleDateFormat dateStampFormat;

    protected AWS4SignerBase(URL endpointUrl, String httpMethod, String serviceName, String regionName) {
        this.endpointUrl = endpointUrl;
        this.httpMethod = httpMethod;
        this.serviceName = serviceName;
        this.regionName = regionName;

        // Both formats use UTC, as SigV4 requires, and Locale.US keeps ASCII digits whatever the
        // device locale. SimpleDateFormat is not thread-safe, so one signer should not sign on
        // several threads at once.
        dateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        dateTimeFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
        dateStampFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dateStampFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    /**
     * The signed headers: the header names in lower case, sorted, joined by ';'.
     */
    protected static String getCanonicalizeHeaderNames(Map<String, String> headers) {
        List<String> names = new ArrayList<String>();
        for (String name : headers.keySet()) {
            // Locale.US avoids locale-specific case rules such as the Turkish dotless i.
            names.add(name.toLowerCase(Locale.US));
        }
        // Sorted after lower-casing: Host and X-Amz-Date give host;x-amz-date.
        Collections.sort(names);
        return TextUtils.join(";", names);
    }

    /**
     * One "name:value" line per header, names in lower case and sorted, values trimmed with inner
     * runs of spaces made single.
     */
    protected static String getCanonicalizedHeaderString(Map<String, String> headers) {
        // The TreeMap sorts the lower-cased names; names differing only in case collapse into one
        // entry and keep just one of the values.
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // For example "  a   b " becomes "a b". A null header value throws.
            sorted.put(header.getKey().toLowerCase(Locale.US), header.getValue().trim().replaceAll("\\s+", " "));
        }
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> header : sorted.entrySet()) {
            // Every line ends with '\n', and getCanonicalRequest adds another, giving the blank
            // line after the headers that SigV4 expects.
            canonical.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        return canonical.toString();
    }

    /**
     * The parameters URI-encoded, sorted by name and joined as name=value pairs with '&'; "" for
     * none.
     */
    protected static String getCanonicalizedQueryString(Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Names and values are encoded before sorting, so the order is that of the encoded
            // forms.
            sorted.put(uriEncode(parameter.getKey()), uriEncode(parameter.getValue()));
        }
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> parameter : sorted.entrySet()) {
            pairs.add(parameter.getKey() + "=" + parameter.getValue());
        }
        return TextUtils.join("&", pairs);
    }

    /**
     * Method, path, query, headers, signed header names and payload hash, one per line.
     */
    protected static String getCanonicalRequest(URL endpoint, String httpMethod, String queryParameters,
                                                String canonicalizedHeaderNames, String canonicalizedHeaders,
                                                String bodyHash) {
        // SigV4 fixes the order of these six lines; any change in order or content changes the
        // signature.
        return httpMethod + "\n"
                + getCanonicalizedResourcePath(endpoint) + "\n"
                + queryParameters + "\n"
                + canonicalizedHeaders + "\n"
                + canonicalizedHeaderNames + "\n"
                + bodyHash;
    }

    /**
     * The URL's path with each segment URI-encoded; "/" for an empty path.
     */
    private static String getCanonicalizedResourcePath(URL endpoint) {
        String path = endpoint.getPath();
        if (path == null || path.isEmpty()) {
            return "/";
        }
        // The whole path is encoded and the %2F of each slash turned back, so segments are encoded
        // but separators stay: /a b/c becomes /a%20b/c.
        String encoded = uriEncode(path).replace("%2F", "/");
        return encoded.startsWith("/") ? encoded : "/" + encoded;
    }

    /**
     * scheme-algorithm, the time, the scope and the hex SHA-256 of the canonical request, one per
     * line.
     */
    protected static String getStringToSign(String scheme, String algorithm, String dateTime, String scope,
                                            String canonicalRequest) {
        // Scheme AWS4 with algorithm HMAC-SHA256 gives the first line AWS4-HMAC-SHA256.
        return scheme + "-" + algorithm + "\n"
                + dateTime + "\n"
                + scope + "\n"
                + BinaryUtils.toHex(hash(canonicalRequest));
    }

    private static byte[] hash(String text) {
        try {
            // Every Java platform must provide SHA-256, so the catch only wraps the checked
            // exception.
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /**
     * The keyed hash (e.g. HmacSHA256) of the text.
     */
    protected static byte[] sign(String data, byte[] key, String algorithm) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to sign with " + algorithm, e);
        }
    }

    /**
     * RFC 3986 encoding: unreserved characters stay, everything else is %XX.
     */
    private static String uriEncode(String value) {
        try {
            // URLEncoder uses form encoding: space becomes '+', '*' stays and '~' becomes %7E. The
            // replacements give RFC 3986 form, so "a b*~" becomes "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
