/*
 * Reversible text transform for input of the form name@domain. Both parts are reversed, dots in
 * the domain become #, and the parts are joined by #gol with the domain first.
 */
package zennodex.atv.tower;

public class MyEncoder {

    public static final String encGol = "#gol";
    public static final String encJum = "#";

    public static String encode(String source) {
        String[] gmailArray = source.split("@");
        String name = gmailArray[0];
        String domain = gmailArray[1];

        name = reverse(name);
        domain = reverse(domain);

        domain = domain.replace(".", encJum);

        return domain + encGol + name;
    }

    /**
     * This reverses encode. The first part split off is the domain.
     */
    public static String decode(String encoded) {
        String[] encodedArray = encoded.split(encGol);

        String domain = encodedArray[0];
        String name = encodedArray[1];

        domain = domain.replace(encJum, ".");

        domain = reverse(domain);
        name = reverse(name);

        return name + "@" + domain;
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
