/*
 * Static helpers for the player: one scrambles a string by shifting its letters and digits with a
 * repeating four-step key, and the other renders a millisecond count as hours, minutes and
 * seconds.
 */
package app.client.player.main;

import java.util.concurrent.TimeUnit;

import net.mivitia.smv.utility.Constants;

public class PlayerUtils {
    // Create a String encryptor

    public static String MashString(String sInput) {
        String newString = "";
        // The key repeats every four input characters. cnt indexes it and advances on every
        // character, even ones that are dropped, so each character's shift depends on its position
        // in the whole input.
        int VKey[] = new int[] { 2, 7, 7, 5 };
        int cnt = 0;
        sInput = sInput.toLowerCase();
        for(int i=0; i<sInput.length(); ++i) {
            if (sInput.charAt(i)>= 'a' && sInput.charAt(i) <= 'z') {
                // Shift within the alphabet, wrapping past 'z'
                int sub = (char) (sInput.charAt(i) + VKey[cnt]);
                // Example: 'y' plus 2 is '{', which is past 'z', so subtracting 26 gives 'a'.
                if (sub > 'z') {
                    sub -= 26;
                }
                newString += (char) sub;
            } else {
                // Characters that are neither letters nor digits are left out of the result.
                if (sInput.charAt(i) >= '0' && sInput.charAt(i) <= '9') {
                    // Shift within the digits, wrapping past '9'
                    int sub = (char) (sInput.charAt(i) + VKey[cnt]);
                    if (sub > '9') {
                        sub -= 10;
                    }
                    newString += (char) sub;
                }
            }
            ++cnt;
            if (cnt >= VKey.length) {
                cnt = 0;
            }
        }
        ++Constants.DEFAULT_VOD_PLAYER;
        return newString;
    }

    /**
     * For 3,723,000 ms this gives 1 hour, 62 minus 60 = 2 minutes and 3723 minus 3720 = 3 seconds,
     * so "01:02:03". Hours are not wrapped at 24 and can print more than two digits.
     */
    public static String formatTimeFromMillis(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

}
