/*
 * Dialog click listener that carries values in a string-keyed map, set with putTag before use and
 * read back in onClick.
 */
package zennodex.atv.tower;

import android.content.DialogInterface;

import java.util.HashMap;

public abstract class MyDialogListener implements DialogInterface.OnClickListener {
    public HashMap<String, Object> tagMap = new HashMap<>();
    public void onClick(DialogInterface dialog, int which) { };

    public void putTag(String key, Object value) {
        tagMap.put(key, value);
    }

    public Object getTag(String key) {
        return tagMap.get(key);
    }
}
