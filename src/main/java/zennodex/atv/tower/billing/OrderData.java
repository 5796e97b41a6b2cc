/*
 * Holder grouping a purchase token, order id and matched design, passed from purchase handling to
 * checkPayment and the bridge.
 */
package zennodex.atv.tower.billing;

public class OrderData {
    public String token;
    public String orderId;
    public PaymentDesign design;

    public OrderData(String token, String orderId, PaymentDesign design){
        this.token = token;
        this.orderId = orderId;
        this.design = design;
    }
}
