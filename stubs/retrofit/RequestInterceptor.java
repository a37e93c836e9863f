// Replaces RequestInterceptor of the modified Retrofit 1 fork the SDK was built against (no registry serves it): called for every request an adapter makes, to add headers.
package retrofit;

public interface RequestInterceptor {
    void intercept(RequestFacade request);

    interface RequestFacade {
        void addHeader(String name, String value);
    }
}
