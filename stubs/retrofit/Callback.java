// Replaces Callback of the modified Retrofit 1 fork the SDK was built against (no registry serves it): the result of an asynchronous API call, delivered on the main thread.
package retrofit;

import retrofit.client.Response;

public interface Callback<T> {
    void success(T t, Response response);

    void failure(RetrofitError error);
}
