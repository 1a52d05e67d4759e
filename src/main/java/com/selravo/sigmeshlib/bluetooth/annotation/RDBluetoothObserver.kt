package com.selravo.sigmeshlib.bluetooth.annotation

/**
 * 蓝牙状态回调注解
 * 被注解的方法接收一个 RDBluetoothStatus 参数
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RDBluetoothObserver
