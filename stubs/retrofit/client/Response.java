// Replaces client.Response of the modified Retrofit 1 fork the SDK was built against (no registry serves it): an HTTP response (URL, status, reason, headers, body).
package retrofit.client;

import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedInput;

public final class Response {
    private final String url;
    private final int status;
    private final String reason;
    private final List<Header> headers;
    private final TypedInput body;

    public Response(String url, int status, String reason, List<Header> headers, TypedInput body) {
        this.url = url;
        this.status = status;
        this.reason = reason;
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The body; a TypedByteArray once the RestAdapter has read it. Null when there is none. */
    public TypedInput getBody() {
        return body;
    }

    @Override
    public String toString() {
        return status + " " + reason + " " + url;
    }
}
