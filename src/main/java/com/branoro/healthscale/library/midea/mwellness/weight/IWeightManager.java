/*
 * Callback interface through which the weight manager and its adapters report scale results,
 * alongside the Bluetooth search and connection callbacks it inherits. Most query callbacks carry
 * a success flag plus the parsed payload. weightFromDevice streams readings with a stability flag,
 * and healthInfoFromDevice delivers a finished WeightInfo. unsupportedCommand answers any request
 * the connected scale model cannot handle.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.IBlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;

import java.util.List;

public interface IWeightManager extends IBlueToothManager {

                        void searchVersion(boolean success, String softVersion, String hardVersion);

                        void healthInfoFromDevice(WeightInfo weightInfo);

                        /**
                         * FirstWeightAdapter passes the reading as text in kilograms and sets
                         * isStable once a frame marks it final.
                         */
                        void weightFromDevice(String weight, boolean isStable);

                        void searchUserInfo(boolean success, List<String> userList);

                        void searchSequence(boolean success, String sequence);

                        void searchPower(boolean success, String power);

                        void syncData(boolean success, List<WeightInfo> list);

                        void syncUser(int responseCode);

                        void syncTime(boolean success);

                        void resetFactory(boolean success);

                        void unsupportedCommand();

                        void modifyLedDisplayDelayTime(boolean success);

                    }
