/*
 * Adds signed gateway headers to requests built by the parent restful request class. When NCP
 * credentials are present, appendHeader takes one millisecond timestamp, sends it with the access
 * key, and passes the same value to makeSignature. makeSignature computes an HMAC-SHA256 over
 * method, path, timestamp and access key, so the receiver can rebuild the message from the headers
 * and check it.
 */
package io.lorrerel.common;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

public class LorreRelNcpRestfulRequest extends LorreRelRestfulRequest {

    private InitializeQuery.Ncp ncp;

    public LorreRelNcpRestfulRequest(String gqlPath, InitializeQuery.Ncp ncp, boolean useLorreRelToken) {
        super(gqlPath, useLorreRelToken);
        this.ncp = ncp;
    }

    @Override
    protected void appendHeader(Request.Builder builder, String gqlPath, String method) {
        // With a null ncp no signing headers are added at all, and the request goes out with only
        // what the parent adds.
        if (ncp != null) {
            long timestamp = System.currentTimeMillis();
            builder.addHeader("x-ncp-iam-access-key", ncp.objectstorage_access_key());
            builder.addHeader("x-ncp-apigw-timestamp", "" + timestamp);
            builder.addHeader("x-ncp-apigw-signature-v2", makeSignature(timestamp, gqlPath, method));
        }
    }

    private String makeSignature(long timestamp, String gqlPath, String method) {
        String space = " ";					// one space
        String newLine = "\n";					// new line
        String time = timestamp + "";
        String accessKey = ncp.objectstorage_access_key();			// access key id
        String secretKey = ncp.objectstorage_secret_key();

        // The signed text is "METHOD path", a newline, the timestamp in milliseconds, a newline,
        // then the access key. The same timestamp string must also appear in the
        // x-ncp-apigw-timestamp header or the signatures will not match.
        String message = new StringBuilder()
                .append(method)
                .append(space)
                .append(gqlPath)
                .append(newLine)
                .append(time)
                .append(newLine)
                .append(accessKey)
                .toString();

        // If any signing step throws, the exception is logged and this empty string is returned as
        // the signature value.
        String encodeBase64String = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
            // Base64.NO_WRAP is Android's flag for output without line breaks, which matters
            // because header values cannot contain newlines.
            encodeBase64String = LorreRelUtils.encode(rawHmac, Base64.NO_WRAP);
        } catch (Exception e){
            LorreRelLog.e("makeSignature error", e);
        }

        LorreRelLog.d("encodeBase64String - " + encodeBase64String);
        return encodeBase64String;
    }

}
