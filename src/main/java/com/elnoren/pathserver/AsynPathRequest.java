/*
 * Turns a book-path URL into an XML POST request, sends it through an injected async HTTP client,
 * and converts the reply into a PathResponse handed to a PathRequestCallback. makeupHttpRequest
 * reads query parameters from the URI that RequestConfig builds, and genPostData writes them, with
 * the userName and uniqueId fields, into the request body. Both request and blockRequest end in
 * HttpPathCallback.onComplete. There a 200 body is decoded by Security before SAX parsing, other
 * statuses are parsed directly and reported with an IOException, and URLs without "ssid=" get a
 * synthetic response. setClient, setUserName and setUniqueId should be called before any request,
 * since every request reads them.
 */
package com.elnoren.pathserver;

import android.util.Log;

import com.elnoren.core.AsyncHttpClient;
import com.elnoren.core.util.StringUtil;
import com.elnoren.util.AppConstants;
import com.elnoren.util.Security;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Because the instance is a singleton, userName and uniqueId are shared by every caller, and the
 * last setter call applies to all later requests.
 */
@Singleton
public class AsynPathRequest {

    public static final String TAG = "AsynPathRequest";
    private AsyncHttpClient client;

    public static final int DOWNLOAD_TYPE_PAGES = 0;

    public static final int DOWNLOAD_TYPE_SINGLE = 1;

    public static final String REQUEST_TYPE_OPEN = "Open";

    public static final String REQUEST_TYPE_DOWNLOAD = "DownLoad";

    /**
     * genPostData indexes this array by the usestyle value, so index 0 gives an empty Operation, 1
     * gives "Open" and 2 gives "DownLoad". A usestyle outside 0..2 throws
     * ArrayIndexOutOfBoundsException while the body is built.
     */
    public static final String[] REQUEST_TYPES = {"", REQUEST_TYPE_OPEN, REQUEST_TYPE_DOWNLOAD};

    /**
     * userName and uniqueId are copied into every request body; a null value is written as the
     * text "null" by escapeXml.
     */
    private String userName;
    private String uniqueId;
    /**
     * The same config builds the request URI and names the charset. That charset is used to parse
     * the query, encode the body and read a decoded 200 reply.
     */
    @Inject
    private RequestConfig creator;

    /**
     * res may be null, for example on a transport error or an unreadable body. e is null only on
     * the success path.
     */
    public static interface PathRequestCallback {
        void onPathResult(String PathServerUrl, PathResponse res, AsynPathRequest request, IOException e);
    }


    /**
     * One instance is bound to each request's url and callback. The async client calls onComplete,
     * and blockRequest also calls it directly.
     */
    class HttpPathCallback implements AsyncHttpClient.ResponseCallback {
        String url;
        PathRequestCallback callback;

        HttpPathCallback(String url, PathRequestCallback callback1) {
            Log.v(TAG, "HttpCallback");
            this.url = url;
            this.callback = callback1;
        }

        @Override
        public void onComplete(HttpUriRequest request, HttpResponse response, Object data, final IOException e) throws IOException {
            PathResponse pathResponse;
            Log.v(TAG, "callback PathRequestCallback callback.callback");
            // A transport error returns before response is touched, so blockRequest may pass a
            // null response only together with a non-null e.
            if (e != null) {
                callback.onPathResult(url, null, AsynPathRequest.this, e);
                return;
            }

            final StatusLine statusLine = response.getStatusLine();
            final HttpEntity entity = response.getEntity();
            // HttpEntity reports a negative length when the size is unknown, and the check below
            // relies on that.
            final int contentLength = (int) entity.getContentLength();
            byte[] result = null;
            // The body is read only when "ssid=" appears after the first character of the url;
            // other URLs skip the network body entirely.
            if (this.url.indexOf("ssid=") > 0) {
                // A body of unknown length, such as a chunked reply, is refused because the read
                // loop needs an exact byte count.
                if (contentLength < 0) {
                    callback.onPathResult(url, null, AsynPathRequest.this, new IOException("The server is unservicable!"));
                    return;
                }
                final InputStream is = entity.getContent();
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                final byte[] chunk = new byte[8192];
                int pos = 0;
                // Reads at most contentLength bytes in chunks of up to 8192, and stops early at
                // end of stream with pos short. For example, 20000 bytes are read as 8192, 8192
                // and 3616.
                while (pos < contentLength) {
                    int read = is.read(chunk, 0, Math.min(chunk.length, contentLength - pos));
                    if (read == -1) break;
                    buffer.write(chunk, 0, read);
                    pos += read;
                }
                result = buffer.toByteArray();
                entity.consumeContent();


                // For a non-200 status the body is parsed as plain UTF-8 XML without decoding. A
                // parse failure leaves pathResponse null, and the status is still reported at the
                // check further down.
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    if (result == null) {
                        callback.onPathResult(url, null, AsynPathRequest.this, new IOException(
                                "Parses xml data error.(Server:"
                                        + contentLength + ",Client:" + pos + ")"));
                        return;
                    } else {
                        try {
                            pathResponse = xmlToObject(new InputStreamReader(new ByteArrayInputStream(result), "utf-8"));
                        } catch (ParserConfigurationException e1) {
                            Log.e(TAG, e1.getMessage(), e1);
                            pathResponse = null;
                        } catch (org.xml.sax.SAXException e1) {
                            Log.e(TAG, e1.getMessage(), e1);
                            pathResponse = null;
                        }
                    }
                } else {

                    final Security desCrypt = new Security();
                    // Only the pos bytes actually read are decoded. A short read (pos below
                    // contentLength) or a failed decode is reported as a parse error that carries
                    // both counts.
                    result = desCrypt.DecodeData(result, pos);
                    if (result == null || pos != contentLength) {
                        callback.onPathResult(url, null, AsynPathRequest.this, new IOException(
                                "Parses xml data error.(Server:" + contentLength
                                        + ",Client:" + pos + ")"));
                        return;
                    }
                    pathResponse = null;
                    try {
                        pathResponse = xmlToObject(new InputStreamReader(new ByteArrayInputStream(result), creator.getCharset()));
                        // getHeader returns "" for a missing header, so none of these setters
                        // receives null.
                        pathResponse.setServerAuth(getHeader("ServerAuth", response));
                        pathResponse.setSSRand(getHeader("ssrand", response));
                        final String uact = getHeader("uact", response);
                        int userAccount = 0;
                        // A missing or empty uact header leaves the account at 0.
                        if (uact != null && uact.length() > 0) {
                            userAccount = Integer.parseInt(uact);
                        }
                        pathResponse.setUserAccount(userAccount);
                        pathResponse.setSSCT(getHeader("SSCT", response));
                    } catch (ParserConfigurationException e1) {
                        Log.e(TAG, e1.getMessage(), e1);
                    } catch (org.xml.sax.SAXException e1) {
                        Log.e(TAG, e1.getMessage(), e1);
                    }
                }
                // The parsed error body is passed along with the exception, so the caller can read
                // a server-supplied message from it.
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    callback.onPathResult(url, pathResponse, AsynPathRequest.this, new IOException("("
                            + statusLine.getStatusCode()
                            + ")The server is unservicable!"));
                    return;
                }
            } else {
                // The synthetic SSId uses Math.abs of the url hash, the same value
                // makeupHttpRequest uses as the ssid when the query has none.
                pathResponse = new PathResponse();
                pathResponse.setBookUrl(url);
                pathResponse.setSSId(Math.abs(url.hashCode()) + "");
            }

            callback.onPathResult(url, pathResponse, AsynPathRequest.this, e);
        }
    }


    public void request(final String url, final PathRequestCallback callback) {
        Log.v(TAG, "request");
        // An unavailable client is reported through the callback at once, and nothing is sent.
        if (!client.isAvailable()) {
            callback.onPathResult(url, null, AsynPathRequest.this, new IOException("Can't connect HttpAsyncService!"));
            return;
        }
        HttpUriRequest httpUriRequest = makeupHttpRequest(url, creator);
        client.executeAsync(httpUriRequest, new HttpPathCallback(url, callback));
    }

    /**
     * Runs the request on the caller's thread and waits on future.get(). An interruption or a
     * non-IO failure reaches onComplete as an IOException.
     */
    public void blockRequest(final String url, final PathRequestCallback callback) {
        Log.v(TAG, "blockRequest");
        HttpUriRequest httpUriRequest = makeupHttpRequest(url, creator);
        // Unlike request, this path does not check isAvailable before submitting.
        Future<HttpResponse> future = client.submit(httpUriRequest);
        HttpResponse httpResponse = null;
        IOException e = null;
        final HttpPathCallback httpCallback = new HttpPathCallback(url, callback);
        try {
            httpResponse = future.get();
        } catch (ExecutionException e1) {
            // ExecutionException is unwrapped so that an IOException cause reaches the callback
            // unchanged.
            Throwable cause = e1.getCause();
            if (cause instanceof IOException) {
                e = (IOException) cause;
            } else {
                Log.e(TAG, "", e1);
                e = new IOException("Request failed!");
            }
        } catch (InterruptedException e1) {
            Log.e(TAG, "", e1);
            e = new IOException("Request interrupted!");
        }
        try {
            // If onComplete itself throws, for example while reading the entity, the error is only
            // printed and the callback is not invoked.
            httpCallback.onComplete(httpUriRequest, httpResponse, null, e);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    private String getHeader(final String key, final HttpResponse response) {
        Log.v(TAG, "--------getHeader");
        final Header h = response.getFirstHeader(key);
        return h != null ? h.getValue() : "";
    }

    /**
     * Builds a POST to the configured URI whose XML body is made from its query parameters.
     * Parameters not present keep their defaults: usestyle 2 and empty strings.
     */
    protected HttpUriRequest makeupHttpRequest(final String url, final RequestConfig creator) {
        Log.v(TAG, "--------makeupHttpRequest");
        URI uri = creator.buildUri(url);
        final List<NameValuePair> parse = URLEncodedUtils.parse(uri, creator.getCharset());
        int ssid = 0;
        boolean findSSID = false;
        String useragent = "";
        String username = "";
        String req_book_type = "";
        int usestyle = 2;
        for (final NameValuePair parseUri : parse) {
            if (parseUri.getName().equals("ssid")) {
                // A repeated parameter overwrites earlier ones, so the last occurrence wins.
                ssid = StringUtil.parseInt(parseUri.getValue());
                findSSID = true;
            } else if (parseUri.getName().equals("usestyle")) {
                usestyle = StringUtil.parseInt(parseUri.getValue());
            } else if (parseUri.getName().equals("ua")) {
                useragent = parseUri.getValue();
            } else if (parseUri.getName().equals("dun")) {
                username = parseUri.getValue();
            } else if (parseUri.getName().equals("req_book_type")) {
                req_book_type = parseUri.getValue();
            }
        }

        // Without an ssid parameter, the ssid comes from the url hash and the raw url replaces the
        // built URI. If the url is not a valid URI, the built one is kept.
        if (!findSSID) {
            ssid = Math.abs(url.hashCode());
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // An ssid parameter whose value parses to 0 is rejected here, before any body is built.
        if (ssid == 0) {
            throw new IllegalArgumentException();
        }

        // usestyle is passed twice: once as the Operation index, and once mapped so that 1 becomes
        // 0 and any other value becomes 1. For example, usestyle=1 gives Operation "Open" and
        // ipad_req_type 1. The dun parameter goes in as dun, while the userName field fills both
        // the name attribute and the username parameter.
        final String xmlString = genPostData(userName, ssid, usestyle, uniqueId, useragent, usestyle == 1 ? 0 : 1, username, req_book_type);

        String urlStr = uri.toString();
        try {
            uri = new URI(urlStr);
            Log.d("bookurlpath", urlStr);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        final HttpPost httpPost = new HttpPost(uri);
        StringEntity ent;
        try {
            // The body is encoded in the config charset and labelled text/xml with that charset as
            // its content encoding.
            ent = new StringEntity(xmlString, creator.getCharset());
            httpPost.setEntity(ent);
        } catch (final UnsupportedCharsetException e) {
            // FIXME: Handle errors
            e.printStackTrace();
            ent = null;
        }

        ent.setContentType("text/xml");
        ent.setContentEncoding(creator.getCharset());
        return httpPost;
    }

    /**
     * Every string value is passed through escapeXml so it cannot break out of its attribute. ssid
     * and requestType are numbers and are written as they are.
     */
    private String genPostData(final String username, final int ssid,
                               final int requestType, final String deviceID, final String useragent,
                               final int usestyle, final String dun, final String reqBookType) {
        Log.v(TAG, "--------genPostData");
        return "<?xml version=\"1.0\" encoding=\"GB2312\"?><Request>"
                + "<SSID>" + ssid + "</SSID>"
                + "<UserInfo Account=\"2\" name=\"" + escapeXml(username)
                + "\" HddKey=\"" + escapeXml(deviceID) + "\"/>" + "<Operation>"
                + REQUEST_TYPES[requestType] + "</Operation>" + "<ResVer>0</ResVer>"
                + "<ServerKey></ServerKey>" + "<AppVer>" + AppConstants.APP_VERSION + "</AppVer>"
                + "<UrlAuth></UrlAuth>" + "<url-params>"
                + "<p name=\"ssid\" value=\"" + ssid + "\"/>"
                + "<p name=\"bed\" value=\"2010-12-18\"/>"
                + "<p name=\"ua\" value=\"" + escapeXml(useragent) + "\"/>"
                + "<p name=\"dun\" value=\"" + escapeXml(dun) + "\"/>"
                + "<p name=\"username\" value=\"" + escapeXml(username) + "\"/>"
                + "<p name=\"ipad_req_type\" value=\"" + requestType + "\"/>"
                + "<p name=\"req_book_type\" value=\"" + escapeXml(reqBookType) + "\"/>" + "</url-params>"
                + "<ulib-info membertype=\"\" expdate=\"\" authcode=\"\"/>"
                + "</Request>";
    }

    // Escapes a value placed inside an XML attribute; null is written as "null" like plain concatenation
    private static String escapeXml(final String value) {
        if (value == null) {
            return "null";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    /**
     * Runs a SAX parse with PathResponseParser as the content handler and returns what that
     * handler collected. The reader is closed whether or not parsing succeeds.
     */
    private com.elnoren.pathserver.PathResponse xmlToObject(final Reader xmlReader)
            throws ParserConfigurationException, SAXException, IOException {
        XMLReader parser = null;
        final com.elnoren.pathserver.PathResponseParser reader = new com.elnoren.pathserver.PathResponseParser();
        try {
            parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // External entities are never loaded
            parser.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            parser.setContentHandler(reader);
            parser.parse(new InputSource(xmlReader));
            return (reader.getResponse());
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
    }


    /**
     * buildUri maps a caller's url to the URI that is posted to. getCharset names the charset used
     * for the query, the body and a decoded 200 reply.
     */
    public static interface RequestConfig {
        URI buildUri(String uri);

        String getCharset();
    }

    /**
     * Returns this so it can be chained after injection.
     */
    public AsynPathRequest setClient(AsyncHttpClient client) {
        this.client = client;
        return this;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

}
