package com.selravo.sigmeshlib.bluetooth.constant

/**
 * 倒计时事件类型
 * value：取对应value的十六进制单位字节码
 * reverse: 反转
 * on: 亮灯
 * off: 灭灯
 */
enum class CountDownEvent(val value: Int){
    /**
     * BTSendImpl maps these constants by name to CountDownType and never reads value.
     */
    REVERSE(0x0),
    ON(0xf0),
    OFF(0xf1)
}
