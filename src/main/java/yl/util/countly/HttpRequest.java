/*
 * Sends a JSON string by POST or a file by PUT to an HTTP address, using the Apache HttpClient
 * bundled with Android. Each public call gets a client from getHttpClient, which copies the
 * current timeouts and retry count into its parameters. Only the http scheme is registered, on
 * port 80. execute runs the request and counts a 2xx status as success. It then releases the
 * response and shuts the client down. Socket read timeouts are retried by
 * SocketTimeOutRetryHandler, which lengthens the timeout each time; other IO errors reach the
 * caller.
 */
package yl.util.countly;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Each post or upload builds a fresh client from the current settings, so setters affect only
 * later calls, and shuts its connections down when it is done.
 */
public final class HttpRequest
{
        /**
         * Connection and socket timeouts are in milliseconds, both 3000 by default.
         */
        private int connectionTimeOut_ = 3000;
        private int socketTimeOut_ = 3000;
        private int maxNrRetries_ = 3;
        
        
        public void setConnectionTimeOut(int timeout)
        {
                this.connectionTimeOut_ = timeout;
        }
        
        public void setSocketTimeOut(int timeout)
        {
                this.socketTimeOut_ = timeout;
        }
        
        /**
         * Number of retries after the first attempt on socket timeouts; 0 allows none, and 3
         * allows up to four attempts.
         */
        public void setMaxNrRetries(int nr)
        {
                this.maxNrRetries_ = nr;
        }

        /**
         * Retries only SocketTimeoutException; any other IOException ends the request at once.
         */
        private static class SocketTimeOutRetryHandler implements HttpRequestRetryHandler
        {
                private final HttpParams httpParams_;
                private final int maxNrRetries_;
                
                
                private SocketTimeOutRetryHandler(final HttpParams httpParams, final int maxNrRetries)
                {
                        this.httpParams_ = httpParams;
                        this.maxNrRetries_ = maxNrRetries;
                }

                public boolean retryRequest(final IOException exception,
                                            final int executionCount,
                                            final HttpContext context)
                {
                        boolean retry = false;

                        if (exception instanceof SocketTimeoutException)
                        {
                                // executionCount counts the attempts made so far. With a maximum
                                // of 3, it retries after attempts 1, 2 and 3 and gives up after
                                // attempt 4.
                                if (executionCount <= maxNrRetries_)
                                {
                                        if (httpParams_ != null)
                                        {
                                                // httpParams_ is the same object the client was
                                                // built with, so the next attempt waits longer. Each
                                                // retry multiplies the timeout by 1.5 and truncates
                                                // it: 3000, 4500, 6750, 10125.
                                                final int socketTimeout = (int) (HttpConnectionParams
                                                                                           .getSoTimeout(httpParams_) * 1.5d);
                                                HttpConnectionParams.setSoTimeout(httpParams_,
                                                                                  socketTimeout);
                                                Log.d("countly", "http-retry " + socketTimeout);
                                        }
                                        retry = true;
                                }
                                else
                                {
                                        Log.d("countly", "http-timeout " + maxNrRetries_);
                                }
                        }

                        return retry;
                }
        }

        private HttpClient getHttpClient()
        {
                // Create and ititialized HTTP Parameters
                final HttpParams httpParams = new BasicHttpParams();
                // Cookies follow RFC 2109 rules.
                httpParams.setParameter(ClientPNames.COOKIE_POLICY,
                                        CookiePolicy.RFC_2109);
                HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOut_);
                HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut_);
                // Socket buffer of 8192 bytes.
                HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

                // Create and set a scheme registry
                final SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Only plain http on default port 80 is registered with this connection manager.
                schemeRegistry.register(new Scheme("http",
                                                   new PlainSocketFactory(), 80));

                // Create and initialized the connection manager
                final ClientConnectionManager connManager = new ThreadSafeClientConnManager(
                        httpParams, schemeRegistry);

                // The client and its retry handler share httpParams, which is what lets the
                // handler's timeout changes take effect.
                DefaultHttpClient client = new DefaultHttpClient(connManager, httpParams);
                // Retry on SocketTimeoutException with a growing socket timeout
                client.setHttpRequestRetryHandler(new SocketTimeOutRetryHandler(
                                                          httpParams, maxNrRetries_));

                return client;

        }
        
        /**
         * Returns true only for a 2xx status and false for any other status or a missing status
         * line. IO errors after the retries are spent propagate, but the finally block still
         * cleans up.
         */
        private boolean execute(final HttpClient httpClient, final HttpEntityEnclosingRequestBase request)
                throws ClientProtocolException, IOException
        {
                boolean success = false;
                
                HttpResponse response = null;
                try
                {
                        // A fresh context per request, so no state carries over between calls.
                        response = httpClient.execute(request, new BasicHttpContext());
                        
                        if(response != null)
                        {
                                StatusLine status = response.getStatusLine();
                                if(status != null)
                                {
                                        int code = status.getStatusCode();
                                        // For example, 204 gives true, while 304 and 500 give
                                        // false.
                                        if ((code >= 200) && (code < 300)) 
                                        {
                                                success = true;
                                        }
                                        Log.d("countly", "http-status " + code);
                                }
                        }
                }
                finally
                {
                        if(response != null)
                        {
                                HttpEntity entity = response.getEntity();
                                if(entity != null)
                                {
                                        // Releases the connection to the client's pool.
                                        entity.consumeContent();
                                }
                        }
                        // The client serves this request alone, so its pooled connections close.
                        httpClient.getConnectionManager().shutdown();
                }

                return success;
        }
        
        /**
         * Sends content as a UTF-8 JSON body and returns execute's result. The full URI and body
         * are written to the debug log.
         */
        public boolean post(final String uri, final String content) throws IOException
        {      
                Log.d("countly", "http-post " + uri + ", " + content);
                
                HttpClient httpClient = getHttpClient();
                HttpEntityEnclosingRequestBase request = new HttpPost(uri);
                request.setHeader("Content-Type", "application/json;charset=utf-8");

                // UTF-8 encoding of the body matches the charset declared in the header.
                request.setEntity(new StringEntity(content, "UTF-8"));

                return execute(httpClient, request);
        }
        
        /**
         * Sends the file's raw bytes with a PUT as application/octet-stream and returns execute's
         * result.
         */
        public boolean upload(final String uri, final String filePath) throws IOException
        {
                Log.d("countly", "http-upload " + uri + ", " + filePath);
                
                HttpClient httpClient = getHttpClient();
                HttpEntityEnclosingRequestBase request = new HttpPut(uri);
                request.setEntity(new FileEntity(new File(filePath), "application/octet-stream"));

                return execute(httpClient, request);
        }
}
