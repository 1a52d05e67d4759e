package com.branoro.msmartsdk.sndecode;

/**
 * Turns the 40-character code printed on an appliance back into its parts: the characters were
 * shuffled by {@link GlobalSettings#permutation} (1-based: character i of the code is character
 * permutation[i] of the original), and the original is the 32-character serial value followed by
 * an 8-character key (see {@link DecryptionCode#setIV}).
 */
public class SNCDecryptor {

    public static final int CODE_LENGTH = 40;

    /**
     * @param code   the printed code
     * @param strict when set, a code with characters other than letters and digits is refused
     */
    public DecryptionCode Decode(String code, boolean strict) {
        DecryptionCode result = new DecryptionCode();
        if (code == null || code.length() != CODE_LENGTH) {
            result.setHasError(true);
            result.setErrorMessage("Length incorrect!");
            return result;
        }
        if (strict && !code.matches("[0-9A-Za-z]+")) {
            result.setHasError(true);
            result.setErrorMessage("Illegal character!");
            return result;
        }
        char[] original = new char[CODE_LENGTH];
        int[] permutation = GlobalSettings.permutation;
        for (int i = 0; i < CODE_LENGTH; i++) {
            original[permutation[i] - 1] = code.charAt(i);
        }
        result.setIV(new String(original));
        result.setHasError(false);
        return result;
    }
}
