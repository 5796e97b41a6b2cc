/*
 * Acknowledgement listener that carries values in a string-keyed map, so an anonymous subclass can
 * read data captured when it was made; the base callback does nothing.
 */
package zennodex.atv.tower.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import java.util.HashMap;

public class MyAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {

    public HashMap<String, Object> tagMap  = new HashMap<>();
    public void putTag(String key, Object data){
        tagMap.put(key,data);
    }

    /**
     * Returns null for a key that was never put; callers cast the result.
     */
    public Object getTag(String key){
        return tagMap.get(key);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }
}
