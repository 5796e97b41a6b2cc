/*
 * Holds the key code the web page expects for each logical remote key. MyWebView.getModelKey finds
 * which app key map field a device code matches and returns this class's field of the same name.
 * The no-argument constructor keeps the built-in defaults, while the JSON constructor overwrites
 * every field.
 */
package zennodex.atv.tower;

import org.json.JSONException;
import org.json.JSONObject;

public class WebKeyMap {

    /**
     * Defaults used when the instance comes from the no-argument constructor.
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
    public int CHAR_STAR = 67;
    public int CHAR_HASH = 18;

    public int EXIT = 142;
    public int BACK = 4;

    public int RED = 89;
    public int GREEN = 86;
    public int YELLOW = 85;
    public int BLUE = 90;

    public WebKeyMap(){}

    /**
     * Every field is required: getInt throws JSONException on the first missing or non-numeric
     * entry, so construction fails rather than returning a partly filled map.
     */
    public WebKeyMap(JSONObject keyMap) throws JSONException {
        OK = keyMap.getInt("OK");
        UP = keyMap.getInt("UP");
        DOWN = keyMap.getInt("DOWN");
        LEFT = keyMap.getInt("LEFT");
        RIGHT = keyMap.getInt("RIGHT");
        NUM_00 = keyMap.getInt("NUM_00");
        NUM_01 = keyMap.getInt("NUM_01");
        NUM_02 = keyMap.getInt("NUM_02");
        NUM_03 = keyMap.getInt("NUM_03");
        NUM_04 = keyMap.getInt("NUM_04");
        NUM_05 = keyMap.getInt("NUM_05");
        NUM_06 = keyMap.getInt("NUM_06");
        NUM_07 = keyMap.getInt("NUM_07");
        NUM_08 = keyMap.getInt("NUM_08");
        NUM_09 = keyMap.getInt("NUM_09");
        CHAR_STAR = keyMap.getInt("CHAR_STAR");
        CHAR_HASH = keyMap.getInt("CHAR_HASH");
        EXIT = keyMap.getInt("EXIT");
        BACK = keyMap.getInt("BACK");
        RED = keyMap.getInt("RED");
        GREEN = keyMap.getInt("GREEN");
        YELLOW = keyMap.getInt("YELLOW");
        BLUE = keyMap.getInt("BLUE");
    }
}
