/*
 * Stand-in for the yzq zxinglibrary's ZxingConfig (com.github.yuzhiqiang1993:zxing, JitPack only; not
 * served here). The scanner options the app sets; passed to CaptureActivity as the "zxingConfig" extra.
 */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean isPlayBeep = true;
    private boolean isShake = true;
    private boolean isDecodeBarCode = true;
    private boolean isFullScreenScan = true;
    private boolean isShowAlbum = true;
    private boolean isShowFlashLight = true;
    /** Colour resource of the scan frame's corners; 0 for the default. */
    private int reactColor;

    public boolean isPlayBeep() { return isPlayBeep; }
    public void setPlayBeep(boolean playBeep) { isPlayBeep = playBeep; }
    public boolean isShake() { return isShake; }
    public void setShake(boolean shake) { isShake = shake; }
    public boolean isDecodeBarCode() { return isDecodeBarCode; }
    public void setDecodeBarCode(boolean decodeBarCode) { isDecodeBarCode = decodeBarCode; }
    public boolean isFullScreenScan() { return isFullScreenScan; }
    public void setFullScreenScan(boolean fullScreenScan) { isFullScreenScan = fullScreenScan; }
    public boolean isShowAlbum() { return isShowAlbum; }
    public void setShowAlbum(boolean showAlbum) { isShowAlbum = showAlbum; }
    public boolean isShowFlashLight() { return isShowFlashLight; }
    public void setShowFlashLight(boolean showFlashLight) { isShowFlashLight = showFlashLight; }
    public int getReactColor() { return reactColor; }
    public void setReactColor(int reactColor) { this.reactColor = reactColor; }
}
