// Stand-in for Google Play services' AdvertisingIdClient (not served here): the id is a random UUID
// made once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * This returns at once on any thread and never throws, while the real call blocks and throws
     * when made on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return ID;
        }
    }
}
