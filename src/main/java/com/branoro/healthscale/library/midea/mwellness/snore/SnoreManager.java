/*
 * Drives a BLE request/response exchange with a snore device and turns its reply frames into
 * result beans for an ISnoreManager callback. Each public query builds a frame with SnoreCommand,
 * marks a command as pending and writes it on the service chosen during discovery, arming a
 * one-second timer on a background HandlerThread. Notified chunks are collected until the length
 * byte matches, then checked by CRC and minimum size and routed to a per-command parser; paged
 * queries send the next page from inside their parser. Only one command runs at a time, because
 * the query, page and result fields are shared by all of them and are reset at the start of each
 * query.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.branoro.healthscale.library.inuker.connect.response.BleNotifyResponse;
import com.branoro.healthscale.library.inuker.connect.response.BleWriteResponse;
import com.branoro.healthscale.library.inuker.model.BleGattProfile;
import com.branoro.healthscale.library.inuker.model.BleGattService;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.BlueToothManager;
import com.branoro.healthscale.library.midea.mwellness.frame.common.HexUtils;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailyHourSnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.DailySnoreRecord;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.HourSnore;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.InterposeSnoreRecord;
import com.branoro.healthscale.library.midea.mwellness.snore.bean.Snore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 鼾声管理器，负责鼾声仪的蓝牙协议请求与应答解析。
 **/

public class SnoreManager extends BlueToothManager implements Handler.Callback,ISnoreAction {

    /**
     * These codes serve as currentCommand and as the Message.what of timeout and failure messages,
     * so handleMessage and uiHandler know which callback to fail.
     */
    public static final int CMD_NONE = 0;//无命令
    public static final int CMD_SYNC_TIME = 1;//同步时间。
    public static final int CMD_SETTING = 2;//设置系统。
    public static final int CMD_CLOCK_CONTROL = 3;//开始/关闭。
    public static final int CMD_SEARCH_DAILY_SNORE = 4;//查询一天鼾声。
    public static final int CMD_SEARCH_DAILY_SNORE_RECORD = 5;//.查询一天鼾声记录。
    public static final int CMD_SEARCH_DAILY_HOUR_SNORE = 6;//.查询一天每小时鼾声时间
    public static final int CMD_SEARCH_INTERPOSE_CHUNK = 7;//.查询一天间顿呼吸暂停组数。
    public static final int CMD_SEARCH_INTERPOSE_CHUNK_ALT = 8;//.查询一天间顿呼吸暂停时间点。
    public static final int CMD_SYNC_TIME_ALT = 1;//同步时间。

    /**
     * Two alternative UUID sets for service, notify and write; serviceIndex, set in
     * onDiscoverServices, selects which set every write and the notification subscription use.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");//服务UUID。
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");//数据通知特征UUID。
    public static final UUID WRITE_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");//发送通知特征UUID。
    public static final UUID ALT_SERVICE_UUID = UUID.fromString("00001234-0000-1000-8000-00805f9b34fb");//服务UUID。
    public static final UUID ALT_NOTIFY_UUID = UUID.fromString("00001236-0000-1000-8000-00805f9b34fb");//数据通知特征UUID。
    public static final UUID ALT_WRITE_UUID = UUID.fromString("00001235-0000-1000-8000-00805f9b34fb");//发送通知特征UUID。

    //运行
    public ISnoreManager callback2;
    /**
     * While true, every public query method returns without sending and without any callback; it
     * is cleared only by a final success report or by uiHandler's failure report.
     */
    public boolean waitingResponse = false;
    /**
     * Reset for each command and each page; concatChunks joins these in arrival order before the
     * frame length is checked.
     */
    public List<byte[]> receivedChunks;//缓存收到的数据块。
    public byte[] sendBuffer;//待发送的命令buff。
    public int currentCommand;//当前发送的命令。
    public int serviceIndex = 0;//0: SERVICE_UUID  1:ALT_SERVICE_UUID
    /**
     * Set once a timed-out command has been resent, or once an incomplete frame is waiting for
     * more chunks; the next timeout while it is set reports failure instead of sending again.
     */
    public boolean retrying = false;//是否重试过一次。
    /**
     * Runs handleMessage of this class on the SnoreTimeOutThread looper created in the
     * constructor.
     */
    public Handler timeoutHandler;
    //在主线程上报当前命令失败并结束等待。
    public Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            waitingResponse = false;
            // Both interpose codes fail through the same searchInterposeTimeRecord callback, since
            // the second is only the paged continuation of the first.
            switch (message.what){
                case CMD_SYNC_TIME:
                    callback2.syncTime(false);
                    break;
                case CMD_SETTING:
                    callback2.setting(false);
                    break;
                case CMD_CLOCK_CONTROL:
                    callback2.clockControl(false);
                    break;
                case CMD_SEARCH_DAILY_SNORE:
                    callback2.searchDailySnore(false, null);
                    break;
                case CMD_SEARCH_DAILY_SNORE_RECORD:
                    callback2.searchDailySnoreRecord(false, null);
                    break;
                case CMD_SEARCH_DAILY_HOUR_SNORE:
                    callback2.searchDailyHourSnore(false, null);
                    break;
                case CMD_SEARCH_INTERPOSE_CHUNK:
                case CMD_SEARCH_INTERPOSE_CHUNK_ALT:
                    callback2.searchInterposeTimeRecord(false, null);
                    break;
            }
            return true;
        }
    });

    //各参数
    public DailySnoreRecord dailySnoreRecord;
    public DailyHourSnore dailyHourSnore;
    public InterposeSnoreRecord interposeSnoreRecord;

    public Date queryDate;
    public int currentPage;
    public int totalPages;

    public SnoreManager(@NonNull Context context, @NonNull ISnoreManager callback) {
        super(context, callback,"Anti_Snore");
        this.callback2 = callback;
        HandlerThread handlerThread = new HandlerThread("SnoreTimeOutThread");
        handlerThread.start();
        timeoutHandler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Called just before a final success report, so no pending timeout or resend can fire after
     * the result has been delivered.
     */
    private void cancelTimeout(){
        retrying = false;
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must run before sendCommand, because onDataReceived drops any chunk that arrives while
     * waitingResponse is false.
     */
    private void beginCommand(int command){
        waitingResponse = true;
        retrying = false;
        receivedChunks = new ArrayList<>();
        currentCommand = command;
    }

    /**
     * Receives every notified chunk. Any chunk cancels the pending timer; only the first chunk of
     * a response is checked for the 0xAA 0x55 header, and a missing header fails the command at
     * once with no resend.
     */
    private void onDataReceived(byte[] value){
        if(!waitingResponse){
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        receivedChunks.add(value);
        if(receivedChunks.size() == 1 && (value.length < 2 || value[0] != (byte)0xAA || value[1] != (byte)0x55)){
            uiHandler.sendEmptyMessage(currentCommand);
        }else{
            processReceivedBuffer();
        }
    }

    /**
     * A frame holds five bytes besides its payload, with the payload size in byte 2. For example,
     * a 20-byte first chunk with byte 2 equal to 28 gives 20-5=15, so the code waits; a following
     * 13-byte chunk makes 33 bytes, 33-5=28, and the frame is dispatched. While incomplete,
     * retrying is set so that if no chunk arrives within one second the timer reports failure
     * rather than resending.
     */
    private void processReceivedBuffer(){
        byte[] buff = concatChunks();
        if(buff.length < 5 || buff.length-5 != buff[2]){
            retrying = true;
            timeoutHandler.sendEmptyMessageDelayed(currentCommand,1000);
        }else{
            dispatchResponse(buff);
        }
    }

    /**
     * Writes the current sendBuffer without checking the write result; the only failure detection
     * is the one-second timer, whose what value carries the command code into handleMessage.
     */
    private void sendCommand(int what){
        write(serviceIndex==0?SERVICE_UUID:ALT_SERVICE_UUID, serviceIndex==0?WRITE_UUID:ALT_WRITE_UUID, sendBuffer, new BleWriteResponse() {
            @Override
            public void onResponse(int i) {
            }
        });
        timeoutHandler.sendEmptyMessageDelayed(what,1000);
    }

    /**
     * The last byte must equal SnoreCommand.CRC of all bytes before it. If CRC throws, crcMismatch
     * stays false and the frame is accepted. Commands answered in a single frame clear their state
     * here and report success only when byte 3 equals the code checked for that command; paged
     * commands leave finishing to their handlers.
     */
    private void dispatchResponse(byte[] buff){
        boolean crcMismatch = false;
        try {
            crcMismatch = SnoreCommand.CRC(buff,buff.length-1) != buff[buff.length-1];
        }catch (Exception ex){
        }
        if(crcMismatch || buff.length < minimumLength(currentCommand)){
            uiHandler.sendEmptyMessage(currentCommand);
            return;
        }
        switch (currentCommand){
            case CMD_SYNC_TIME:
                cancelTimeout();
                waitingResponse = false;
                callback2.syncTime(buff[3] == (byte)0x04);
                break;
            case CMD_SETTING:
                cancelTimeout();
                waitingResponse = false;
                callback2.setting(buff[3] == (byte)0x02);
                break;
            case CMD_CLOCK_CONTROL:
                cancelTimeout();
                waitingResponse = false;
                callback2.clockControl(buff[3] == (byte)0x06);
                break;
            case CMD_SEARCH_DAILY_SNORE:
                cancelTimeout();
                waitingResponse = false;
                this.handleDailySnore(buff);
                break;
            case CMD_SEARCH_DAILY_SNORE_RECORD:
                this.handleDailySnoreRecord(buff);
                break;
            case CMD_SEARCH_DAILY_HOUR_SNORE:
                this.handleDailyHourSnore(buff);
                break;
            case CMD_SEARCH_INTERPOSE_CHUNK:
                this.handleInterposeRecord(buff);
                break;
            case CMD_SEARCH_INTERPOSE_CHUNK_ALT:
                this.handleInterposeTimePage(buff);
                break;
        }
    }

    /**
     * Guarantees that every index a handler reads exists: 33 covers bytes up to 32 in
     * handleDailySnore, 11 covers bytes up to 10 in handleInterposeRecord, 8 covers the page
     * number at bytes 6 and 7, and 5 is a frame with an empty payload.
     */
    private int minimumLength(int command){
        switch (command){
            case CMD_SEARCH_DAILY_SNORE:
                return 33;
            case CMD_SEARCH_INTERPOSE_CHUNK:
                return 11;
            case CMD_SEARCH_DAILY_SNORE_RECORD:
            case CMD_SEARCH_DAILY_HOUR_SNORE:
            case CMD_SEARCH_INTERPOSE_CHUNK_ALT:
                return 8;
            default:
                return 5;
        }
    }

    private byte[] concatChunks(){
        int length = 0;
        for(byte[] value: receivedChunks){
            length += value.length;
        }
        byte[] buff = new byte[length];
        int start = 0;
        for(byte[] value: receivedChunks){
            System.arraycopy(value, 0, buff, start, value.length);
            start += value.length;
        }
        return buff;
    }

    /**
     * The date sits in bytes 8 to 10 and each byte is printed as a two-digit decimal after "20".
     * Multi-byte fields are stored lowest byte first, so bytes 13, 14 and 15 are passed to
     * toSeconds as second, minute and hour.
     */
    private void handleDailySnore(byte[] buff){
        DailySnore dailySnore = new DailySnore();
        dailySnore.day = "20"
                +String.format(Locale.getDefault(), "%02d",buff[8])+"-"                              //年
                +String.format(Locale.getDefault(), "%02d",buff[9])+"-"                              //月
                +String.format(Locale.getDefault(), "%02d",buff[10]);                             //日
        // A field whose bytes are all 0xFF has no data and becomes 0, or null for longestTime.
        dailySnore.max = hasValidData(buff[11])?HexUtils.hexToInt(buff[11]):0;                     //最高dB
        dailySnore.average = hasValidData(buff[12])?HexUtils.hexToInt(buff[12]):0;        //平均dB
        dailySnore.duration = hasValidData(buff[15],buff[14],buff[13])?toSeconds(buff[15],buff[14],buff[13]):0;         //总时长
        dailySnore.highDuration = hasValidData(buff[18],buff[17],buff[16])?toSeconds(buff[18],buff[17],buff[16]):0;     //重度时长
        dailySnore.middleDuration = hasValidData(buff[21],buff[20],buff[19])?toSeconds(buff[21],buff[20],buff[19]):0;   //中度时长
        dailySnore.lowDuration = hasValidData(buff[24],buff[23],buff[22])?toSeconds(buff[24],buff[23],buff[22]):0;      //轻度时长
        dailySnore.count = hasValidData(buff[26],buff[25])?HexUtils.hexToInt(buff[26],buff[25]):0;     //打鼾次数
        dailySnore.longestDuration = hasValidData(buff[29],buff[28],buff[27])?
                toSeconds(buff[29],buff[28],buff[27]):0;     //最长一次打鼾的时长
        dailySnore.longestTime = hasValidData(buff[32],buff[31],buff[30])?
                        String.format(Locale.getDefault(), "%02d",buff[32]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[31]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[30]):null;     //持续时间最长的打鼾时间点
        this.callback2.searchDailySnore(true,dailySnore);
    }

    /**
     * Bytes 6 and 7 hold the page number, byte 7 being the high one; a reply for another page is
     * not parsed, but the page counter still advances. Rows are four bytes from index 11 (decibel,
     * second, minute, hour), so a 51-byte frame gives (51-11)/4 = 10 rows.
     */
    private void handleDailySnoreRecord(byte[] buff){
        int page= HexUtils.hexToInt(buff[7],buff[6]);
        if(page == currentPage){
            int tmpField;
            int line = (int) ((buff.length - 5 - 6) / 4);     //计算行数。
            for(int i = 0;i < line;++i){
                Snore snore = new Snore();
                tmpField = i * 4 + 11;
                snore.decibel = HexUtils.hexToInt(buff[tmpField]);
                snore.time = String.format(Locale.getDefault(), "%02d",buff[tmpField+3]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[tmpField+2]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[tmpField+1]);
                dailySnoreRecord.recordList.add(snore);
            }
        }
        if(currentPage == totalPages){
            cancelTimeout();
            waitingResponse = false;
            this.callback2.searchDailySnoreRecord(true,dailySnoreRecord);
        }else{
            retrying = false;
            receivedChunks = new ArrayList<>();
            currentCommand = CMD_SEARCH_DAILY_SNORE_RECORD;
            currentPage++;
            sendBuffer = SnoreCommand.buildDailySnoreRecordCommand(queryDate,totalPages,currentPage);
            sendCommand(CMD_SEARCH_DAILY_SNORE_RECORD);
        }
    }

    /**
     * The hourly data always spans two pages. Each 10-byte record starting at index 11 holds five
     * two-byte fields, lowest byte first: count, then total, high, middle and low durations. A
     * record is taken only if it ends before the last byte, so a 52-byte frame yields records at
     * 11, 21, 31 and 41.
     */
    private void handleDailyHourSnore(byte[] buff){
        if(HexUtils.hexToInt(buff[7],buff[6]) == currentPage){
            HourSnore hourSnore;
            List<HourSnore> tmpHourSnoreList = new ArrayList<>();
            int tmpField = 11;
            int endBit = buff.length-1;
            while(tmpField + 10 <= endBit){
                hourSnore = new HourSnore();
                hourSnore.count = hasValidData(buff[tmpField+1],buff[tmpField])?
                        HexUtils.hexToInt(buff[tmpField+1],buff[tmpField]):0;
                hourSnore.duration =  hasValidData(buff[tmpField+3],buff[tmpField+2])?
                        toMinutes(buff[tmpField+3],buff[tmpField+2]):0;
                hourSnore.highDuration =  hasValidData(buff[tmpField+5],buff[tmpField+4])?
                        toMinutes(buff[tmpField+5],buff[tmpField+4]):0;
                hourSnore.middleDuration =  hasValidData(buff[tmpField+7],buff[tmpField+6])?
                        toMinutes(buff[tmpField+7],buff[tmpField+6]):0;
                hourSnore.lowDuration =  hasValidData(buff[tmpField+9],buff[tmpField+8])?
                        toMinutes(buff[tmpField+9],buff[tmpField+8]):0;
                tmpField += 10;
                tmpHourSnoreList.add(hourSnore);
            }
            this.dailyHourSnore.list.addAll(tmpHourSnoreList);
        }
        if(currentPage == 2){
            cancelTimeout();
            waitingResponse = false;
            this.callback2.searchDailyHourSnore(true,dailyHourSnore);
        }else{
            retrying = false;
            receivedChunks = new ArrayList<>();
            currentCommand = CMD_SEARCH_DAILY_HOUR_SNORE;
            currentPage++;
            sendBuffer = SnoreCommand.buildDailyHourSnoreCommand(queryDate,currentPage);
            sendCommand(CMD_SEARCH_DAILY_HOUR_SNORE);
        }
    }

    /**
     * The first interpose reply gives the date in bytes 8 to 10 and the group count in bytes 4 and
     * 5. A count of zero ends the query with an empty time list; otherwise one page per group is
     * requested, and switching currentCommand routes the next replies to handleInterposeTimePage.
     */
    private void handleInterposeRecord(byte[] buff){
        interposeSnoreRecord = new InterposeSnoreRecord();
        interposeSnoreRecord.day = "20"
                +String.format(Locale.getDefault(), "%02d",buff[8])+"-"                                 //年
                +String.format(Locale.getDefault(), "%02d",buff[9])+"-"                                 //月
                +String.format(Locale.getDefault(), "%02d",buff[10]);                             //日
        interposeSnoreRecord.count = hasValidData(buff[5],buff[4])?
                HexUtils.hexToInt(buff[5],buff[4]):0;     //间断呼吸组数
        interposeSnoreRecord.timeList = new ArrayList<>();
        if(interposeSnoreRecord.count == 0){
            cancelTimeout();
            waitingResponse = false;
            this.callback2.searchInterposeTimeRecord(true,interposeSnoreRecord);
        }else{
            retrying = false;
            receivedChunks = new ArrayList<>();
            totalPages = interposeSnoreRecord.count;
            currentPage = 1;
            currentCommand = CMD_SEARCH_INTERPOSE_CHUNK_ALT;
            sendBuffer = SnoreCommand.buildInterposeSnoreRecordCommand(queryDate,totalPages,currentPage);
            sendCommand(CMD_SEARCH_INTERPOSE_CHUNK_ALT);
        }
    }


    /**
     * Each time is three bytes from index 11 (second, minute, hour), printed as
     * hour:minute:second. An entry is taken only if it ends before the last byte, so an 18-byte
     * frame yields entries at 11 and 14.
     */
    private void handleInterposeTimePage(byte[] buff){
        int page = HexUtils.hexToInt(buff[7],buff[6]);     //页码。
        if(page == currentPage){
            for(int tmpField = 11;tmpField + 3 <= buff.length - 1;tmpField += 3) {
                interposeSnoreRecord.timeList.add(String.format(Locale.getDefault(), "%02d",buff[tmpField+2]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[tmpField+1]) + ":" +
                        String.format(Locale.getDefault(), "%02d",buff[tmpField]));
            }
        }
        if(currentPage == totalPages){
            cancelTimeout();
            waitingResponse = false;
            this.callback2.searchInterposeTimeRecord(true,interposeSnoreRecord);
        }else{
            retrying = false;
            receivedChunks = new ArrayList<>();
            currentCommand = CMD_SEARCH_INTERPOSE_CHUNK_ALT;
            currentPage++;
            sendBuffer = SnoreCommand.buildInterposeSnoreRecordCommand(queryDate,totalPages,currentPage);
            sendCommand(CMD_SEARCH_INTERPOSE_CHUNK_ALT);
        }
    }

    /**
     * Returns true as soon as one byte differs from 0xFF, so only a field made entirely of 0xFF
     * counts as missing; with no arguments it returns true.
     */
    private boolean hasValidData(byte ...bytes){
        for(byte buffer : bytes){
            if(buffer != (byte)0xFF){
                return true;
            }
        }
        return bytes.length == 0;
    }

    /**
     * Returns the first byte's value times 60 plus the second's, e.g. 2 and 30 give 150.
     */
    private int toMinutes(byte min,byte sec){
        return HexUtils.hexToInt(min)*60+HexUtils.hexToInt(sec);
    }

    /**
     * Combines the three values as hour*3600 + minute*60 + second, e.g. 1, 2 and 3 give 3723.
     */
    private int toSeconds(byte hour,byte min,byte sec){
        return HexUtils.hexToInt(hour)*60*60 + HexUtils.hexToInt(min)*60 + HexUtils.hexToInt(sec);
    }

    /**
     * Runs on the timeout thread when a second passes without any chunk. The first timeout resends
     * the same sendBuffer and re-arms the timer; the next one, or one following an incomplete
     * frame, hands the code to uiHandler to fail the command on the main thread.
     */
    @Override
    public boolean handleMessage(Message message) {
        if(retrying){
            uiHandler.sendEmptyMessage(message.what);
        }else{
            retrying = true;
            sendCommand(message.what);
        }
        return true;
    }

    @Override
    public void onDiscoverServices(BleGattProfile profile) {
        super.onDiscoverServices(profile);
        // Takes whichever of the two known services appears first; if neither is present,
        // serviceIndex keeps its previous value.
        for (BleGattService service : profile.getServices()) {
            if (service.getUUID().toString().equals(SERVICE_UUID.toString())) {
                serviceIndex = 0;
                break;
            }
            if (service.getUUID().toString().equals(ALT_SERVICE_UUID.toString())) {
                serviceIndex = 1;
                break;
            }
        }
        try {
            notification(serviceIndex == 0 ? SERVICE_UUID : ALT_SERVICE_UUID,
                    serviceIndex==0?NOTIFY_UUID:ALT_NOTIFY_UUID, new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    onDataReceived(value);
                }
                @Override
                public void onResponse(int code) {
                    // A code of -1 means the subscription failed, so the callback is told and the
                    // link is dropped; any other code reports that the services are ready.
                    if(code != -1){
                        callback2.discoveryService();
                    }else{
                        callback2.discoveryServiceFail();
                        SnoreManager.this.disconnect();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void syncTime() {
        if(!waitingResponse){
            beginCommand(CMD_SYNC_TIME);
            sendBuffer = SnoreCommand.buildSyncTimeCommand();
            sendCommand(CMD_SYNC_TIME);
        }
    }

    @Override
    public void setting(boolean preNoiseEnable, byte preNoiseHour,
                        byte preNoiseMin) {
        if(!waitingResponse){
            beginCommand(CMD_SETTING);
            sendBuffer = SnoreCommand.buildSettingCommand(preNoiseEnable?(byte)1:0,
                    preNoiseHour,preNoiseMin);
            sendCommand(CMD_SETTING);
        }
    }

    @Override
    public void clockControl(boolean start, byte startHour, byte startMin,
                             byte endHour, byte endMin) {
        if(!waitingResponse){
            beginCommand(CMD_CLOCK_CONTROL);
            sendBuffer = SnoreCommand.buildClockControlCommand(start?(byte)1:0,
                    startHour,startMin,endHour,endMin);
            sendCommand(CMD_CLOCK_CONTROL);
        }
    }

    @Override
    public void searchDailySnore(Date date) {
        if(!waitingResponse){
            beginCommand(CMD_SEARCH_DAILY_SNORE);
            sendBuffer = SnoreCommand.buildDailySnoreCommand(date);
            sendCommand(CMD_SEARCH_DAILY_SNORE);
        }
    }

    @Override
    public void searchDailySnoreRecord(Date date, int number) {
        if(!waitingResponse){
            beginCommand(CMD_SEARCH_DAILY_SNORE_RECORD);
            queryDate = date;
            // Records come 20 to a page, so 45 records give ceil(45/20f) = 3 pages.
            totalPages = (int)Math.ceil(number/20f);
            currentPage = 1;
            dailySnoreRecord = new DailySnoreRecord();
            // The result date comes from the requested Date, not from the reply frames, using the
            // default locale.
            dailySnoreRecord.day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            dailySnoreRecord.recordList = new ArrayList<>();
            sendBuffer = SnoreCommand.buildDailySnoreRecordCommand(date,totalPages,currentPage);
            sendCommand(CMD_SEARCH_DAILY_SNORE_RECORD);
        }
    }

    @Override
    public void searchDailyHourSnore(Date date, int number) {
        if(!waitingResponse){
            beginCommand(CMD_SEARCH_DAILY_HOUR_SNORE);
            queryDate = date;
            currentPage = 1;
            dailyHourSnore = new DailyHourSnore();
            dailyHourSnore.day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            dailyHourSnore.list = new ArrayList<>();
            sendBuffer = SnoreCommand.buildDailyHourSnoreCommand(date,currentPage);
            sendCommand(CMD_SEARCH_DAILY_HOUR_SNORE);
        }
    }

    @Override
    public void searchInterposeTimeRecord(Date date) {
        if(!waitingResponse){
            beginCommand(CMD_SEARCH_INTERPOSE_CHUNK);
            queryDate = date;
            sendBuffer = SnoreCommand.buildInterposeTimeRecordCommand(date);
            sendCommand(CMD_SEARCH_INTERPOSE_CHUNK);
        }
    }

}
