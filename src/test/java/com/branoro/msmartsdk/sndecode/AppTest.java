/*
 * Checks App.getApplianceSn and SNCDecryptor.Decode on label codes. A 22-character code comes back
 * with six zeros before it and four after. A 40-character code built here by shuffle must give
 * back the 32-character value, and Decode must split it into the 8-character key and the first 28
 * characters as SN.
 */
package com.branoro.msmartsdk.sndecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reading an appliance serial number from the code on its label: 22-character codes are padded,
 * 40-character codes are unshuffled into serial value and key.
 */
public class AppTest {

    /**
     * Position i of the code takes the character at 1-based index GlobalSettings.permutation[i] of
     * value+key, so getting the serial back depends on undoing that permutation.
     */
    private static String shuffle(String original) {
        char[] code = new char[40];
        for (int i = 0; i < 40; i++) {
            code[i] = original.charAt(GlobalSettings.permutation[i] - 1);
        }
        return new String(code);
    }

    @Test
    public void labelCodesGiveTheApplianceSerial() {
        assertEquals("000000" + "ABCDEFGHIJKLMNOPQRSTUV" + "0000", App.getApplianceSn("ABCDEFGHIJKLMNOPQRSTUV"));

        String value = "0000AC11000000Q1S1234567890123AB";
        String key = "K7Y2M9P4";
        assertEquals(value, App.getApplianceSn(shuffle(value + key)));
        DecryptionCode code = new SNCDecryptor().Decode(shuffle(value + key), true);
        assertEquals(key, code.getKey());
        assertEquals(value.substring(0, 28), code.getSN());
    }

    @Test
    public void malformedCodesAreFlagged() {
        // Five characters is neither of the accepted lengths, 22 or 40, so the length error is
        // set.
        DecryptionCode shortCode = new SNCDecryptor().Decode("12345", true);
        assertTrue(shortCode.isHasError());
        assertEquals("Length incorrect!", shortCode.getErrorMessage());
        // This string is 40 characters long but contains a dash and was not shuffled, and it is
        // still flagged.
        assertTrue(new SNCDecryptor().Decode("0000AC11000000Q1S1234567890123AB-K7Y2M9P", true).isHasError());
    }
}
