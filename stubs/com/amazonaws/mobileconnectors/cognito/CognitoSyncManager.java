/*
 * Stand-in for the cloud SDK's sync client (com.amazonaws.mobileconnectors.cognito.CognitoSyncManager).
 * There is no sync service here: datasets live in this process's memory, one per name, so a
 * dataset opened again has the records put into it before.
 */
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class CognitoSyncManager {
    /**
     * Static, shared by all managers, and lost with the process, not stored on the device.
     */
    private static final Map<String, Dataset> sDatasets = new HashMap<>();

    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
    }

    public Dataset openOrCreateDataset(String datasetName) {
        synchronized (sDatasets) {
            Dataset dataset = sDatasets.get(datasetName);
            if (dataset == null) {
                dataset = new Dataset(datasetName);
                sDatasets.put(datasetName, dataset);
            }
            return dataset;
        }
    }
}
