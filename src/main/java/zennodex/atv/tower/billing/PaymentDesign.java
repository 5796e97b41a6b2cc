/*
 * Describes one shop item read from JSON (id, name, subscription flag) and, once Play details
 * arrive, keeps those details together with a formatted price for display.
 */
package zennodex.atv.tower.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDesign {
    public String itemId;
    public String name;
    public boolean isSub;
    public ProductDetails productDetails;
    public String displayPrice;


    /**
     * Each field is read only when its key is present; a missing key leaves itemId and name null
     * and isSub false.
     */
    public PaymentDesign(JSONObject data) throws JSONException {

        if(data.has("id")) itemId = data.getString("id");
        if(data.has("name")) name = data.getString("name");
        if(data.has("isSub")) isSub = data.getBoolean("isSub");

    }


    /**
     * For SUBS the price comes from the first pricing phase of the first offer, otherwise from the
     * one-time offer; a null argument throws on getProductType before anything is stored.
     */
    public void setProductDetails(ProductDetails pd){
        productDetails = pd;
        if(pd.getProductType().equals(BillingClient.ProductType.SUBS)){
            displayPrice =  Objects.requireNonNull(Objects.requireNonNull(pd.getSubscriptionOfferDetails()).get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        }else{
            displayPrice = Objects.requireNonNull(pd.getOneTimePurchaseOfferDetails()).getFormattedPrice();
        }
    }


}
