/*
 * Stand-in for the cloud SDK's synced dataset (com.amazonaws.mobileconnectors.cognito.Dataset):
 * its records are kept in memory. There is no sync service to reconcile with, so synchronize
 * finds nothing new on the remote side and reports success with no updated records.
 */
package com.amazonaws.mobileconnectors.cognito;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dataset {
    private static final String TAG = "Dataset";

    private final String mName;
    private final Map<String, Record> mRecords = new HashMap<>();

    public interface SyncCallback {
        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException dse);
    }

    Dataset(String name) {
        mName = name;
    }

    public synchronized String get(String key) {
        Record record = mRecords.get(key);
        return record == null ? null : record.getValue();
    }

    public synchronized void put(String key, String value) {
        mRecords.put(key, new Record(key, value));
    }

    public synchronized void resolve(List<Record> resolvedRecords) {
        for (Record record : resolvedRecords) {
            mRecords.put(record.getKey(), record);
        }
    }

    /**
     * The SDK syncs with the remote store here; this stub contacts nothing and always reports
     * success with an empty list.
     */
    public void synchronize(SyncCallback callback) {
        Log.i(TAG, "synchronize " + mName + " (stand-in: records stay in memory)");
        callback.onSuccess(this, new ArrayList<Record>());
    }
}
