// Stand-in for the ads SDK's initialization status: the stand-in SDK has no adapters.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    /**
     * Always empty here; the SDK lists its adapters.
     */
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
