package com.lanravo.util.Rx;

/**
 * The application's RxJavaHelper.RxSchedulerProvider.
 */
public class RxSchedulerProviderImpl implements RxJavaHelper.RxSchedulerProvider {
}
