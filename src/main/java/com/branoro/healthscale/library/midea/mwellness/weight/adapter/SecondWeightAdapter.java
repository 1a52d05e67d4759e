/*
 * Drives a Bluetooth LE body scale over one GATT service. Each public command builds a byte frame
 * with WeightCommand, writes it to the write characteristic and arms a one-second timeout. Replies
 * and weight readings arrive as notifications, which handleResponse parses by the opcode in byte
 * 4, so openNotify must run before any reply can be seen. The busy flag allows one command at a
 * time. A timeout resends the frame once, and a second timeout hands the command code to the
 * main-thread handler, which clears busy and reports the outcome. User-list and record-sync
 * replies chain by requesting the next record after each one, collecting into userPins or
 * syncRecords until an end marker, while weight frames become WeightInfo objects passed to
 * IWeightManager.
 */
package com.branoro.healthscale.library.midea.mwellness.weight.adapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleWriteResponse;
import com.branoro.healthscale.library.inuker.utils.ByteUtils;
import com.branoro.healthscale.library.midea.mwellness.weight.IWeightManager;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightCommand;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightManager;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightUtils;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;
import com.branoro.mwellness.bluetoothcommunicationsdk.weight.CouStru;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements Handler.Callback so timeoutHandler delivers its delayed timeout messages to
 * handleMessage below.
 */
public class SecondWeightAdapter implements Handler.Callback, WeightAdapter {

    /**
     * These codes serve as the what of timeout messages and as the cases of uiHandler, so they
     * must stay distinct from the codes below.
     */
    public static final int CMD_SEARCH_SEQUENCE = 6;
    public static final int CMD_SYNC_DATA = 7;
    public static final int CMD_SYNC_DATA_AGAIN = 8;
    public static final int CMD_SYNC_CURRENT_DATA = 9;
    public static final int CMD_SYNC_USER = 10;
    public static final int CMD_SYNC_TIME = 11;

    public static final int CMD_MODIFY_LED_DELAY = 0;
    public static final int CMD_SEARCH_VERSION = 1;
    public static final int CMD_SEARCH_USER_INFO = 2;
    public static final int CMD_SEARCH_USER_INFO_DONE = 3;
    public static final int CMD_RESET_FACTORY = 4;
    public static final int CMD_SEARCH_POWER = 5;

    //UUID 信息
    public static final UUID SERVICE_WEIGHT_UUID = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");


    public WeightManager bleManager;
    public IWeightManager weightManager;
    /**
     * timeoutHandler runs on its own HandlerThread and receives delayed timeout messages;
     * uiHandler runs on the main looper and turns a final timeout into a callback.
     */
    public Handler timeoutHandler;
    public Handler uiHandler;

    /**
     * Frame last written; handleMessage resends exactly these bytes on the first timeout, so every
     * command method sets it before sendCommand.
     */
    public byte[] command;
    /**
     * True while a command awaits its reply; it is cleared by a matching reply, an end marker or
     * uiHandler.
     */
    public boolean busy = false;

    /**
     * Pins gathered across the chained 0xF6 replies of one searchUserInfo call; reset on start and
     * after each delivery.
     */
    public List<String> userPins;

    public List<WeightInfo> syncRecords;
    /**
     * First two bytes of the deletion string from syncData, reused to build each follow-up request
     * of the record sync.
     */
    public byte syncIndexHigh;
    public byte syncIndexLow;

    @Override
    public void modifyLedDisplayDelayTime(byte delaySecond) {
        // A second command while one is outstanding is dropped without any callback.
        if (busy) return;
        busy = true;
        // Reset so the first timeout of this command triggers a resend rather than a report.
        awaitingReply = false;
        command = WeightCommand.modifyLedDisplayDelayTime(delaySecond);
        sendCommand(CMD_MODIFY_LED_DELAY);
    }

    @Override
    public void searchVersion() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        this.command = WeightCommand.searchVersion();
        sendCommand(CMD_SEARCH_VERSION);
    }

    @Override
    public void searchUserInfo() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        this.command = WeightCommand.searchUserInfo();
        // Fresh list so pins from an earlier query are not reported again.
        userPins = new ArrayList<>();
        sendCommand(CMD_SEARCH_USER_INFO);
    }

    @Override
    public void resetFactory() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        this.command = WeightCommand.resetFactory();
        sendCommand(CMD_RESET_FACTORY);
    }

    @Override
    public void searchPower() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        this.command = WeightCommand.searchPower();
        sendCommand(CMD_SEARCH_POWER);
    }

    @Override
    public void searchSequence() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        this.command = WeightCommand.searchSequence();
        sendCommand(CMD_SEARCH_SEQUENCE);
    }

    @Override
    public void syncData(String deleteBit) {
        if (busy) return;
        try {
            // Any exception while converting or building the frame, such as a string giving fewer
            // than two bytes, ends in unsupportedCommand without setting busy.
            byte[] bytes = ByteUtils.stringToBytes(deleteBit);
            syncIndexHigh = bytes[0];
            syncIndexLow = bytes[1];
            this.command = WeightCommand.syncData(syncIndexHigh, syncIndexLow);
        } catch (Exception e) {
            weightManager.unsupportedCommand();
            return;
        }
        // busy is set only after the frame is built, so a rejected call leaves the adapter free.
        busy = true;
        awaitingReply = false;
        syncRecords = new ArrayList<>();
        sendCommand(CMD_SYNC_DATA);
    }

    @Override
    public void syncUser(int uIndex, String pin) {
        if (busy) return;
        // Only user slots 0, 1 and 2 are accepted; uIndex 3, for example, ends in
        // unsupportedCommand.
        if (uIndex < 0 || uIndex > 2) {
            weightManager.unsupportedCommand();
            return;
        }
        try {
            byte[] bytes = ByteUtils.stringToBytes(pin);
            // Only the first two bytes of the converted pin are sent.
            this.command = WeightCommand.syncUser(uIndex, bytes[0], bytes[1]);
        } catch (Exception e) {
            weightManager.unsupportedCommand();
            return;
        }
        busy = true;
        awaitingReply = false;
        sendCommand(CMD_SYNC_USER);
    }

    @Override
    public void syncTime() {
        if (busy) return;
        busy = true;
        awaitingReply = false;
        command = WeightCommand.syncTime();
        sendCommand(CMD_SYNC_TIME);
    }

    /**
     * Milliseconds to wait for a reply before the timeout message fires.
     */
    private static final int TIMEOUT = 1000;

    @Override
    public boolean handleMessage(Message msg) {
        // Second timeout for the same command: the first one set awaitingReply and no reply
        // cleared it, so the code goes to uiHandler to report the outcome.
        if (awaitingReply) {
            uiHandler.sendEmptyMessage(msg.what);
            return true;
        }
        // First timeout: mark the retry and resend.
        awaitingReply = true;

        //for syncData
        if (msg.what == CMD_SYNC_DATA_AGAIN) {
            this.command = WeightCommand.syncCurrentDataAgain(syncIndexHigh, syncIndexLow);
            sendCommand(CMD_SYNC_CURRENT_DATA);
            return true;
        }

        // Any other code resends the unchanged frame with the same code; a lost CMD_SEARCH_POWER,
        // for example, is written once more and gets another 1000 ms.
        sendCommand(msg.what);
        return true;
    }

    private void sendCommand(int messageType) {
        // The write result is ignored; success is judged only by a notify reply arriving before
        // the timeout.
        bleManager.write(SERVICE_WEIGHT_UUID, WRITE_CHARACTERISTIC_UUID, command, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        // Each write arms one timeout whose what is the message type; cancelTimeout removes all
        // pending ones when a reply comes.
        timeoutHandler.sendEmptyMessageDelayed(messageType, TIMEOUT);
    }

    public SecondWeightAdapter(WeightManager bleManager, IWeightManager weightManager) {
        this.bleManager = bleManager;
        this.weightManager = weightManager;
        // A dedicated thread keeps timeout handling off the main looper.
        HandlerThread mHandlerThread = new HandlerThread("WeightTimeOutThread");
        mHandlerThread.start();
        this.timeoutHandler = new Handler(mHandlerThread.getLooper(), this);
        this.uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Reaching here means the command gave up after its retry, so busy is cleared
                // before the callback.
                busy = false;
                switch (msg.what) {
                    case CMD_MODIFY_LED_DELAY:
                        weightManager.modifyLedDisplayDelayTime(false);
                        break;
                    case CMD_SEARCH_VERSION:
                        weightManager.searchVersion(false, null, null);
                        break;
                    case CMD_SEARCH_USER_INFO:
                        weightManager.searchUserInfo(false, new ArrayList<String>());
                        break;
                    // A user-list follow-up that times out twice is treated as the end of the
                    // list, returning the pins collected so far as success.
                    case CMD_SEARCH_USER_INFO_DONE:
                        weightManager.searchUserInfo(true, userPins);
                        userPins = new ArrayList<>();
                        break;
                    case CMD_RESET_FACTORY:
                        weightManager.resetFactory(false);
                        break;
                    case CMD_SEARCH_POWER:
                        weightManager.searchPower(false, null);
                        break;
                    case CMD_SEARCH_SEQUENCE:
                        weightManager.searchSequence(false, null);
                        break;
                    case CMD_SYNC_DATA:
                        weightManager.syncData(false, null);
                        break;
                    // A sync follow-up retry that also timed out still delivers the records
                    // gathered so far, then starts an empty list.
                    case CMD_SYNC_CURRENT_DATA:
                        weightManager.syncData(true, syncRecords);
                        syncRecords = new ArrayList<>();
                        break;
                    case CMD_SYNC_USER:
                        // -1 reports that the user sync got no reply.
                        weightManager.syncUser(-1);
                        break;
                    case CMD_SYNC_TIME:
                        weightManager.syncTime(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Ten-second fallback, in milliseconds, for a stable live reading not followed by a 0xFC
     * frame.
     */
    private static final int CONTINUOUS_TIMEOUT = 10000;
    /**
     * Stable weight in kilograms, after unit conversion, saved when the fallback is armed.
     */
    public double lastWeight;
    //稳定体重未上报时的兜底超时
    public Handler weightTimeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Impedance 0 means this fallback report carries at most BMI, never body composition.
            reportWeight(2, lastWeight, 0);
            return true;
        }
    });

    /**
     * Rounds to one decimal; 60.04, for example, becomes "60.0".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    public SimpleDateFormat bodyDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * weightStatus 0 marks an error reading, 1 a weight without impedance and 2 a weight that may
     * carry impedance; only status 2 with impedance from 1 to 1999 gets full body composition.
     */
    private void reportWeight(int weightStatus, double weight, int impedence) {
        // Set first so that any later 0xFC stable frame is ignored until a moving reading resets
        // the flag.
        weightReceived = true;
        WeightInfo info = new WeightInfo();
        info.weight = decimalFormat.format(weight);
        // A zero weight, as sent for error frames, carries no timestamp.
        if (weight > 0) {
            info.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
        //有有效阻抗时计算体成分
        if (weightStatus == 2 && impedence > 0 && impedence < 2000) {
            fillBodyComposition(info, (float) weight, impedence);
        } else if (bleManager.getUserInfo() != null) {
            info.bmi = decimalFormat.format(WeightUtils.calculateBmi(weight, bleManager.getUserInfo().getHeight()));
        }

        weightManager.healthInfoFromDevice(info);
    }

    /**
     * Requires bleManager.getUserInfo() to be non-null, since height, age and sex are read from
     * it; CouStru computes every metric from the same five inputs, and each is formatted to one
     * decimal.
     */
    private void fillBodyComposition(WeightInfo info, float weight, int impedence) {
        int height = bleManager.getUserInfo().getHeight();
        int age = bleManager.getUserInfo().getAge();
        byte sex = bleManager.getUserInfo().getSex();

        info.bmi = decimalFormat.format(WeightUtils.calculateBmi(weight, height));
        info.fat = decimalFormat.format(CouStru.CountGetFat(impedence, weight, height, age, sex));
        info.muscle = decimalFormat.format(CouStru.CountGetMuscle(impedence, weight, height, age, sex));
        info.muscleMass = decimalFormat.format(CouStru.CountGetMuscleMass(impedence, weight, height, age, sex));
        info.bone = decimalFormat.format(CouStru.CountGetBoneMass(impedence, weight, height, age, sex));
        info.boneMass = decimalFormat.format(CouStru.CountGetSkeletalMuscle(impedence, weight, height, age, sex));
        info.moisture = decimalFormat.format(CouStru.CountGetMoisture(impedence, weight, height, age, sex));
        info.visceralFat = decimalFormat.format(CouStru.CountGetVisceralFat(impedence, weight, height, age, sex));
        info.protein = decimalFormat.format(CouStru.CountGetProtein(impedence, weight, height, age, sex));
        info.metabolic = decimalFormat.format(CouStru.CountGetBMR(impedence, weight, height, age, sex));
        info.runMetabolic = decimalFormat.format(CouStru.CountGetAMR(impedence, weight, height, age, sex, 0));
        info.bodyType = decimalFormat.format(CouStru.CountGetBodyType(impedence, weight, height, age, sex));
        info.bodyAge = decimalFormat.format(CouStru.CountGetBodyAge(impedence, weight, height, age, sex));
        info.subFat = decimalFormat.format(CouStru.CountGetSubFat(impedence, weight, height, age, sex));
        info.bodyScore = decimalFormat.format(CouStru.CountGetBodyScore(impedence, weight, height, age, sex));
        info.impedance = "" + impedence;
    }

    //标记是否已上报过体重，已上报则忽略后续稳定体重（-4），收到动态体重后重置
    public boolean weightReceived;

    /**
     * 解析二代秤的回复，提取数据。
     */
    private void handleResponse(byte[] data) {
        // Frames shorter than the opcode offset, or than the length their opcode needs, are
        // dropped without cancelling the timeout, so the pending command is still retried.
        if (data == null || data.length < 5 || data.length < requiredLength(data)) {
            return;
        }
        // Command replies cancel the pending timeout before handling, while 0xFA, 0xFC and 0xFD
        // leave it untouched.
        switch (data[4]) {
            case (byte) 0xF3:
                cancelTimeout();
                busy = false;
                // Byte 5 is a status byte; zero means the change succeeded.
                weightManager.modifyLedDisplayDelayTime(data[5] == 0);
                break;
            case (byte) 0xF5:
                cancelTimeout();
                busy = false;
                // Bytes 5 and 6 are reported as two-digit hex strings; 0x01 and 0x0A, for example,
                // give "01" and "0A".
                weightManager.searchVersion(true, String.format("%02X", data[5]), String.format("%02X", data[6]));
                break;
            case (byte) 0xF6:
                cancelTimeout();
                // busy stays set here because the user list may continue with more records.
                handleUserInfo(data);
                break;
            case (byte) 0xF7:
                cancelTimeout();
                busy = false;
                weightManager.resetFactory(true);
                break;
            case (byte) 0xF8:
                cancelTimeout();
                busy = false;
                weightManager.searchPower(true, String.format(Locale.getDefault(), "%02X", data[5]));
                break;
            case (byte) 0xF9:
                cancelTimeout();
                busy = false;
                // Bytes 5 through 10 form the six-byte sequence value.
                weightManager.searchSequence(true, ByteUtils.byteToString(Arrays.copyOfRange(data, 5, 11)));
                break;
            case (byte) 0xFA:
                handleReserved(data);
                break;
            case (byte) 0xFB:
                cancelTimeout();
                handleSyncData(data);
                break;
            case (byte) 0xFC://稳定体重，兼容非连接状态
                // A stable frame after this weighing was already reported is skipped, avoiding a
                // duplicate WeightInfo.
                if (weightReceived) return;
                handleStableWeight(data);
                break;
            case (byte) 0xFD://动态体重
                handleWeightData(data);
                break;
            case (byte) 0xFE:
                cancelTimeout();
                busy = false;
                weightManager.syncUser(data[5]);
                break;
            default:
                break;
        }
    }

    private void handleReserved(byte[] data) {
    }

    /**
     * 根据命令字计算解析该回复所需的最小长度。
     */
    private int requiredLength(byte[] data) {
        // Each case returns the bytes its handler reads; when the choice depends on a byte not yet
        // present, the length needed to reach that byte is returned so the caller drops the frame.
        switch (data[4]) {
            case (byte) 0xF3:
            case (byte) 0xF8:
            case (byte) 0xFE:
                return 6;
            case (byte) 0xF5:
                return 7;
            case (byte) 0xF6:
                if (data.length < 7) return 7;
                // Byte 6 of 0 or 0xFF ends the user list; otherwise the pin in bytes 7 and 8 is
                // needed.
                return (data[6] == 0 || data[6] == (byte) 0xFF) ? 7 : 9;
            case (byte) 0xFB:
                if (data.length < 6) return 6;
                // Byte 5 of 0 or 0xFF ends the sync; a record frame needs bytes up to 16 for its
                // timestamp.
                return (data[5] == 0 || data[5] == (byte) 0xFF) ? 6 : 17;
            case (byte) 0xFC:
                if (data.length < 7) return 7;
                if (data[5] == (byte) 0xFF || data[6] == (byte) 0xFF) return 7;
                // Impedance bytes 9 and 10 are read only when a user profile exists, matching
                // handleStableWeight.
                return this.bleManager.getUserInfo() == null ? 9 : 11;
            case (byte) 0xFD:
                if (data.length < 7) return 7;
                return (data[5] == (byte) 0xFF || data[6] == (byte) 0xFF) ? 7 : 9;
            default:
                return 5;
        }
    }

    private void handleWeightData(byte[] data) {
        // 0xFF in the unit or state byte marks an error, reported as a zero weight with status 0.
        if (data[5] == (byte) 0xFF || data[6] == (byte) 0xFF) {
            reportWeight(0, 0, 0);
            return;
        }
        // Bytes 7 and 8 hold tenths, so a raw value of 600 becomes 60.0 before any unit
        // conversion.
        double weight = WeightUtils.twoHexByteToInt(data[7], data[8]) / 10D;
        // Unit byte 1 is converted from jin and 2 from pounds; any other value is left
        // unconverted.
        if (data[5] == 1) {//斤
            weight = WeightUtils.jin2kilo(weight);
        } else if (data[5] == 2) {
            weight = WeightUtils.pound2kilo(weight);
        }

        // State byte 0x01 marks the reading as stable.
        weightManager.weightFromDevice(String.valueOf(weight), data[6] == 0x01);

        if (data[6] == 0x01) {
            //如果这里应该收到稳定体重却没收到的话，就用这个兜底，10秒超时后上报
            if (!weightTimeoutHandler.hasMessages(0)) {
                this.lastWeight = weight;
                weightTimeoutHandler.sendEmptyMessageDelayed(0, CONTINUOUS_TIMEOUT);
            }
        } else {
            //动态体重时清除兜底任务
            weightReceived = false;
            // Clearing weightReceived re-enables 0xFC handling for the next weighing.
            weightTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleStableWeight(byte[] data) {
        // The fallback is cancelled first so the same weighing is not reported twice.
        weightTimeoutHandler.removeCallbacksAndMessages(null);
        if (data[5] == (byte) 0xFF || data[6] == (byte) 0xFF) {
            reportWeight(0, 0, 0);
            return;
        }
        double weight = WeightUtils.twoHexByteToInt(data[7], data[8]) / 10D;
        if (data[5] == 1) {//斤
            weight = WeightUtils.jin2kilo(weight);
        } else if (data[5] == 2) {
            weight = WeightUtils.pound2kilo(weight);
        }
        //没有用户信息
        if (this.bleManager.getUserInfo() == null) {
            weightManager.weightFromDevice(String.valueOf(weight), true);
            reportWeight(1, weight, 0);
        } else {
            // Both impedance bytes at 0xFF mean no impedance was measured.
            if (data[9] == (byte) 0xFF && data[10] == (byte) 0xFF) {
                reportWeight(1, weight, 0);
            } else {
                reportWeight(2, weight, WeightUtils.twoHexByteToInt(data[9], data[10]));
            }
        }

    }

    private void handleUserInfo(byte[] data) {
        // Byte 6 is the record sequence; 0 or 0xFF ends the list, delivering every pin gathered
        // and freeing the adapter.
        if (data[6] == 0 || data[6] == (byte) 0xFF) {
            busy = false;
            weightManager.searchUserInfo(true, userPins);
            userPins = new ArrayList<>();
            return;
        }
        // A repeated sequence, such as a record re-sent after a retry, is not added twice; the
        // first record is always taken because the list is empty.
        if (userPins.size() == 0 || lastSequence != data[6]) {
            lastSequence = data[6];
            // The pin is bytes 7 and 8 in hex; 0x12 and 0xAB, for example, give "12AB".
            String pin = String.format(Locale.getDefault(), "%02X", data[7]) + String.format(Locale.getDefault(), "%02X", data[8]);
            userPins.add(pin);
        }
        command = WeightCommand.searchUserInfoNext();
        // Tagged CMD_SEARCH_USER_INFO_DONE so that a follow-up timing out twice reports the
        // gathered list rather than a failure.
        sendCommand(CMD_SEARCH_USER_INFO_DONE);
    }

    private void handleSyncData(byte[] data) {
        // Byte 5 is the record sequence; 0 or 0xFF ends the sync and hands over all collected
        // records.
        if (data[5] == 0 || data[5] == (byte) 0xFF) {
            busy = false;
            weightManager.syncData(true, syncRecords);
            syncRecords = new ArrayList<>();
            return;
        }

        // lastSequence is shared with handleUserInfo; both skip a frame whose sequence matches the
        // previous one.
        if (syncRecords.size() == 0 || lastSequence != data[5]) {
            lastSequence = data[5];
            syncRecords.add(buildWeightInfo(data));
        }

        this.command = WeightCommand.syncDataNext(syncIndexHigh, syncIndexLow);
        // Tagged CMD_SYNC_DATA_AGAIN so handleMessage answers its first timeout with
        // syncCurrentDataAgain.
        sendCommand(CMD_SYNC_DATA_AGAIN);
    }

    /**
     * Sequence byte of the last accepted user or sync record.
     */
    public byte lastSequence;

    /**
     * The pin comes from bytes 6 and 7 and the weight, in tenths, from bytes 8 and 9; body
     * composition is always computed, so a user profile must exist.
     */
    private WeightInfo buildWeightInfo(byte[] lastCommand) {
        WeightInfo info = new WeightInfo();
        info.pin = String.format(Locale.getDefault(), "%02X", lastCommand[6]) + String.format(Locale.getDefault(), "%02X", lastCommand[7]);

        int weight = WeightUtils.twoHexByteToInt(lastCommand[8], lastCommand[9]);
        int impedence = WeightUtils.twoHexByteToInt(lastCommand[9], lastCommand[10]);

        fillBodyComposition(info, (float) (weight / 10.0), impedence);

        // Bytes 12 to 16 are rendered as two-digit hex and joined with '-', ' ' and ':'; 0x03 0x15
        // 0x08 0x30 0x00, for example, give "03-15 08:30:00".
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder
                .append(String.format(Locale.getDefault(), "%02X", lastCommand[12]))
                .append("-")
                .append(String.format(Locale.getDefault(), "%02X", lastCommand[13]))
                .append(" ")
                .append(String.format(Locale.getDefault(), "%02X", lastCommand[14]))
                .append(":")
                .append(String.format(Locale.getDefault(), "%02X", lastCommand[15]))
                .append(":")
                .append(String.format(Locale.getDefault(), "%02X", lastCommand[16]));

        String currentYear = Calendar.getInstance().get(Calendar.YEAR) + "-";
        try {
            if (new Date().equals(bodyDateFormat.parse(currentYear + timeBuilder.toString())))
                info.time = currentYear + timeBuilder.toString();
            else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -1);
                info.time = calendar.get(Calendar.YEAR) + "-" + timeBuilder.toString();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // info.time ends as that timestamp text without a year.
        info.time = timeBuilder.toString();
        return info;
    }


    /**
     * False after a command is first sent and true once it has been resent; this decides whether a
     * timeout retries or gives up.
     */
    public boolean awaitingReply = false;

    @Override
    public void openNotify() {
        try {

            // Every notification value goes to handleResponse; the subscription result leads to
            // discoveryService or, on code -1, to discoveryServiceFail and a disconnect.
            bleManager.notification(SERVICE_WEIGHT_UUID, NOTIFY_CHARACTERISTIC_UUID, new BleNotifyResponse() {
                @Override
                public void onResponse(int code) {
                    if (code != -1) {
                        weightManager.discoveryService();
                    } else {
                        weightManager.discoveryServiceFail();
                        bleManager.disconnect();
                    }
                }

                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    handleResponse(value);
                }
            });
        } catch (Exception e) {
            // An exception while subscribing is only printed, so no failure callback is sent.
            e.printStackTrace();
        }
    }

    private void cancelTimeout() {
        // Clearing awaitingReply and every pending timeout lets the next send in a chain start
        // with a fresh retry.
        awaitingReply = false;
        timeoutHandler.removeCallbacksAndMessages(null);
    }
}
