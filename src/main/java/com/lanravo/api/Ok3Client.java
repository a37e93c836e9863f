/*
 * Adapts Retrofit's Client interface to OkHttp 3. execute converts the Retrofit request into an
 * OkHttp request, runs it synchronously on the calling thread, and converts the response back.
 * Bodies are wrapped rather than buffered in both directions. The request body is written from the
 * TypedOutput only when OkHttp sends it, and the response body is handed to Retrofit as the live
 * OkHttp stream.
 */
package com.lanravo.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit client that hands every request to the given OkHttpClient, so the requests pass through
 * that client's interceptors, cookie jar and timeouts.
 */
public class Ok3Client implements Client {

    private final OkHttpClient client;

    public Ok3Client(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        this.client = client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        // execute blocks until the response arrives. A network failure is thrown as IOException
        // and passes up to Retrofit unchanged.
        Call call = client.newCall(createRequest(request));
        return parseResponse(call.execute());
    }

    static okhttp3.Request createRequest(Request request) {
        String method = request.getMethod();
        RequestBody body = createRequestBody(request.getBody());
        // OkHttp refuses these methods without a body, which Retrofit sends when there is no @Body.
        if (body == null && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))) {
            body = RequestBody.create(null, new byte[0]);
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .method(method, body);
        // addHeader keeps repeated names, so every copy of a header is sent. A null value is
        // turned into an empty string because OkHttp rejects null header values.
        for (Header header : request.getHeaders()) {
            String value = header.getValue();
            builder.addHeader(header.getName(), value == null ? "" : value);
        }
        return builder.build();
    }

    static Response parseResponse(okhttp3.Response response) {
        List<Header> headers = new ArrayList<>();
        Headers okHeaders = response.headers();
        // Headers are copied by index, so a name that appears twice yields two entries, in the
        // order OkHttp reports them.
        for (int i = 0; i < okHeaders.size(); i++) {
            headers.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        // The URL comes from the final request, so after a redirect that OkHttp followed, it
        // differs from the URL that was asked for.
        return new Response(response.request().url().toString(), response.code(), response.message(),
                headers, createResponseBody(response.body()));
    }

    private static RequestBody createRequestBody(final TypedOutput body) {
        if (body == null) {
            return null;
        }
        // MediaType.parse returns null for a malformed type, which leaves the body with no content
        // type.
        final MediaType mediaType = body.mimeType() == null ? null : MediaType.parse(body.mimeType());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // OkHttp treats -1 as an unknown length and sends the body without a
                // Content-Length.
                return body.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink.outputStream());
            }
        };
    }

    private static TypedInput createResponseBody(final ResponseBody body) {
        if (body == null) {
            return null;
        }
        // A body with length 0 is closed here and reported as no body. An unknown length (-1) is
        // not treated as empty and is still wrapped.
        if (body.contentLength() == 0) {
            body.close();
            return null;
        }
        return new TypedInput() {
            @Override
            public String mimeType() {
                MediaType mediaType = body.contentType();
                return mediaType == null ? null : mediaType.toString();
            }

            @Override
            public long length() {
                // This is -1 when the server sent no Content-Length.
                return body.contentLength();
            }

            @Override
            public InputStream in() throws IOException {
                return body.byteStream();
            }
        };
    }
}
