/*
 * Checks StringUtil helpers: getParard's DES-packed query of sorted pairs, the repeat and run
 * checks used for passwords, and pulling a digit code out of a text.
 */
package com.qihoo.lotterymate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void parardPacksTheSortedPairsUnderTheKey() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("time", "100");
        fields.put("content", "a%26b");
        fields.put("qid", "7");
        String parad = StringUtil.getParard(fields, "PARD_KEY");
        // Keys come out sorted (content, qid, time) and values are joined as given, so the already
        // escaped %26 stays unchanged.
        assertEquals("content=a%26b&qid=7&time=100", DesUtil.decryptDES(parad, "PARD_KEY"));
        // Decrypting with a different key yields an empty string.
        assertEquals("", DesUtil.decryptDES(parad, "OTHERKEY"));
    }

    @Test
    public void passwordRulesSeeRepeatsAndRuns() {
        // Repeated characters are dropped while first occurrences keep their order: aabbab gives
        // ab.
        assertEquals("ab", StringUtil.RemoveSameStr("aabbab"));
        assertTrue(StringUtil.isContinuousStr("654321"));
        assertFalse(StringUtil.isContinuousStr("123465"));
        // The seven-digit run 4829131 is skipped, and only the run of exactly six digits, 482913,
        // is returned.
        assertEquals("482913", StringUtil.findDigitalInString("验证码4829131，请输入482913", 6));
    }
}
