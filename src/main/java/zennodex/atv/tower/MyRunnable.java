package zennodex.atv.tower;

import java.util.HashMap;

// run()에서 꺼내 쓸 값을 태그로 저장해 두는 Runnable
public abstract class MyRunnable implements Runnable {
    public HashMap<String, Object> tagMap = new HashMap<>();
    /**
     * The default run does nothing, so a subclass's super.run() adds no effect.
     */
    public void run() { };

    public void putTag(String key, Object value) {
        tagMap.put(key, value);
    }

    public Object getTag(String key) {
        return tagMap.get(key);
    }
}
