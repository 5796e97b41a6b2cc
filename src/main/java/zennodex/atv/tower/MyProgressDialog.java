/*
 * ProgressDialog that keeps its construction Context in a public field for comparison against the
 * current activity.
 */
package zennodex.atv.tower;

import android.app.ProgressDialog;
import android.content.Context;

// Dialog를 가져오는 Activity를 비교하기위한
// context 변수
public class MyProgressDialog extends ProgressDialog {

    public Context context;

    public MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

}
