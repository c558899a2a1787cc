/*
 * A null argument comes back as null, because the method does no work on its argument.
 */
package util.crypto;

/**
 * Stand-in for the string-hiding decoder, which is outside code: it returns its input unchanged.
 */
public class StringDecrypter {

    public static String decryptString(String text) {
        return text;
    }
}
