/*
 * Checks PwdGen's generator and validator together. 100 generated passwords must each pass
 * validation and contain at least two digits, requested lengths must be honoured, and the
 * validator's limits are pinned by examples.
 */
package es.qualefen.utils.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PwdGenTest {

    @Test
    public void generatedPasswordsAreValidWithTwoDigits() {
        for (int i = 0; i < 100; i++) {
            String password = PwdGen.getPassword();
            assertTrue(password, PwdGen.isValidPassword(password));
            assertTrue(password, password.replaceAll("[^0-9]", "").length() >= 2);
        }
    }

    @Test
    public void passwordHasTheLengthAsked() {
        assertEquals(10, PwdGen.getPassword(10).length());
        assertEquals(15, PwdGen.getPassword(15).length());
    }

    @Test
    public void validationRefusesLengthAndCharacters() {
        assertTrue(PwdGen.isValidPassword("abcdEF12"));
        assertTrue(PwdGen.isValidPassword("abcdEFGHIJ12345"));
        assertFalse(PwdGen.isValidPassword(null));
        // Seven and sixteen characters fail while eight and fifteen pass, which bounds accepted
        // length at 8 to 15. The final case shows '!' is refused.
        assertFalse(PwdGen.isValidPassword("abcEF12"));
        assertFalse(PwdGen.isValidPassword("abcdEFGHIJ123456"));
        assertFalse(PwdGen.isValidPassword("abcdEF1!"));
    }
}
