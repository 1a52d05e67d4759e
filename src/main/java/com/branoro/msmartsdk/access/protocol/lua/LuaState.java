/*
 * Gives Java access to a native Lua interpreter from the "msmart" library. The constructor opens a
 * native state and keeps its pointer in nativeHandle, and each wrapper passes that handle to the
 * matching native method. Callers follow Lua's stack order: getGlobal pushes a function,
 * pushString pushes arguments, pcall runs it, tostring(-1) reads the result and pop removes it.
 * Native status 0 is turned into true, and finalize closes the native state when the object is
 * collected.
 */
package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * lua虚拟机
 */
public class LuaState {

    public static final String LOG_TAG = "LuaManager";
    /**
     * These are Lua C API pseudo-indices and type tags; type() returns the tags and getStack
     * switches on them.
     */
    public static final int LUA_GLOBALSINDEX = -10002;
    public static final int LUA_REGISTRYINDEX = -10000;
    public static final int LUA_TNONE = -1;
    public static final int LUA_TNIL = 0;
    public static final int LUA_TBOOLEAN = 1;
    public static final int LUA_TLIGHTUSERDATA = 2;
    public static final int LUA_TNUMBER = 3;
    public static final int LUA_TSTRING = 4;
    public static final int LUA_TTABLE = 5;
    public static final int LUA_TFUNCTION = 6;
    public static final int LUA_TUSERDATA = 7;
    public static final int LUA_TTHREAD = 8;
    /**
     * Holds the pointer from nativeLuaOpen, passed as the first argument of every native call.
     */
    public long nativeHandle;

    static {
        // The library is loaded in a static block, so the native methods are bound before any
        // constructor calls nativeLuaOpen.
        System.loadLibrary("msmart");
    }

    /**
     * create LuaState
     */
    public LuaState() {
        init();
    }

    public native void nativeCall(long mLuaState, int nArgs, int nResults);

    public native void nativeClose(long mLuaState);

    public native int nativeDoString(long mLuaState, String string);

    public native int nativeDofile(long mLuaState, String filename);

    public native int nativeGetTop(long mLuaState);

    public native void nativeGetglobal(long mLuaState, String name);

    public native long nativeLuaOpen();

    public native void nativeOpenlibs(long mLuaState);

    public native int nativePcall(long mLuaState, int nArgs, int nResults);

    public native void nativePop(long mLuaState, int n);

    public native void nativePushString(long mLuaState, String mString);

    public native double nativeTonumber(long mLuaState, int pos);

    public native String nativeTostring(long mLuaState, int pos);

    public native int nativeType(long mLuaState, int pos);

    public native String nativeTypename(long mLuaState, int type);

    private void init() {
        nativeHandle = nativeLuaOpen();
        LogUtils.d(LOG_TAG, "--->CreateLuaState the LuaState:" + nativeHandle);
    }

    /**
     * Private and called only from finalize.
     */
    private void release() {
        LogUtils.d(LOG_TAG, "--->DestroyLuaState the LuaState:" + nativeHandle);
        nativeClose(nativeHandle);
    }

    /**
     * invock native lua_call
     *
     * @param nArgs    arg size
     * @param nResults result size
     */
    public void call(int nArgs, int nResults) {
        // Unprotected call that returns no status code, unlike pcall.
        nativeCall(nativeHandle, nArgs, nResults);
    }

    /**
     * lua file include
     *
     * @param filePath abslute file path
     * @return true is success, conversely failed
     */
    public boolean doFile(String filePath) {
        // Native status 0 means success, and any other code is reported as false.
        int result = nativeDofile(nativeHandle, filePath);
        if (0 == result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * exec lua string
     *
     * @param string lua script
     * @return true is success, conversely failed
     */
    public synchronized boolean doString(String string) {
        // Synchronized on this object, the same monitor LuaManager locks around its call
        // sequences.
        int result = nativeDoString(nativeHandle, string);
        if (0 == result) {
            return true;
        } else {
            return false;
        }
    }

    public void dumpStack() {
        LogUtils.d(LOG_TAG, getStack());
    }

    /**
     * Because release is private, garbage collection is the only way this class closes the native
     * state.
     */
    @Override
    public void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * get global lua function
     *
     * @param name lua function name
     */
    public void getGlobal(String name) {
        nativeGetglobal(nativeHandle, name);
    }

    /**
     * describe the stack contents
     *
     * @return one line per stack entry
     */
    public String getStack() {
        StringBuilder ci_stackBuilder = new StringBuilder();
        // Walks indices 1 to top, from bottom to top; a stack holding the number 3 and the string
        // "x" gives "1: number = 3.0\n2: string = 'x'\n".
        int n = getTop();
        for (int i = 1; i <= n; ++i) {
            int t = type(i);
            ci_stackBuilder.append(i);
            ci_stackBuilder.append(": ");
            ci_stackBuilder.append(typeName(t));
            switch (t) {
                case LuaState.LUA_TNUMBER:
                    ci_stackBuilder.append(" = ");
                    ci_stackBuilder.append(tonumber(i));
                    break;

                case LuaState.LUA_TSTRING:
                    ci_stackBuilder.append(" = '");
                    ci_stackBuilder.append(tostring(i));
                    ci_stackBuilder.append("'");
                    break;

                // Other types are listed by type name only.
                default:
                    break;
            }

            ci_stackBuilder.append("\n");
        }
        String ci_stack = ci_stackBuilder.toString();
        return ci_stack;
    }

    public int getTop() {
        return nativeGetTop(nativeHandle);
    }

    public void openlibs() {
        nativeOpenlibs(nativeHandle);
    }

    /**
     * Status 0 means success; on failure Lua leaves the error object on the stack, where dumpStack
     * shows it.
     */
    public boolean pcall(int nArgs, int nResults) {
        int result = nativePcall(nativeHandle, nArgs, nResults);
        if (0 == result) {
            return true;
        } else {
            return false;
        }
    }

    public void pop(int n) {
        nativePop(nativeHandle, n);
    }

    public void pushString(final String string) {
        nativePushString(nativeHandle, string);
    }

    public double tonumber(int pos) {
        return nativeTonumber(nativeHandle, pos);
    }

    /**
     * Negative positions count from the top, so -1 is the value pcall just left.
     */
    public String tostring(int pos) {
        return nativeTostring(nativeHandle, pos);
    }

    public int type(int pos) {
        return nativeType(nativeHandle, pos);
    }

    public String typeName(int type) {
        return nativeTypename(nativeHandle, type);
    }

}
