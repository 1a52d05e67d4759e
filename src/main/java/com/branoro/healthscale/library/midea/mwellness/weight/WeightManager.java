/*
 * Handles a scale connection through BlueToothManager, which it configures with the text "MW-S".
 * Once services are discovered, it picks a model-specific WeightAdapter by the exact device name.
 * Every public command is forwarded to that adapter. The adapter field starts null and stays null
 * for unknown names, so commands may only be issued after onDiscoverServices has chosen an
 * adapter. The UserInfo set through setUserInfo is read by the adapter when it builds results, and
 * the listener receives all results and failures.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.BlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.FirstWeightAdapter;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.SecondWeightAdapter;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.WeightAdapter;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.UserInfo;

public class WeightManager extends BlueToothManager {

                        /**
                         * The same listener is handed to the adapter in createAdapter, so the
                         * manager and the adapter report to one set of callbacks.
                         */
                        public IWeightManager listener;
                        public WeightAdapter adapter;
                        /**
                         * Null until setUserInfo is called. While it is null, FirstWeightAdapter
                         * reports weight and BMI only, instead of sending height, age and sex to
                         * the scale.
                         */
                        public UserInfo userInfo;

                        public WeightManager(@NonNull Context context, @NonNull IWeightManager listener, boolean enableLog) {
                            super(context, listener, "MW-S");
                            this.listener = listener;
                            setDebug(enableLog);
                        }

                        public UserInfo getUserInfo() {
                            return userInfo;
                        }

                        @Override
                        public void onDiscoverServices(BleGattProfile profile) {
                            // Superclass discovery runs first. The adapter is chosen afterwards
                            // from the profile's device name.
                            super.onDiscoverServices(profile);
                            adapter = createAdapter(profile.getDeviceName());
                            // An unrecognised name leaves adapter null: the listener is told
                            // discovery failed and the link is dropped.
                            if (adapter == null) {
                                listener.discoveryServiceFail();
                                disconnect();
                            } else {
                                // openNotify subscribes to the adapter's characteristic and
                                // reports the outcome through the listener's discoveryService or
                                // discoveryServiceFail.
                                adapter.openNotify();
                            }
                        }

                        private WeightAdapter createAdapter(String name) {
                            // Matching is exact and case-sensitive: "MW-S1" and "MW-S2" select the
                            // two adapters. Any other name, including null, returns null.
                            if ("MW-S1".equals(name)) {
                                return new FirstWeightAdapter(this, listener);
                            } else if ("MW-S2".equals(name)) {
                                return new SecondWeightAdapter(this, listener);
                            }
                            return null;
                        }

                        public void searchVersion() {
                            adapter.searchVersion();
                        }

                        public void searchSequence() {
                            adapter.searchSequence();
                        }

                        public void searchUserInfo() {
                            adapter.searchUserInfo();
                        }

                        public void syncData(String userId) {
                            adapter.syncData(userId);
                        }

                        public void syncUser(int userId, String userName) {
                            adapter.syncUser(userId, userName);
                        }

                        public void syncTime() {
                            adapter.syncTime();
                        }

                        public void setUserInfo(byte sex, int height, int age) {
                            // Replaces any earlier profile. The adapter reads it when it reports a
                            // result, so a change applies to the next measurement.
                            this.userInfo = new UserInfo(sex, height, age);
                        }

                        public void searchPower() {
                            adapter.searchPower();
                        }

                        public void resetFactory() {
                            adapter.resetFactory();
                        }

                        public void modifyLedDisplayDelayTime(byte time) {
                            adapter.modifyLedDisplayDelayTime(time);
                        }

                    }
