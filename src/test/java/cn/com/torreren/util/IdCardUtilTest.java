/*
 * Checks IdCardUtil.isInValid, which answers false for an accepted number: 18 digits, or 17 digits
 * and a final X, and 15 digits pass; a letter elsewhere, other lengths and null fail.
 */
package cn.com.torreren.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilTest {

    @Test
    public void acceptsEighteenDigitsWithCheckLetterAndFifteenDigits() {
        assertFalse(IdCardUtil.isInValid("11010519491231002X"));
        assertFalse(IdCardUtil.isInValid("110105194912310021"));
        assertFalse(IdCardUtil.isInValid("110105491231002"));
    }

    @Test
    public void refusesLettersInsideWrongLengthsAndNull() {
        assertTrue(IdCardUtil.isInValid("11010519491231X021"));
        // Only X is accepted as the final check character; Y is refused.
        assertTrue(IdCardUtil.isInValid("11010519491231002Y"));
        assertTrue(IdCardUtil.isInValid("11010549123100X"));
        assertTrue(IdCardUtil.isInValid("1101051949123100"));
        assertTrue(IdCardUtil.isInValid(null));
    }
}
