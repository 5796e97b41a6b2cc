/*
 * Checked exception whose toString returns only the bare name "NoIDException", with no message.
 */
package zennodex.atv.exception;

public class NoIDException extends Exception {

    public String toString() {
        return "NoIDException";
    }

}
