/* Stand-in for Google Play services (stubs/): the data layer shared with the watch, kept by path. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class DataApi {

    /** What the data layer holds, data map by path. */
    public final Map<String, DataMap> items = new HashMap<>();

    public static class DataItemResult {
    }

    public static class DeleteDataItemsResult {
    }

    /**
     * Stores the request's own map, not a copy as the library does, so later puts still show in
     * items.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.put(request.mPath, request.mDataMap);
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        items.remove(uri.getPath());
        return new PendingResult<>(new DeleteDataItemsResult());
    }
}
