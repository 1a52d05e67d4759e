/*
 * Tracks the Bluetooth adapter state and pushes each change to registered objects. Construction
 * registers a broadcast receiver for adapter state changes and seeds status from the adapter.
 * register stores, per object instance, the method MethodFinder locates by the RDBluetoothObserver
 * annotation and an RDBluetoothStatus parameter. When a state broadcast arrives, the receiver maps
 * it to an RDBluetoothStatus, which notifyObservers stores and then passes to every stored method.
 */
package com.selravo.sigmeshlib.bluetooth.impl

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.selravo.sigmeshlib.bluetooth.annotation.RDBluetoothObserver
import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus
import com.selravo.sigmeshlib.reflect.MethodFinder
import java.lang.reflect.Method

internal class BluetoothCallBackImpl(application: Application) : IBluetoothCallBack {

    /**
     * Written by notifyObservers when a broadcast arrives and read by getBluetoothStatus, possibly
     * on another thread, so writes must be visible across threads.
     */
    @Volatile
    var status: RDBluetoothStatus

    /** 保存被注解为回调处理的方法 */
    val observers: HashMap<Any, Method> = HashMap()

    /**
     * Created once and registered with the application in init.
     */
    val stateReceiver: BroadcastReceiver = BluetoothStateReceiver()

    inner class BluetoothStateReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {

                        // A missing extra yields 0, which matches none of the four adapter states,
                        // so no observer is notified; any other unlisted value is likewise
                        // ignored.
                        val value = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            0
                        )
                        Log.e("测试", "蓝牙状态：$value")
                        when (value) {
                            BluetoothAdapter.STATE_OFF -> {
                                notifyObservers(RDBluetoothStatus.STATE_OFF)
                            }

                            BluetoothAdapter.STATE_TURNING_OFF -> {
                                notifyObservers(RDBluetoothStatus.STATE_TURNING_OFF)
                            }

                            BluetoothAdapter.STATE_ON -> {
                                notifyObservers(RDBluetoothStatus.STATE_ON)
                            }

                            BluetoothAdapter.STATE_TURNING_ON -> {
                                notifyObservers(RDBluetoothStatus.STATE_TURNING_ON)
                            }
                        }

                    }
                }
            }
        }
    }

    init {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        application.registerReceiver(stateReceiver, filter)
        val adapter = ((application
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter)
        // A null adapter means the device has no Bluetooth, reported as NONE; otherwise the
        // current enabled flag picks ON or OFF.
        this.status = when {
            adapter == null -> RDBluetoothStatus.NONE
            adapter.isEnabled() == true -> RDBluetoothStatus.STATE_ON
            else -> RDBluetoothStatus.STATE_OFF
        }
    }

    override fun getBluetoothStatus() = status

    override fun register(obj: Any) {
        val objectClass: Class<*> = obj::class.java
        if (observers.containsKey(objectClass))
            return
        // If no matching method is found the object is not stored; otherwise it is keyed by the
        // instance, so registering the same object again just overwrites its entry.
        MethodFinder
            .findAnnotatedMethod(
                objectClass,
                RDBluetoothObserver::class.java,
                RDBluetoothStatus::class.java)?.let{
                method -> observers[obj] = method
            }
    }

    override fun unRegister(obj: Any) {
        // Removal matches by the object's equals/hashCode, so it must be the same instance passed
        // to register.
        observers.remove(obj)
    }

    override fun unRegisterAll() {
        observers.clear()
    }

    /**
     * status is updated before the callbacks run, so an observer that calls getBluetoothStatus
     * sees the new value.
     */
    private fun notifyObservers(bluetoothStatus: RDBluetoothStatus) {
        run theLoop@{
            status = bluetoothStatus
            observers.keys.forEach { obj ->
                observers[obj]?.invoke(obj, bluetoothStatus)
            }
        }
    }
}
