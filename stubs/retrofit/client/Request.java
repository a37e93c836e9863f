// Replaces client.Request of the modified Retrofit 1 fork the SDK was built against (no registry serves it): the HTTP request (method, full URL, headers, body) a Client sends.
package retrofit.client;

import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedOutput;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;

    public Request(String method, String url, List<Header> headers, TypedOutput body) {
        this.method = method;
        this.url = url;
        // Wraps the list without copying, unlike Retrofit 1, which copies it.
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The body, or null for a request without one. */
    public TypedOutput getBody() {
        return body;
    }
}
