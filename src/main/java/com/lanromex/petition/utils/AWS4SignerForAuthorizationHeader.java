package com.lanromex.petition.utils;

import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * AWS4 signer which uses 'Authorization' header to transfer the (signature +
 * signed headers) for authentication purposes.
 */
public class AWS4SignerForAuthorizationHeader extends AWS4SignerBase {
	public AWS4SignerForAuthorizationHeader(URL endpointUrl, String httpMethod,
			String serviceName, String regionName) {
		super(endpointUrl, httpMethod, serviceName, regionName);
	}

	/**
	 * Compute and return the 'Authorization' header value for the specified
	 * request using the AWS4 signature authorization method.
	 * 
	 * @param headers
	 *            The request headers; 'Host' and 'X-Amz-Date' will be added to
	 *            this set.
	 * @param queryParameters
	 *            Any query parameters that will be added to the endpoint. The
	 *            parameters should be specified in canonical format.
	 * @param bodyHash
	 *            Precomputed SHA256 hash of the request body content; this
	 *            value should also be set as the header
	 *            'X-Amz-Content-SHA256' for non-streaming uploads.
	 * @param awsAccessKey
	 *            The user's AWS Access Key.
	 * @param awsSecretKey
	 *            The user's AWS Secret Key.
	 */
	public String computeSignature(Map<String, String> headers,
			Map<String, String> queryParameters, String bodyHash,
			String awsAccessKey, String awsSecretKey) {

		// first get the date and time for the subsequent request
		Date now = new Date();
		// The same instant feeds both the x-amz-date header and the date in the scope. The two
		// must agree for the signature to verify.
		String dateTimeStamp = dateTimeFormat.format(now);

		// update the headers with required 'x-amz-date' and 'host' values
		headers.put("x-amz-date", dateTimeStamp);

		// getPort returns -1 when the URL has no explicit port, so a default port is left out of
		// Host.
		String hostHeader = endpointUrl.getHost();
		int port = endpointUrl.getPort();
		if (port > -1) {
			hostHeader = hostHeader.concat(":" + Integer.toString(port));
		}
		// Both headers are written into the caller's map before canonicalization, so they are
		// signed. The caller must send them with the request.
		headers.put("Host", hostHeader);

		// canonicalize the headers; we need the set of header names as well as
		// the
		// names and values to go into the signature process
		String canonicalizedHeaderNames = getCanonicalizeHeaderNames(headers);
		String canonicalizedHeaders = getCanonicalizedHeaderString(headers);

		// if there any query string parameters, we must canonicalize them
		String canonicalizedQueryParameters = getCanonicalizedQueryString(queryParameters);

		// canonicalize the various components of the request
		String canonicalRequest = getCanonicalRequest(endpointUrl, httpMethod,
				canonicalizedQueryParameters, canonicalizedHeaderNames,
				canonicalizedHeaders, bodyHash);

		// construct the string to be signed
		String dateStamp = dateStampFormat.format(now);
		String scope = dateStamp + "/" + regionName + "/" + serviceName
				+ "/aws4_request";
		String stringToSign = getStringToSign("AWS4", "HMAC-SHA256",
				dateTimeStamp, scope, canonicalRequest);

		// compute the signing key
		byte[] kSecret = ("AWS4" + awsSecretKey).getBytes();
		// The signing key chains HMAC-SHA256 over date, region, service and "aws4_request", with
		// each result keying the next.
		byte[] kDate = sign(dateStamp, kSecret, "HmacSHA256");
		byte[] kRegion = sign(regionName, kDate, "HmacSHA256");
		byte[] kService = sign(serviceName, kRegion, "HmacSHA256");
		byte[] kSigning = sign("aws4_request", kService, "HmacSHA256");
		byte[] signature = sign(stringToSign, kSigning, "HmacSHA256");

		String credentialsAuthorizationHeader = "Credential=" + awsAccessKey + "/" + scope;
		String signedHeadersAuthorizationHeader = "SignedHeaders=" + canonicalizedHeaderNames;
		String signatureAuthorizationHeader = "Signature=" + BinaryUtils.toHex(signature);

		// The result has the form "AWS4-HMAC-SHA256 Credential=key/scope, SignedHeaders=names,
		// Signature=hex".
		String authorizationHeader = "AWS4-HMAC-SHA256 "
				+ credentialsAuthorizationHeader + ", "
				+ signedHeadersAuthorizationHeader + ", "
				+ signatureAuthorizationHeader;
		
		return authorizationHeader;
	}
}
