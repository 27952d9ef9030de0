/*
 * Wraps one Apache DefaultHttpClient, with 15-second connect and read timeouts, for posting a
 * string body and reading the reply as a string. postJson sends a JSONObject as application/json
 * through post, and close shuts the client's connection manager down once the caller is done.
 */
package com.norletor.applocker;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClientHelper
{

    public HttpClientHelper()
    {
        httpResponse = null;
        postRequest = null;
        getRequest = null;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        client = new DefaultHttpClient(params);
        httpContext = new BasicHttpContext();
    }

    public String post(String url, String dataToSend, String contentType)
    {
        // Reset first so a failed call returns null instead of the body of an earlier call on this
        // helper.
        responseBody = null;
        // Set on the shared client's params, so it applies to this and any later request.
        client.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
        postRequest = new HttpPost(url);
        httpResponse = null;
        if(contentType != null)
            postRequest.setHeader("Content-Type", contentType);
        else
            postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(dataToSend, "UTF-8");
        } 
        catch (UnsupportedCharsetException e) {      }
        
        postRequest.setEntity(entity);
        // Any network, timeout or read error is swallowed and leaves responseBody null, so callers
        // must treat null as failure.
        try
        {
            httpResponse = client.execute(postRequest, httpContext);
            if(httpResponse != null)
                responseBody = EntityUtils.toString(httpResponse.getEntity());
        }
        catch (Exception e)
        {

        }
        return responseBody;
    }

    public String postJson(String url, JSONObject json)
    {
        return post(url, json.toString(), "application/json");
    }

    /**
     * Errors during shutdown are ignored.
     */
    public void close()
    {
        try
        {
            if(client != null)
                client.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {

        }
    }

    private DefaultHttpClient client;
    private HttpContext httpContext;
    private HttpResponse httpResponse;
    private HttpPost postRequest;
    private HttpGet getRequest;
    /**
     * Last reply body, returned by post; null when the request failed.
     */
    private String responseBody;
}
