/*
 * Checked exception carrying the fixed message "Abnormal Data Error".
 */
package zennodex.atv.exception;

public class AbnormalData extends Exception {

    public AbnormalData() {
        super("Abnormal Data Error");
    }

}
