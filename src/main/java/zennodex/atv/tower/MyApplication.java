/*
 * Keeps a static reference to the Application object, set in onCreate, so getInstance works
 * anywhere after startup, and wipes the app's private data directory on request.
 */
package zennodex.atv.tower;

import android.app.Application;

import java.io.File;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }


    public void clearApplicationData() {

        File cache = getCacheDir();

        // The data directory is taken as the parent of the cache directory; every entry except lib
        // is passed to deleteFile.
        File appDir = new File(cache.getParent());

        if(appDir.exists()){

            String[] children = appDir.list();

            for(String s : children){

                if(!s.equals("lib")){

                    deleteFile(new File(appDir, s));

                }

            }

        }

    }



    /**
     * Directories are emptied recursively but not removed themselves. Failures do not stop the
     * walk, and the result is false if any file could not be deleted; null gives true.
     */
    public static boolean deleteFile(File file) {

        boolean result = true;

        if(file != null) {

            if (file.isDirectory()) {

                String[] children = file.list();

                for (int i = 0; i < children.length; i++) {

                    result &= deleteFile(new File(file, children[i]));

                }

            } else {

                result &= file.delete();

            }

        }

        return result;

    }
}
