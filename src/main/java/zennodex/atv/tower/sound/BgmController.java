/*
 * Plays one looping background track from app assets through a single MediaPlayer. init creates
 * the player and a prepared listener that starts it. playBGM loads and prepares a track, skipping
 * the one already playing. stopBGM halts playback and destroy releases the player.
 */
package zennodex.atv.tower.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import zennodex.atv.tower.MainController;

import java.io.IOException;

public class BgmController {
	public static String rootPath = "sound/";
	
	public MainController mainController;
	public Activity activity;
	public Context context;
	public MediaPlayer player;
	AssetFileDescriptor afd = null;
	public String curBGM = "";
	public MediaPlayer.OnPreparedListener preparedListener;
	
	
	public BgmController(MainController mainController) {
		this.mainController = mainController;
	}
	
	public void init() {
		this.context = this.mainController.activity;
		this.activity = this.mainController.activity;

		player = new MediaPlayer();
		
		this.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer md) {
				// 音源の再生
				player.start();
			}
		};
		player.setOnPreparedListener(preparedListener);
		player.setLooping(true);
	}
	
	public void playBGM(String filename) {
		
		if(filename == null || filename.isEmpty()) return;
		
		// A stopped player reports not playing, so asking for the same name after stopBGM reloads
		// it.
		if(player.isPlaying() && this.curBGM != null && this.curBGM.equals(filename)) {
			return;
		}
		
		try {
			String filePath = this.mainController.appSetting.soundPath + filename;
			afd = this.context.getAssets().openFd(filePath);
			
            // Reset lets a player that already held a source take a new one.
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(true);
            player.prepare();
            // The name is recorded only after prepare succeeds, so on IOException the previous
            // name stays.
            this.curBGM = filename;
            
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replays the last track, and does nothing if none was ever loaded because curBGM starts
	 * empty.
	 */
	public void playBGM() {
		playBGM(this.curBGM);
	}
	
	public void stopBGM() {
		if(player != null && player.isPlaying()) player.stop();
	}
	
	public void destroy() {
		if(player != null){
    		if(player.isPlaying()) player.stop();
    		player.release();
    		player = null;
        }
	}
}
