/*
 * Holds a file name with the stream id its playback returned.
 */
package zennodex.atv.tower.sound;

public class SoundData {
	public String filename;
	public int playId;
	
	public SoundData(String filename,int playId) {
		this.filename = filename;
		this.playId = playId;
	};
}
