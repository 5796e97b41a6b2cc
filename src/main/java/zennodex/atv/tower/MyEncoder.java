package zennodex.atv.tower;

public class MyEncoder {

    public static final String encGol = "#gol";
    public static final String encJum = "#";

    public static String encode(String source) {
        String encoded = "";

        String[] gmailArray = source.split("@");
        String idName = gmailArray[0];
        String id = gmailArray[1];

        idName = reverse(idName);
        id = reverse(id);

        // Dots in the domain become "#". decode turns them back, so the domain must not already
        // contain "#".
        id = id.replace(".", encJum);

        encoded = id + encGol + idName;

        return encoded;
    }

    /**
     * This reverses encode. The first part split off is the domain, so the names are swapped here.
     */
    public static String decode(String encoded) {
        String decoded = "";

        String[] encodedArray = encoded.split(encGol);

        String idName = encodedArray[0];
        String id = encodedArray[1];

        idName = idName.replace(encJum, ".");

        idName = reverse(idName);
        id = reverse(id);

        decoded = id + "@" + idName;

        return decoded;
    }

    public static String reverse(String text) {
        char[] chars = text.toCharArray();
        String ret = "";

        for (int i = chars.length-1; i >= 0; i--) {
            ret += chars[i];
        }

        return ret;
    }
}
