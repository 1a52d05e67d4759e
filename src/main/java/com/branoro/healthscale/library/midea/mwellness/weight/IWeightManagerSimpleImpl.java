/*
 * Empty implementation of every IWeightManager callback, including the inherited Bluetooth search
 * and connection callbacks. A caller can subclass it and override only the events it needs,
 * instead of implementing the whole interface. WeightManager accepts any IWeightManager, so an
 * instance of this class can be passed directly as its listener.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;

import java.util.List;

public class IWeightManagerSimpleImpl implements IWeightManager {

    @Override
    public void onSearchStarted() {

    }

    /**
     * With the empty body, found devices are dropped unless a subclass overrides this method.
     */
    @Override
    public void onDeviceFounded(SearchResult device) {

    }

    @Override
    public void onSearchStopped() {

    }

    @Override
    public void connectFail() {

    }

    @Override
    public void discoveryServiceFail() {

    }

    @Override
    public void discoveryService() {

    }

    @Override
    public void startConnect() {

    }

    @Override
    public void deviceConnected() {

    }

    @Override
    public void isAlreadyConnect() {

    }

    @Override
    public void isAlreadySearching() {

    }

    @Override
    public void deviceDisConnected() {

    }

    @Override
    public void searchVersion(boolean success, String softVersion, String hardVersion) {

    }

    /**
     * FirstWeightAdapter calls this with each finished measurement. Overriding it is the way to
     * receive results; left empty, they are discarded.
     */
    @Override
    public void healthInfoFromDevice(WeightInfo weightInfo) {

    }

    @Override
    public void weightFromDevice(String weight, boolean isStable) {

    }

    @Override
    public void searchUserInfo(boolean success, List<String> userList) {

    }

    @Override
    public void searchSequence(boolean success, String sequence) {

    }

    @Override
    public void searchPower(boolean success, String power) {

    }

    @Override
    public void syncData(boolean success, List<WeightInfo> list) {

    }

    @Override
    public void syncUser(int responseCode) {

    }

    @Override
    public void syncTime(boolean success) {

    }

    @Override
    public void resetFactory(boolean success) {

    }

    /**
     * FirstWeightAdapter calls this for every command it is asked to run. Left empty, such
     * requests end silently with no response.
     */
    @Override
    public void unsupportedCommand() {

    }

    @Override
    public void modifyLedDisplayDelayTime(boolean success) {

    }
}
