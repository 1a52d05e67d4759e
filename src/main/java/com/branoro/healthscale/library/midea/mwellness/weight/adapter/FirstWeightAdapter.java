/*
 * Handles the scale that WeightManager names "MW-S1". openNotify subscribes to one fixed service
 * and characteristic, and dispatchFrame routes each notified frame to weight or body-composition
 * handling. Weight frames stream readings to weightFromDevice. On the first final reading, the
 * adapter either reports a weight-only WeightInfo or, if WeightManager holds a UserInfo, writes
 * height, age and sex to the scale and arms a one-second retry on its own HandlerThread. A body
 * frame cancels that retry, and reportWeight decodes it into a full WeightInfo. Every other
 * command answers unsupportedCommand.
 */
package com.branoro.healthscale.library.midea.mwellness.weight.adapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleWriteResponse;
import com.branoro.healthscale.library.midea.mwellness.weight.IWeightManager;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightManager;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightUtils;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.UserInfo;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;
import com.branoro.mwellness.bluetoothcommunicationsdk.weight.CouStru;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FirstWeightAdapter implements WeightAdapter, Handler.Callback {

                        /**
                         * The same service and characteristic are used for the notify subscription
                         * and for every write.
                         */
                        public static final UUID serviceUuid = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
                        public static final UUID characteristicUuid = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");

                        public WeightManager manager;
                        public IWeightManager callback;
                        /**
                         * Unit of the latest weight frame (0 kg, 1 jin, 2 pound), kept so
                         * reportWeight converts the body frame's weight the same way. Only unit
                         * bytes 1 and 2, or an empty reading (which sets 0), change it.
                         */
                        public byte weightUnit;
                        /**
                         * Runs handleMessage on this adapter's own HandlerThread. The only message
                         * posted is 0, one second after each user-info write.
                         */
                        public Handler timeoutHandler;
                        /**
                         * Set by reportWeight; while it is true, dispatchFrame drops body frames.
                         * openNotify and every non-final weight frame clear it, so each
                         * measurement yields one body result.
                         */
                        public boolean resultReceived = false;
                        /**
                         * Makes the first final reading trigger the report or profile write only
                         * once. Later final frames still reach weightFromDevice but do nothing
                         * more. Only openNotify clears it.
                         */
                        public boolean userInfoSent;

                        public FirstWeightAdapter(WeightManager manager, IWeightManager callback) {
                            this.manager = manager;
                            this.callback = callback;
                            // Each adapter starts a dedicated thread for the retry timer, so
                            // sendUserInfo retries run there rather than on the notification
                            // thread.
                            HandlerThread thread = new HandlerThread("TimeOutThread");
                            thread.start();
                            timeoutHandler = new Handler(thread.getLooper(), this);
                        }

                        @Override
                        public void openNotify() {
                            try {
                                // Clears both flags before subscribing, so a new subscription
                                // starts with no result reported and no profile sent.
                                resultReceived = false;
                                userInfoSent = false;
                                manager.notification(serviceUuid, characteristicUuid, 16, new BleNotifyResponse() {
                                    @Override
                                    public void onNotify(UUID service, UUID character, byte[] value) {
                                        // Every notified payload goes straight to dispatchFrame,
                                        // with no length check.
                                        dispatchFrame(value);
                                    }

                                    @Override
                                    public void onResponse(int code) {
                                        // A code of -1 counts as failure: the listener is told and
                                        // the link is dropped. Any other code reports
                                        // discoveryService.
                                        if (code == -1) {
                                            callback.discoveryServiceFail();
                                            manager.disconnect();
                                        } else {
                                            callback.discoveryService();
                                        }
                                    }
                                });
                            } catch (Exception exception) {
                                // Exceptions thrown while subscribing are printed and not rethrown
                                // to the caller.
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void searchVersion() {
                            // This model supports none of the manager's query or sync commands.
                            // Each one, here and below, only reports unsupportedCommand.
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void searchSequence() {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void searchUserInfo() {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void syncData(String userId) {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void syncUser(int userId, String userName) {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void syncTime() {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void searchPower() {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void resetFactory() {
                            callback.unsupportedCommand();
                        }

                        @Override
                        public void modifyLedDisplayDelayTime(byte time) {
                            callback.unsupportedCommand();
                        }

                        /**
                         * Only frames with byte 3 equal to 1 are handled, and byte 4 selects the
                         * kind; any other frame is ignored. A frame shorter than 5 bytes makes
                         * this indexing throw.
                         */
                        private void dispatchFrame(byte[] value) {
                            // -2: weight frame, -3: body composition frame
                            if (value[3] == 0x01 && value[4] == -2) {
                                handleWeightFrame(value);
                            } else if (value[3] == 0x01 && value[4] == -3) {
                                // A body frame arriving after a result is already reported is
                                // skipped until a non-final weight frame reopens the gate.
                                if (resultReceived) {
                                    return;
                                }
                                handleBodyFrame(value);
                            }
                        }

                        private void handleWeightFrame(byte[] value) {
                            // Bytes 6 and 7 both 0xFF (-1 as signed bytes) mean no weight. The
                            // unit resets to kilograms, a mode-0 result is reported, and
                            // weightFromDevice is not called.
                            if (value[6] == -1 && value[7] == -1) {
                                weightUnit = 0;
                                reportWeight(0, 0, null);
                            } else {
                                // Bytes 6 and 7 are a big-endian value in tenths of the scale's
                                // unit. For example, 0x02, 0xD5 give 725, so 72.5; with unit byte
                                // 1 (jin) that becomes 36.25 kg.
                                double weight = (double) (WeightUtils.twoHexByteToInt(value[6], value[7])) / 10.0;
                                if (value[5] == 1) {
                                    weightUnit = WeightUtils.UNIT_JIN;
                                    weight = WeightUtils.jin2kilo(weight);
                                } else if (value[5] == 2) {
                                    weightUnit = WeightUtils.UNIT_POUND;
                                    weight = WeightUtils.pound2kilo(weight);
                                }
                                // Byte 8 equal to 0xAA marks the reading final. The cast lets the
                                // comparison work with Java's signed byte (-86).
                                boolean done = value[8] == (byte) (0xAA);
                                // Acts on the first final reading only. Without a UserInfo, it
                                // reports weight and BMI at once and calls weightFromDevice here
                                // as well as below. With a UserInfo, it writes the profile and
                                // waits for a body frame.
                                if (done && !userInfoSent) {
                                    userInfoSent = true;
                                    if (manager.getUserInfo() == null) {
                                        callback.weightFromDevice(String.valueOf(weight), true);
                                        reportWeight(1, weight, null);
                                    } else {
                                        sendUserInfo();
                                    }
                                }
                                // A reading that is not yet final starts a new measurement, so the
                                // result gate reopens for the next body frame.
                                if (!done) {
                                    resultReceived = false;
                                }
                                // Every non-empty weight frame reaches the listener, converted to
                                // kilograms for unit bytes 1 and 2, with done as the stability
                                // flag.
                                callback.weightFromDevice(String.valueOf(weight), done);
                            }
                        }

                        private void handleBodyFrame(byte[] value) {
                            // The body frame has arrived, so every pending retry of sendUserInfo
                            // is removed before decoding.
                            timeoutHandler.removeCallbacksAndMessages(null);
                            reportWeight(2, 0, value);
                        }

                        /**
                         * mode 0: no weight, 1: weight only, 2: full body composition from value
                         */
                        private void reportWeight(int mode, double weight, byte[] value) {
                            // Set before decoding, so dispatchFrame ignores further body frames
                            // until a non-final weight frame.
                            resultReceived = true;
                            // Formats to one decimal place with at least one integer digit, using
                            // DecimalFormat's default half-even rounding, so 36.25 becomes "36.2".
                            DecimalFormat dcmOne = new DecimalFormat("##0.0");
                            WeightInfo info = new WeightInfo();
                            info.weight = String.valueOf(dcmOne.format(weight));
                            UserInfo userInfo = manager.getUserInfo();
                            // Without a UserInfo, height, age and sex are 0, so BMI comes out as 0
                            // through calculateBmi's zero-height guard.
                            int height = userInfo != null ? userInfo.getHeight() : 0;
                            int age = userInfo != null ? userInfo.getAge() : 0;
                            byte sex = userInfo != null ? userInfo.getSex() : 0;
                            // Any sex value other than 1 is treated as 0 for the formulas below.
                            if (sex != 1) {
                                sex = 0;
                            }
                            // Mode 0 skips both branches and reports weight "0.0" with only the
                            // timestamp added.
                            if (mode == 2) {
                                // The body frame carries its own weight in bytes 5 and 6, also in
                                // tenths. It is converted with the unit remembered from the last
                                // weight frame, and the weight argument is unused in this mode.
                                weight = (double) (WeightUtils.twoHexByteToInt(value[5], value[6])) / 10.0;
                                if (weightUnit == WeightUtils.UNIT_JIN) {
                                    weight = WeightUtils.jin2kilo(weight);
                                } else if (weightUnit == WeightUtils.UNIT_POUND) {
                                    weight = WeightUtils.pound2kilo(weight);
                                }
                                info.weight = dcmOne.format(weight);
                                info.bmi = dcmOne.format(WeightUtils.calculateBmi(weight, height));
                                info.bmiValid = true;
                                // Fat, moisture, bone and muscle follow one pattern: a 16-bit
                                // value in tenths, shown as value / 10 when it is 0 to 1000 and as
                                // "0.0" otherwise, with a narrower range setting the valid flag.
                                // For example, fat 235 gives "23.5" and is valid because 40 ≤ 235
                                // ≤ 600.
                                double fatValue = WeightUtils.twoHexByteToInt(value[7], value[8]);
                                if (fatValue >= 0 && fatValue <= 1000) {
                                    info.fat = dcmOne.format((double) (fatValue) / 10.0);
                                } else {
                                    info.fat = dcmOne.format(0);
                                }
                                info.fatValid = (fatValue >= 40 && fatValue <= 600);
                                double moistureValue = WeightUtils.twoHexByteToInt(value[9], value[10]);
                                if (moistureValue >= 0 && moistureValue <= 1000) {
                                    info.moisture = dcmOne.format((double) (moistureValue) / 10.0);
                                } else {
                                    info.moisture = dcmOne.format(0);
                                }
                                info.moistureValid = (moistureValue >= 275 && moistureValue <= 660);
                                double boneValue = WeightUtils.twoHexByteToInt(value[11], value[12]);
                                if (boneValue >= 0 && boneValue <= 1000) {
                                    info.bone = dcmOne.format((double) (boneValue) / 10.0);
                                } else {
                                    info.bone = dcmOne.format(0);
                                }
                                info.boneValid = (boneValue >= 20 && boneValue <= 200);
                                double muscleValue = WeightUtils.twoHexByteToInt(value[13], value[14]);
                                if (muscleValue >= 0 && muscleValue <= 1000) {
                                    info.muscle = dcmOne.format((double) (muscleValue) / 10.0);
                                } else {
                                    info.muscle = dcmOne.format(0);
                                }
                                info.muscleValid = (muscleValue >= 200 && muscleValue <= 560);
                                // The metabolic value is shown whole, not divided by ten, and
                                // allowed up to 6660, so 1500 gives "1500.0". Its valid flag is
                                // set true whatever the value.
                                double metabolicValue = WeightUtils.twoHexByteToInt(value[15], value[16]);
                                if (metabolicValue >= 0 && metabolicValue <= 6660) {
                                    info.metabolic = dcmOne.format(metabolicValue);
                                } else {
                                    info.metabolic = dcmOne.format(0);
                                }
                                info.metabolicValid = true;

                                // res re-reads the fat bytes, so the derived metrics are computed
                                // only when the raw fat is 1 to 999. A zero fat leaves them unset.
                                double res = WeightUtils.twoHexByteToInt(value[7], value[8]);
                                if (0 < res && res < 1000) {
                                    // The derived formulas read the formatted strings back as
                                    // floats, so their inputs already carry the one-decimal
                                    // rounding.
                                    float countFat = Float.parseFloat(info.fat);
                                    float countMusle = Float.parseFloat(info.muscle);
                                    float countMoisture = Float.parseFloat(info.moisture);
                                    float countBMR = Float.parseFloat(info.metabolic);

                                    // 算出数据
                                    float countGetBodyAge = CouStru.CountGetBodyAgeForMS1(countFat, (float) weight, (float) height, age, sex);
                                    float countGetBodyScore = CouStru.CountGetBodyScoreForMS1(countFat, (float) weight, (float) height, age, sex);
                                    float countGetSubFat = CouStru.CountGetSubFatForMS1(countFat, (float) weight, (float) height, age, sex);
                                    float countGetSkeletalMuscle = CouStru.CountGetSkeletalMuscleForMS1(countMoisture, (float) weight, (float) height, age, sex);
                                    float countGetVisceralFat = CouStru.CountGetVisceralFatForMS1(countFat, (float) weight, (float) height, age, sex);
                                    float countGetProtein = CouStru.CountGetProteinForMS1(countMusle, countMoisture, (float) weight, (float) height, age, sex);
                                    float countGetRunBMR = CouStru.CountGetAMRForMS1(countBMR, (float) weight, (float) height, age, sex, 0);
                                    float countGetBodyType = CouStru.CountGetBodyTypeForMS1(countFat, countMoisture, (float) weight, (float) height, age, sex);
                                    info.bodyType = String.valueOf(dcmOne.format(countGetBodyType));
                                    info.bodyAge = String.valueOf(dcmOne.format(countGetBodyAge));
                                    info.subFat = String.valueOf(dcmOne.format(countGetSubFat));
                                    info.bodyScore = String.valueOf(dcmOne.format(countGetBodyScore));
                                    info.boneMass = String.valueOf(dcmOne.format(countGetSkeletalMuscle));
                                    info.visceralFat = String.valueOf(dcmOne.format(countGetVisceralFat));
                                    info.protein = String.valueOf(dcmOne.format(countGetProtein));
                                    info.runMetabolic = String.valueOf(dcmOne.format(countGetRunBMR));
                                }
                            } else if (mode == 1) {
                                // Weight-only result: weight and BMI come from the given
                                // kilograms, and the body fields are not set here.
                                info.weight = dcmOne.format(weight);
                                info.bmi = dcmOne.format(WeightUtils.calculateBmi(weight, height));
                                info.bmiValid = true;
                            }
                            // The timestamp is the phone's local time when the result is built,
                            // not a time sent by the scale.
                            info.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            manager.clearRequest(0);
                            manager.refreshCache();
                            // The listener receives the result only after the manager calls above
                            // have run.
                            callback.healthInfoFromDevice(info);
                        }

                        private void sendUserInfo() {
                            // Does nothing when disconnected, so no new timer is posted and the
                            // retry cycle ends.
                            if (manager.isConnected()) {
                                byte sexValue = manager.getUserInfo().getSex();
                                // Sex is sent as 1 or 0 only, matching what reportWeight uses.
                                if (sexValue != 0x01) {
                                    sexValue = 0x00;
                                }
                                // The frame's third byte, 10, equals its length. Height and age
                                // are cast to single bytes, so values over 127 are sent as
                                // negative bytes; for example, height 180 becomes -76, whose bits
                                // are 0xB4.
                                manager.write(serviceUuid, characteristicUuid, 12,
                                        new byte[]{-86, 85, 10, 1, 1, (byte) manager.getUserInfo().getHeight(), (byte) manager.getUserInfo().getAge(),
                                                sexValue, 0, 0}, new BleWriteResponse() {
                                            @Override
                                            public void onResponse(int code) {
                                            }
                                        });
                                // Arms the retry: unless handleBodyFrame clears it within 1000 ms,
                                // handleMessage resends, repeating every second while the scale
                                // stays connected.
                                timeoutHandler.sendEmptyMessageDelayed(0, 1000L);
                            }
                        }

                        private void requestData() {
                            byte[] value = {-86, 85, 7, 1, 2, 0, 0};
                            manager.write(serviceUuid, characteristicUuid, 12, value, null);
                        }

                        /**
                         * Runs on the timeout thread for the delayed message 0, and returning true
                         * marks it handled. Each resend posts a new delay.
                         */
                        @Override
                        public boolean handleMessage(Message message) {
                            // No body data arrived in time, send the user info again.
                            sendUserInfo();
                            return true;
                        }
                    }
