package com.pelsara.snap.cws;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;

/**
 * POSTs an XML body and delivers the reply parsed into a DOM Document. A reply that is not XML is
 * delivered as a ParseError.
 */
public class CEIVAXMLRequest extends Request<Document> {

    private final Response.Listener<Document> mListener;
    private final String mXml;

    public CEIVAXMLRequest(String url, Response.Listener<Document> listener, Response.ErrorListener errorListener, String xml) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mXml = xml;
        // All requests go to one URL, so a cached reply would answer the wrong request.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mXml.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Document> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        Document document = StringOperations.toXml(text);
        if (document == null) {
            return Response.error(new ParseError());
        }
        return Response.success(document, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Document response) {
        mListener.onResponse(response);
    }
}
