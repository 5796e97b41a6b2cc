/*
 * Plays short sound effects from app assets through one SoundPool, loading each file on first use.
 * play starts a cached sample at once. For an uncached file it starts the load and records the
 * loop flag, and the load listener plays the sound when loading finishes. Looping streams are
 * tracked so stop can end them by file name. releaseSoundPool, reached through init and destroy,
 * unloads the cached samples and releases the pool, and init then builds a fresh one.
 */
package zennodex.atv.tower.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import zennodex.atv.tower.MainController;

import java.io.IOException;
import java.util.HashMap;

/**
 * soundCache maps file names to loaded sample ids. playMap keeps only looping streams, by stream
 * id, so they can be stopped by name. loadMap keeps the loop flag of each sound asked for before
 * its sample had loaded, by sample id.
 */
public class SoundController {
	public static String TAG = "SoundController";
	
	public MainController mainController;
	public Activity activity;
	public Context context;
	public SoundPool soundPool;
	public SoundPool.OnLoadCompleteListener soundListener;
	public HashMap<String, Integer> soundCache;
	public HashMap<Integer, SoundData> playMap;
	public HashMap<Integer, Boolean> loadMap;
	
	public SoundController(MainController mainController) {
		this.mainController = mainController;
		this.activity = mainController.activity;
		this.context = this.activity.getApplicationContext();
	}
	
	/**
	 * Calling init again drops every loaded sample, so later plays load their files anew.
	 */
	public void init() {
		releaseSoundPool();
		createSoundPool();
	}

	public void loadSound(String filename) {
		if(filename == null || filename.isEmpty()) return;
		try {
			String filePath = this.mainController.appSetting.soundPath + filename;
			AssetFileDescriptor afd = activity.getAssets().openFd(filePath);
			// load returns at once; the sample is ready when the load listener is called.
			int soundId = soundPool.load(afd, 1);
			afd.close();
			soundCache.put(filename, soundId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createSoundPool() {
		// Both branches allow ten simultaneous streams.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //SoundPoolBuilderが使用可能な場合
            soundPool =  new SoundPool.Builder().setMaxStreams(10).build();
        }
        else {
            //使用可能でない場合
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
		
		this.soundListener = new SoundPool.OnLoadCompleteListener() {
			@Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //読み込みが完了した時に呼び出される
                Log.i(TAG, "onLoadComplete");
                // Removing the flag means a file loaded only through loadSound, with no pending
                // play, is not played; status 0 is success.
                Boolean loop = loadMap.remove(sampleId);
                // The name is found by scanning the cache for the sample id, since the cache is
                // keyed by file name.
                for(String filename : soundCache.keySet()) {
                    if(status == 0 && loop != null && soundCache.get(filename) == sampleId) play(filename, loop);
                }
            }
        };
        
        soundPool.setOnLoadCompleteListener(this.soundListener);
		
		this.soundCache = new HashMap<String, Integer>();
		this.playMap = new HashMap<Integer, SoundData>();
		this.loadMap = new HashMap<Integer, Boolean>();
	}
	
	public SoundData play(String filename, boolean loop) {
		SoundData data = null;
		
		if(this.soundCache.containsKey(filename)){
			float volume = 0.3f;
			int soundId = this.soundCache.get(filename);
			// SoundPool treats -1 as repeat until stopped and 0 as play once.
			int loopCount = loop ? -1 : 0;
			
			int playId = soundPool.play(soundId, volume, volume, 0, loopCount, 1);
			
			// One-shot streams are not kept, so they return null and cannot be stopped by name.
			if(loop) {
				data = new SoundData(filename, playId);
				this.playMap.put(playId, data);
			}
		} else {
			loadSound(filename);
			// the sound plays once its sample has loaded, in the load listener
			if(this.soundCache.containsKey(filename)) {
				// loadSound adds the name only when the asset opened, so a missing file leaves no
				// pending entry.
				this.loadMap.put(this.soundCache.get(filename), loop);
			}
		}
		return data;
	}
	
	public void stop(String origName, String filename) {
		SoundData soundData = null;
		// If several looping streams share the name, the last one seen is stopped and the others
		// keep playing.
		for(int key : this.playMap.keySet()) {
			SoundData current = this.playMap.get(key);
			if(current.filename.equals(filename)) {
				soundData = current;
			}
		}
		
		if(soundData != null) {
			this.soundPool.stop(soundData.playId);
			this.playMap.remove(soundData.playId);
		}
	}
	
	public void releaseSoundPool() {
		if(soundPool != null && this.soundCache != null) {
			int soundId;
			for(String key : this.soundCache.keySet()) {
				soundId = this.soundCache.get(key);
				this.soundPool.unload(soundId);
			}
		}

		// Soundpool release
		if(soundPool != null) soundPool.release();
		if(this.soundCache != null) this.soundCache.clear();
		if(this.playMap != null) this.playMap.clear();
	}
	
	public void destroy() {
		releaseSoundPool();
	}
}
