/*
 * Checked exception that carries a caller-supplied message unchanged.
 */
package zennodex.atv.exception;

public class ServerChecking extends Exception {

    public ServerChecking(String e) {
        super(e);
    }

}
