/*
 * Base for deferred tasks: setDelayTime stamps an end time from the clock, countTime reports when
 * it has passed, and the tag fields carry data into a subclass's run.
 */
package zennodex.atv.tower;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Act {
    public long delayTime = 0;
    public long endTime;
    public Object tag;
    public Object[] tags;
    public HashMap<String, Object> tagMap = new HashMap();
    public ArrayList<Object> tagList = new ArrayList();

    public boolean countTime() {
        return this.endTime <= System.currentTimeMillis();
    }

    public void putTag(String key, Object tag) {
        this.tagMap.put(key, tag);
    }

    public Object getTag(String key) {
        return this.tagMap.get(key);
    }

    public boolean containsKey(String key) {
        return this.tagMap.containsKey(key);
    }

    /**
     * endTime starts at 0, so countTime is true until this is called; a delay of 500 set at time T
     * makes it true from T+500.
     */
    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        this.endTime = System.currentTimeMillis() + this.delayTime;
    }

    public void run() {
    }
}
