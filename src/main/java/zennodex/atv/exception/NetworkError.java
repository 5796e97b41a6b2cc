/*
 * Checked exception with a fixed message; AndroidBridge and AppSetting throw it for every network
 * or parse failure.
 */
package zennodex.atv.exception;

public class NetworkError extends Exception {

    public NetworkError() {
        super("NetworkError");
    }

}
