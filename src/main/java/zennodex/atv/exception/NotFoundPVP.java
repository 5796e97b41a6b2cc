/*
 * Checked exception whose toString gives the bare name "NotFoundPVP", with no message.
 */
package zennodex.atv.exception;

public class NotFoundPVP extends Exception {

    public String toString() {
        return "NotFoundPVP";
    }

}
