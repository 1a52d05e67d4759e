/*
 * Mutable error value with a code, a sub-code and a message, exposed both as public fields and
 * through getters and setters; toString appends Object.toString so distinct instances print
 * differently.
 */
package com.branoro.msmartsdk.b2blibs.common;

public class Error {
    public int code;
    public int subCode;
    public String message;

    /**
     * Leaves subCode at 0; the no-arg constructor also leaves code at 0 and message null.
     */
    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Error(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }


    public Error() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    @Override
    public String toString() {
        return "Error{ mCode=" + code + " |  mSubCode=" + subCode
                + " |  mMessage='" + message + "' |  this=" + super.toString() + "}";
    }
}
