package com.lanravo.util.Rx;

import io.reactivex.Observable;

/**
 * RxJava helpers shared by the location providers.
 */
public class RxJavaHelper {

    /**
     * Schedulers handed out by the application component.
     */
    public interface RxSchedulerProvider {
    }

    /**
     * A stream that ends without a value (RxJava 2 carries no nulls), used as the fallback after
     * an error so subscribers get nothing instead of the error.
     */
    public static <T> Observable<T> getNullObservable() {
        return Observable.empty();
    }
}
