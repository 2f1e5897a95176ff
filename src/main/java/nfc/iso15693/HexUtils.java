/*
 * Converts between bytes, 16-bit words and hex text for the NfcV code, and checks a fixed-size
 * frame. Words keep the high byte first, so readWord and toWordBytes undo each other for 0..65535;
 * the reader uses them to step block addresses. isValidFrame repeats the character deletions of
 * stripFrame and then checks the remaining text with isAlphanumericUpper and isHexString.
 */
package nfc.iso15693;

import java.nio.charset.Charset;

public class HexUtils {
    protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F'};

    /**
     * Parse a hex string of one or two bytes into a word.
     * The first two characters are the high byte when the string is longer than 2.
     */
    public static int hexToWord(String hex) {
        int value;
        // Four characters split into high then low byte, so "01F0" gives 1*256 + 240 = 496.
        // Characters after the fourth are ignored. A length of 1 or 3 makes substring throw
        // StringIndexOutOfBoundsException.
        if (hex.length() > 2) {
            String high = hex.substring(0, 2);
            value = Integer.parseInt(hex.substring(2, 4), 16) + Integer.parseInt(high, 16) * 256;
        } else {
            value = Integer.parseInt(hex.substring(0, 2), 16);
        }
        return value;
    }

    /**
     * Read word from bytes[0] (high) and bytes[1] (low)
     * Precond - bytes.length >= 2
     */
    public static int readWord( byte[] bytes) {
        // bytes[0] is the high byte and bytes[1] the low byte, each lifted into 0..255:
        // {0x01, 0xF0} gives 256 + 240 = 496.
        int value=0;
        value += (bytes[1] <=-1)? 256 + bytes[1] : value + bytes[1];
        value += (bytes[0] <=-1)? 256 * (bytes[0] + 256) : 256*bytes[0];
        return value;
    }

    public static String byteToHex(byte b) {
        int value=b;
        String hex="";
        // Negative bytes are lifted by 256, so (byte)0xF0 gives "f0 ", and 0..15 get a leading
        // zero. Digits are lower case and each result ends with a space.
        if(value<0)	{
            value += 256;
        }
        else if(value<=15) {
            hex += "0";
        }
        hex+=Integer.toString(value, 16) + " ";
        return hex;
    }

    public static String padHex(String str, int len) {
        String res;
        if(str==null)
            return "";
        // Spaces are removed first. A 4-character result is returned as it is, and a shorter one
        // is left-padded with zeros up to len, so "a 1" with len 4 gives "00a1". A result longer
        // than len comes back unchanged.
        res = str.replaceAll(" ", "");
        if(res.length()==4)
            return res;
        if(res.length()<len) {
            while(res.length()!=len) {
                res = "0" + res;
            }
        }
        return res;
    }

    public static byte[] toWordBytes( int value) {
        byte[] bytes=new byte[2];
        // Integer division gives the high byte and the remainder, truncated by the cast, gives the
        // low byte: 496 gives {0x01, 0xF0}.
        bytes[0]=(byte)(value/256);
        bytes[1]=(byte)(value-bytes[0]*256);

        return bytes;
    }

    public static String bytesToSpacedHex(byte[] bytes) {
        String hex ="";
        for (int i = 0; i < bytes.length; i++) {
            // Uses the same per-byte format as byteToHex (lower case, two digits, one trailing
            // space each), so {0x0A, 0xFF} gives "0a ff ".
            if(bytes[i]<0)	{
                hex +=Integer.toString((bytes[i]+256), 16) + " ";
            }
            else if(bytes[i]<=15) {
                hex += "0";
                hex += Integer.toString(bytes[i], 16)+" ";
            }
            else {
                hex +=Integer.toString(bytes[i], 16) + " ";
            }
        }
        return hex;
    }

    public static boolean isAlphanumericUpper(String s) {
        boolean isAlphanum = true;
        // An empty string gives true.
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            // Only '0'..'9' and 'A'..'Z' pass, so lower-case letters fail.
            if (c < '0' || c > '9' && c < 'A' || c > 'Z') {
                isAlphanum = false;
                break;
            }
        }
        return isAlphanum;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF keeps the byte unsigned, so both nibble indexes stay in 0..15. The
            // output is upper case with no separators.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean isHexString(String s) {
        boolean isHex = true;
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            // Only upper-case hex digits pass, and an empty string gives true.
            if (c < '0' || c > '9' && c < 'A' || c > 'F') {
                isHex = false;
                break;
            }
        }
        return isHex;
    }

    public static String stripFrame(byte[] input){
        // Each deletion's offsets refer to the text already shortened by the deletions before it,
        // so the order of the four deletions matters.
        String tagUidEtc = new String(input, Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder(tagUidEtc);
        // remove the first 18 characters
        sb.delete(0, 18);
        // remove the character at index 6
        sb.deleteCharAt(6);
        // remove the fixed-position fields between the kept parts
        sb.delete(38,43);
        sb.delete(70,76);
        return sb.toString();
    }

    public static boolean isValidFrame(byte[] input) {
        boolean validFrame = true;
        // Only a 116-byte input whose first byte is 4 is examined further. After the deletions,
        // the first 6 characters must be upper-case alphanumeric and the rest must be upper-case
        // hex.
        if (input.length != 116 || input[0] != 4) {
            validFrame = false;
        } else {
            String tagUidEtc = new String(input, Charset.forName("UTF-8"));
            StringBuilder sb = new StringBuilder(tagUidEtc);
            // remove the first 18 characters
            sb.delete(0, 18);
            // remove the character at index 6
            sb.deleteCharAt(6);
            // remove the fixed-position fields between the kept parts
            sb.delete(38, 43);
            sb.delete(70, 76);
            String tagUid = sb.toString();
            String idPrefix = tagUid.substring(0, 6);
            String cardUid = tagUid.substring(6);
            if (!isAlphanumericUpper(idPrefix)) {
                validFrame = false;
            } else if (!isHexString(cardUid)) {
                validFrame = false;
            }
        }
        return validFrame;
    }

}
