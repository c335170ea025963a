/*
 * HTTP client for a Nexus repository that PUTs local files under the base URL and GETs files back
 * into local files. Both go through one Apache HttpClient that is built once and reused until
 * close. Each request gets a fresh context from clientContext, which preemptively caches Basic
 * auth for the base host. When both username and password are set, that context also supplies
 * them, so credentials set at any time before a request take effect for it.
 */
package at.renbetix.toolchain.lib.util.nexus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class NexusClient {
    private final URL _baseUrl;
    private final CloseableHttpClient _httpClient;
    
    private String _username,
                   _password;

    public NexusClient(URL baseUrl) {
        _baseUrl    = baseUrl;
        _httpClient = HttpClients.custom().build();
    }

    public URL getBaseUrl() {
        return _baseUrl;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void upload(String path, File file) throws IOException {
        // The target joins the base URL, the path and the file's own name with slashes, e.g. path
        // a/b and file x.jar append /a/b/x.jar to the base URL.
        HttpPut put = new HttpPut(_baseUrl + "/" + path + "/" + file.getName());
        put.setHeader("Content-Type", "multipart/form-data");
        // With expect-continue the server can reject the request, for example on failed auth,
        // before the file body is sent.
        put.setConfig(RequestConfig.custom()
                .setExpectContinueEnabled(true)
                .build());
        
        put.setEntity(new FileEntity(file));
        
        // Only 201 Created counts as success; any other status, even 200, becomes an IOException
        // carrying the code, and try-with-resources closes the response.
        try (CloseableHttpResponse response = _httpClient.execute(put, clientContext())) {
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_CREATED) {
                throw new IOException("status code = " + code);
            }
        }
    }

    public File download(String src, File dest, boolean removeExisting) throws IOException {
        HttpGet get = new HttpGet(_baseUrl + "/" + src);
        // Executing with a handler lets the client consume and release the response after the
        // handler has written the file.
        return _httpClient.execute(get, new FileDownloadResponseHandler(dest), clientContext());
    }
    
    public void close() throws IOException {
        if (_httpClient != null) {
            _httpClient.close();
        }
    }
    
    private HttpClientContext clientContext() {
        String host = _baseUrl.getHost();
        // URL.getPort gives -1 when no port is written, so the scheme default is used (e.g. 443
        // for https). This keeps the auth cache and scope on the port actually connected to.
        int port = _baseUrl.getPort() == -1 ? _baseUrl.getDefaultPort() : _baseUrl.getPort();
        String proto = _baseUrl.getProtocol();
        
        HttpHost targetHost = new HttpHost(host, port, proto);
        AuthCache authCache = new BasicAuthCache();
        // Caching a BasicScheme for the host makes the client send Basic credentials on the first
        // request instead of waiting for a 401 challenge.
        authCache.put(targetHost, new BasicScheme());
        
        HttpClientContext context = HttpClientContext.create();
        context.setAuthCache(authCache);
        
        // If either value is null, no credentials provider is set and requests carry no
        // credentials.
        if (_username != null && _password != null) {
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(host, port), 
                    new UsernamePasswordCredentials(_username, _password));
            context.setCredentialsProvider(credsProvider);
        }
        return context;
    }
    
    /**
     * Writes a 200 response body to the target file and returns that file. A 404 becomes
     * FileNotFoundException, and any other status becomes an IOException with the code.
     */
    static class FileDownloadResponseHandler implements ResponseHandler<File> {
        private final File _target;
        
        public FileDownloadResponseHandler(File target) {
            _target = target;
        }

        @Override
        public File handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                InputStream source = response.getEntity().getContent();
                // commons-io creates missing parent directories and overwrites an existing target
                // file.
                FileUtils.copyInputStreamToFile(source, _target);
                return _target;
            } else if (code == HttpStatus.SC_NOT_FOUND) {
                throw new FileNotFoundException();
            }
            throw new IOException("status code = " + code);
        }
    }
}
