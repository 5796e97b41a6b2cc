/*
 * Holds the remote-control key codes the app reacts to, either the built-in defaults or values
 * read from a JSON object.
 */
package zennodex.atv.tower;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyMap {
	/**
	 * Defaults for the D-pad, digits, star, hash and back keys equal Android KeyEvent codes, for
	 * example 23 is DPAD_CENTER, 7 is KEYCODE_0 and 4 is KEYCODE_BACK.
	 */
	public int OK = 23;
	public int UP = 19;
	public int DOWN = 20;
	public int LEFT = 21;
	public int RIGHT = 22;

	public int NUM_00 = 7;
	public int NUM_01 = 8;
	public int NUM_02 = 9;
	public int NUM_03 = 10;
	public int NUM_04 = 11;
	public int NUM_05 = 12;
	public int NUM_06 = 13;
	public int NUM_07 = 14;
	public int NUM_08 = 15;
	public int NUM_09 = 16;
	public int CHAR_STAR = 17;
	public int CHAR_HASH = 18;

	public int EXIT = 142;

	public int BACK = 4;

	public int RED = 89;
	public int GREEN = 86;
	public int YELLOW = 85;
	public int BLUE = 90;


	public KeyMap()
	{

	}

	/**
	 * All 23 keys are required: getInt throws JSONException on a missing or non-numeric key, so
	 * one bad entry fails the whole construction instead of falling back to that key's default.
	 */
	public KeyMap(JSONObject json) throws JSONException
	{
		OK = json.getInt("OK");
		UP = json.getInt("UP");
		DOWN = json.getInt("DOWN");
		LEFT = json.getInt("LEFT");
		RIGHT = json.getInt("RIGHT");

		NUM_00 = json.getInt("NUM_00");
		NUM_01 = json.getInt("NUM_01");
		NUM_02 = json.getInt("NUM_02");
		NUM_03 = json.getInt("NUM_03");
		NUM_04 = json.getInt("NUM_04");
		NUM_05 = json.getInt("NUM_05");
		NUM_06 = json.getInt("NUM_06");
		NUM_07 = json.getInt("NUM_07");
		NUM_08 = json.getInt("NUM_08");
		NUM_09 = json.getInt("NUM_09");
		CHAR_STAR = json.getInt("CHAR_STAR");
		CHAR_HASH = json.getInt("CHAR_HASH");

		EXIT = json.getInt("EXIT");

		BACK = json.getInt("BACK");

		RED = json.getInt("RED");
		GREEN = json.getInt("GREEN");
		YELLOW = json.getInt("YELLOW");
		BLUE = json.getInt("BLUE");
	}
}
