// Replaces the SDK's own error class in the modified Retrofit 1 fork (no registry serves it): a RetrofitError wrapped with the server's list of errors.
package retrofit;

import com.google.gson.Gson;
import com.lanravo.model.Error;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class LanravoError extends RetrofitError {

    /** Keeps the message (with the HTTP status in it), URL, response, kind and cause of the error. */
    public LanravoError(RetrofitError error) {
        super(error.getMessage(), error.getUrl(), error.getResponse(), error.getSuccessType(), error.getKind(), error.getCause());
    }

    /** The response body read as a JSON array of errors; null when there is no body or it doesn't parse. */
    public Error[] getErrors() {
        if (getResponse() == null || getResponse().getBody() == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(getResponse().getBody().in(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Error[].class);
        } catch (Exception e) {
            return null;
        }
    }
}
