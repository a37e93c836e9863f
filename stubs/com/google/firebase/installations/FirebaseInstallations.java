/*
 * Stand-in for the messaging service's app installation registry
 * (com.google.firebase.installations.FirebaseInstallations). Nothing registers an installation
 * here, so deleting it finds nothing to delete.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations sInstance = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return sInstance;
    }

    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
