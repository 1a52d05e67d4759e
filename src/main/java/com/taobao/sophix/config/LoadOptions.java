package com.taobao.sophix.config;

/**
 * How patches may load: despite an unsecure environment, after a system fingerprint change,
 * whether to destroy them while booting, and whether to clean up.
 */
public class LoadOptions {

    public boolean runWhileUnSecurity;
    public boolean runWhileFingerPrintChanged;
    public boolean destoryWhileBooting;
    public boolean cleanUp;
}
