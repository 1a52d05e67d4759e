/*
 * Carries the outcome of a serial decode: a value and a key that together form a 40-character IV,
 * plus error state in hasError and errorMessage.
 */
package com.branoro.msmartsdk.sndecode;

public class DecryptionCode {
    public String value;
    public String key;
    public String prefix;
    public String suffix;
    public String checksum;
    public boolean hasError;
    public String errorMessage;

    public String getCVV() {
        // Reads characters 28 to 31 of value, the part after the 28 that getSN returns; a value
        // shorter than 32 characters throws StringIndexOutOfBoundsException.
        return value.substring(28, 32);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIV() {
        return value + key;
    }

    public String getKey() {
        return key;
    }

    public String getSN() {
        return value.substring(0, 28);
    }

    public String getValue() {
        return value;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setIV(String IV) {
        if(IV.length() != 40)
            throw new IllegalArgumentException("Length incorrect!");

        // Splits at 32: a 40-character input gives a 32-character value and an 8-character key, so
        // getIV rebuilds the same string.
        value = IV.substring(0, 32);
        key = IV.substring(32, 40);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
