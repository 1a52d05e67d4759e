package com.branoro.healthscale.library.midea.mwellness.bloodpressure;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.midea.mwellness.bloodpressure.bean.BloodPressureBean;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.BlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.IBlueToothManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Blood pressure monitor over the Bluetooth Blood Pressure service: after service discovery
 * the measurement characteristic is switched to indication, and every measurement it sends is
 * reported as a BloodPressureBean (systolic high, diastolic low, pulse bpm, the monitor's time).
 */
public class BloodPressureBlueToothManager extends BlueToothManager {

    public static final UUID SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    /** PROPERTY_INDICATE: the measurement characteristic indicates. */
    private static final int TYPE_INDICATE = 32;

    public Callback listener;

    public BloodPressureBlueToothManager(@NonNull Context context, @NonNull Callback callback) {
        super(context, callback, null);
        this.listener = callback;
    }

    @Override
    public void onDiscoverServices(BleGattProfile profile) {
        super.onDiscoverServices(profile);
        notification(SERVICE_UUID, MEASUREMENT_UUID, TYPE_INDICATE, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                BloodPressureBean bean = parseMeasurement(value);
                if (bean != null) {
                    listener.receiveNewData(bean);
                }
            }

            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    listener.discoveryService();
                } else {
                    listener.discoveryServiceFail();
                    disconnect();
                }
            }
        });
    }

    /**
     * One Blood Pressure Measurement value: flags, systolic, diastolic and mean pressure (SFLOAT),
     * then the time stamp and the pulse when the flags say so. kPa values are turned into mmHg.
     * Returns null for a value too short for its flags.
     */
    public BloodPressureBean parseMeasurement(byte[] value) {
        if (value == null || value.length < 7)
            return null;
        int flags = value[0] & 0xFF;
        boolean kpa = (flags & 0x01) != 0;
        boolean hasTime = (flags & 0x02) != 0;
        boolean hasPulse = (flags & 0x04) != 0;
        int needed = 7 + (hasTime ? 7 : 0) + (hasPulse ? 2 : 0);
        if (value.length < needed)
            return null;
        float factor = kpa ? 7.50062f : 1f;
        BloodPressureBean bean = new BloodPressureBean();
        bean.high = Math.round(sfloat(value, 1) * factor);
        bean.low = Math.round(sfloat(value, 3) * factor);
        int index = 7;
        Date date = new Date();
        if (hasTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set((value[index] & 0xFF) | ((value[index + 1] & 0xFF) << 8), (value[index + 2] & 0xFF) - 1,
                    value[index + 3] & 0xFF, value[index + 4] & 0xFF, value[index + 5] & 0xFF, value[index + 6] & 0xFF);
            date = calendar.getTime();
            listener.receiveTimeMachine(date);
            index += 7;
        }
        if (hasPulse) {
            bean.bpm = Math.round(sfloat(value, index));
        }
        bean.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        BloodPressureManager.setBloodPressureLevel(bean);
        return bean;
    }

    /** IEEE-11073 16-bit float, little endian: 12-bit signed mantissa, 4-bit signed exponent. */
    private static float sfloat(byte[] value, int offset) {
        int raw = (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8);
        int mantissa = raw & 0x0FFF;
        if (mantissa >= 0x0800)
            mantissa -= 0x1000;
        int exponent = raw >> 12;
        if (exponent >= 0x8)
            exponent -= 0x10;
        return (float) (mantissa * Math.pow(10, exponent));
    }

    public interface Callback extends IBlueToothManager {

        void receiveNewData(BloodPressureBean bean);

        /**
         * The monitor's clock, from the time stamp of a measurement.
         */
        void receiveTimeMachine(Date date);
    }
}
