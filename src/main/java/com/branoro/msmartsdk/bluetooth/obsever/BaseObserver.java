/*
 * Base for java.util.Observer listeners that react only to models whose MAC equals the MAC given
 * at construction, passing each match to onDataChange.
 */
package com.branoro.msmartsdk.bluetooth.obsever;

import android.text.TextUtils;

import com.branoro.msmartsdk.bluetooth.model.BaseBleModel;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseObserver<T extends BaseBleModel> implements Observer {
    public String mac;

    public BaseObserver(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == null)
            return;
        try {
            // An empty or null mac matches nothing. The cast to T is unchecked, so a model of
            // another type reaches the subclass's onDataChange and fails there with
            // ClassCastException; the empty catch swallows that and any other exception from
            // onDataChange.
            if (!TextUtils.isEmpty(mac) && mac.equals(((T) arg).getMac()))
                onDataChange((T) arg);
        } catch (Exception e) {

        }
    }

    public abstract void onDataChange(T t);

}
