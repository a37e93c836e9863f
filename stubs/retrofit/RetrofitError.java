// Replaces RetrofitError of the modified Retrofit 1 fork the SDK was built against (no registry serves it): a failed API call, of kind NETWORK, CONVERSION, HTTP or UNEXPECTED.
package retrofit;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.client.Response;
import retrofit.converter.ConversionException;

public class RetrofitError extends RuntimeException {

    public enum Kind {
        /** The server could not be reached or read. */
        NETWORK,
        /** The body could not be converted. */
        CONVERSION,
        /** The server answered with a status outside 200-299. */
        HTTP,
        /** Anything else went wrong while making the call. */
        UNEXPECTED
    }

    private final String url;
    private final Response response;
    private final Type successType;
    private final Kind kind;

    static RetrofitError networkError(String url, IOException exception) {
        return new RetrofitError(exception.getMessage(), url, null, null, Kind.NETWORK, exception);
    }

    static RetrofitError conversionError(String url, Response response, Type successType, ConversionException exception) {
        return new RetrofitError(exception.getMessage(), url, response, successType, Kind.CONVERSION, exception);
    }

    /** The message is the status and reason, e.g. "400 Bad Request". */
    static RetrofitError httpError(String url, Response response, Type successType) {
        return new RetrofitError(response.getStatus() + " " + response.getReason(), url, response, successType, Kind.HTTP, null);
    }

    static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, null, null, Kind.UNEXPECTED, exception);
    }

    RetrofitError(String message, String url, Response response, Type successType, Kind kind, Throwable exception) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.successType = successType;
        this.kind = kind;
    }

    /** The URL of the request. */
    public String getUrl() {
        return url;
    }

    /** The server's response, or null when there was none (network and unexpected errors). */
    public Response getResponse() {
        return response;
    }

    /** The type the call was to return. */
    public Type getSuccessType() {
        return successType;
    }

    public Kind getKind() {
        return kind;
    }
}
