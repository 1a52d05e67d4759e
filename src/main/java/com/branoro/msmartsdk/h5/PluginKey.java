/*
 * Declares string constants that name actions, bridge addresses and page files; the class has no
 * methods or state. Values are exact and case-sensitive, and several differ from their constant
 * names, so any match must use the value as written.
 */
package com.branoro.msmartsdk.h5;

public class PluginKey {
    //扫一扫
    public final static String SCAN_QRCODE = "scanQrCode";
    //打开其他模块
    public final static String JumpOtherPlugin = "jumpOtherPlugin";
    //获取中枢信息
    public final static String  GetGatewayInfo = "GetGatewayInfo";
    //更改Wan
    public final static String  SetWan = "SetWan";
    //更改dhcp
    public final static String  SetDhcp = "SetDhcp";
    //使能/去使能dhcpd
    public final static String  SetDhcpd = "SetDhcpd";
    //获取Wifiap
    public final static String  GetWifiap = "GetWifiap";
    //设置Wifiap
    public final static String  SetWifiap = "SetWifiap";
    //获取AP列表
    public final static String  GetApList = "GetApList";
    //获取DHCPD列表
    public final static String  GetDhcpd = "GetDhcpd";
    /**
     * Value equals the constant name, like the gateway keys above it.
     */
    public final static String  SetLoginPassword = "SetLoginPassword";
    //系统升级
    public final static String  FirmwareUpdate = "FirmwareUpdate";
    //系统升级进度
    public final static String MiUpgradeProgress = "MiUpgradeProgress";
    //系统恢复出厂设置
    public final static String  SystemDefault = "SystemDefault";
    //拉取系统运行信息表
    public final static String  SystemMainGet = "SystemMainGet";
    //拉取排线配置表
    public final static String  GatewayListGet = "GatewayListGet";
    //友盟分享
    public final static String  GetUMengshare = "UMengshare";
    //获取新设备状态
    public final static String  getBindingStatus = "GetBindingStatus";
    /**
     * Binding and getBindingStatus above both use capitalised values, unlike the camel-case keys
     * that follow.
     */
    public final static String Binding = "Binding";
    //获取配置信息
    public final static String GetConfigInfo = "getConfigInfo";
    //获取小米设备信息（小米设备id）
    public final static String MiDeviceId = "MiDeviceId";
    //获取小米设备登录（小米扫一扫结果）
    public final static String MiScan = "MiScan";
    //获取小米设备登录（小米扫一扫账号登录结果）
    public final static String MiLogin = "MiLogin";

    public final static String OpenWeb = "openWeb";
    /**
     * Differs from SCAN_QRCODE only in word order: qrCodeScan versus scanQrCode.
     */
    public final static String QrCodeScan = "qrCodeScan";
    public final static String StartVoice = "startVoice";
    public final static String CancelVoice = "cancelVoice";
    public final static String StopVoice = "stopVoice";
    public final static String GetDeviceSN = "getDeviceSN";
    public final static String GetApplianceID = "getApplianceID";
    public final static String GetApplianceSubtype = "getApplianceSubtype";
    public final static String GetUserInfo = "getUserInfo";
    public final static String GetUserHomeInfo = "getUserHomeInfo";
    public final static String GetUserApplianceList = "getUserApplianceList";
    public final static String GetGPSInfo = "getGPSInfo";
    public final static String GetPlugVersion = "getPlugVersion";
    public final static String GetCurrentDevSN = "getCurrentDevSN";
    public final static String GetCurrentApplianceID = "getCurrentApplianceID";
    /**
     * GetCurType below holds this same value, so a check against one also matches the other.
     */
    public final static String GetCurrentApplianceSubtype = "getCurrentApplianceSubtype";
    public final static String GetCommunicationMethod = "getCommunicationMethod";
    public final static String GoBackWeb = "goBackWeb";
    public final static String GetCurrentFamilyCreaterID = "getCurrentFamilyCreaterID";
    public final static String GetLangCode = "getLangCode";
    public final static String GetCardTitle = "getCardTitle";
    public final static String PhoneNumber = "phoneNumber";
    public final static String ShowAlert = "showAlert";
    public final static String B2bOpenSongList = "openSongList";
    /**
     * The value includes the trailing question mark, so an exact compare must include it;
     * B2bAddDeviceAction ends the same way.
     */
    public final static String B2bAction = "b2baction?";
    public final static String B2bAddDeviceAction = "b2bactionAdddevice?";
    public final static String B2bGwRestoreUpdate = "gatewayRestoreUpdate";
    public final static String GetCurType = "getCurrentApplianceSubtype";
    /**
     * The value is b2bUpdateGateway, without Child; B2bDelGatewayChild follows the same pattern.
     */
    public final static String B2bUpdateGatewayChild = "b2bUpdateGateway";
    /**
     * Value updateTitle does not follow the constant name.
     */
    public final static String B2bUpdateinfo = "updateTitle";
    public final static String B2bUpdScene = "b2bUpdScene";
    /**
     * A page file path rather than an action name; RefreshWeb further down is also a page file.
     */
    public static final String B2bDisconnect = "T0x16/cardDisconnect2.html";
    //H5 常量
    public final static String H5_CANCLE_DEVICE = "cancleConfigureNetwork";
    public static final String H5_GET_LOCAL_PLUGINS = "getLocalPlugins";
    public static final String H5_GET_HOME_PLUGINS = "getHomePlugins";
    public static final String H5_DOWNLOAD_PLUGINS = "downLoadPlugin";
    public static final String H5_GET_SN8 = "getSn8";
    public static final String H5_CONNECT_DEVICE = "meizhiH5ConnectDevice";
    /**
     * Value differs from the constant name and must be matched as spelled here.
     */
    public static final String H5_GET_WIFI_SSID = "recieveNativeWifiName";
    public static final String H5_TO_WIFI_SETTING = "openNativeWifiPage";
    public static final String H5_AUTO_LOGIN = "autoLogin";
    public static final String H5_JUMP_DEVICE_PLUGINS = "jumpDevicePlugin";

    public final static String GetDeviceList = "getDeviceList";
    public final static String B2bGetHouseId = "getHouseId";

    public static final String H5_LOGIN = "meizhiH5Login";
    public static final String H5_LOGOUT = "meizhiH5Logout";
    public static final String H5_LOGIN_STATUS = "meizhiH5LoginStatus";
    public static final String H5_REGISTER = "meizhiH5Register";
    public static final String H5_RESET_PASSWORD = "meizhiH5ResetPassword";
    public static final String H5_Modify_PASSWORD = "meizhiH5ModifyPassword";
    public static final String H5_MODIFY_SEX = "meizhiH5ModifySex";
    public static final String H5_MODIFY_AGE = "meizhiH5ModifyAge";
    public static final String H5_MODIFY_ADDRESS = "meizhiH5ModifyAddress";
    public static final String H5_MODIFY_NICKNAME = "meizhiH5ModifyNickname";
    public static final String H5_UPLOAD_PORTRAIT = "meizhiH5UploadPortrait";
    public static final String H5_VER_CODE = "meizhiH5VerificationCode";
    public static final String H5_GET_USER_INFO = "meizhiH5RequestPersonalInfo";
    /**
     * Value meizhiH5RequestUserid does not follow the constant name.
     */
    public static final String H5_INVITE = "meizhiH5RequestUserid";
    public static final String H5_TO_BACK_APP = "meizhiH5BackToApp";



    //b2b相关
    public final static String  Bridge= "iosbridge://";
    /**
     * Starts with the Bridge prefix, as StartCmdProcess and GoBack do, while the other keys in
     * this group are bare names.
     */
    public static final String ShowControlPanelPage="iosbridge://showControlPanelPage";
    public static final String StartCmdProcess="iosbridge://startCmdProcess";
    public final static String  RequestDataTransmit = "requestDataTransmit";
    public static final String GoBack = "iosbridge://goBack";
    public static final String B2B_SERVICE_CALL = "b2bServiceCall";
    public static final String B2bEngConfigSuccess = "b2bEngConfigSuccess";

    public static final String B2bGetModelid = "getModelid";
    public static final String B2bGetScenId = "getSceneId";
    public static final String B2bLocalSceneList = "getLocalSceneList";
    public static final String B2bGetDetailParams = "getDetailParams";

    public static final String B2bAddScene = "b2bAddScene";
    public static final String B2bDelScene = "b2bDelScene";

    public static final String B2bGetRoomList = "getRoomList";
    /**
     * Same value as GetDeviceList above, so the two cannot be told apart by value.
     */
    public static final String B2bGetAllDevices="getDeviceList";
    public static final String  B2bUpdateAreaDevice= "updateAreaDevice";

    public static final String B2bDelGatewayChild = "b2bDelGateway";
    public static final String B2bAddCentralAir = "b2bAddCentralAir";
    public static final String B2bAddBgMusicAir = "b2bAddBgMusicAir";
    public static final String B2bAutoRunning = "b2bAutoRunning";

    /**
     * Uses underscores, unlike the camel-case keys around it.
     */
    public static final String B2bAlpAir = "query_env_detector";

    //背景音乐
    public static final String B2bGetMusicStatus = "getMusicStatus";
    public static final String B2bSendMusicData = "sendMusicData";
    public static final String B2bSendUdpData = "sendUdpData";
    public static final String B2bStopMusicUdp = "stopMusicUdp";

    //分享
    public static final String B2bShareMsg = "shareMsg";

    public static final String B2bOpenBoshengBrower = "openBoshengBrower";

    //改变wifi
    public static final String B2bChangeWifi = "changeWifi";

    //刷新控件页面
    public static final String RefreshWeb = "controlPanel.html";

    public static final String B2bGetHouseType = "getHouseType";

    /**
     * CloseProgress and ShowProgress are a pair whose values match their names.
     */
    public final static String CloseProgress = "closeProgress";
    public final static String ShowProgress = "showProgress";

    public static final String StopService = "stopService";
}
