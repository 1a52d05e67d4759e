/*
 * Integer error codes reported by the SDK, grouped by numeric range. Decimal codes cover call and
 * login checks, OTA upgrade failures and Wi-Fi provisioning failures. Hexadecimal groups cover
 * configuration, device, TCP transport, HTTP, access-point, Wi-Fi and scan errors. Callers compare
 * against these values; nothing here maps them to text.
 */
package com.branoro.msmartsdk.access;

public interface ErrorCode {

	// 重复呼叫
	public static final int REPEAT_CALL = 5888;
	// 未登录
	public static final int CODE_USER_NOT_LOGGED = 5889;
	// 错误的配置类型
	public static final int BAD_CONFIGURE_TYPE = 5890;
	// 随机数不符合规范
	public static final int BAD_RANDOM_DATA = 5891;

	/*
	 * ota升级错误码
	 * */
	// ota升级 文件无效
	public static final int OTA_IMAGE_HDR_ERROR = 5640;
	// 发送升级下指令升级失败
	public static final int REBOOT_WIFI_FIRMWARE_FAILED=5641;
	// ota升级 文件分区无效
	public static final int OTA_INVALID_PARTITION = 5639;
	// ota升级 不支持的协议
	public static final int OTA_NONSUPPORT_PROTOCOL = 5638;
	// ota升级 文件名无效
	public static final int OTA_BAD_FILE_NAME = 5637;
	// ota升级 tftp包超时
	public static final int OTA_TFTP_TIMEOUI = 5636;
	// ota升级 文件校验出错
	public static final int OTA_FILE_CHECKSUM_ERROR = 5635;
	// ota升级 下载失败
	public static final int OTA_DOWNLOAD_ERROR = 5634;
	// ota升级 文件找不到
	public static final int OTA_NOT_FIND_FILE = 5633;
	// ota升级 未知消息
	public static final int OTA_UNKOWN_MESSAGE = 5632;

	/**
	 * Configuration errors use the 0x50xx block; 0x5001 is 20481 in decimal, so it does not
	 * collide with the decimal codes from 5632 to 5891 above.
	 */
	public static final int ERROR_CONFIG_DEVICE_CREATE_CHANNEL_FAILED = 0x5001;
	//当前设备的接入点网络网络与配置网络不符
	public static final int ERROR_CONFIG_WRONG_DEVICE_WIFI_CONFIGURATION = 0x5002;
	/**
	 * Local device errors use the 0x40xx block, here 0x4001 and 0x4002.
	 */
	public static final int ERROR_DEVICE_NOT_EXIST_IN_LOCAL = 0x4001;
	public static final int ERROR_DEVICE_ALREADY_BIND = 0x4002;
	/**
	 * 不在当前的设备集里,这里不是不在家庭里
	 */
	public static final int ERROR_NOT_IN_FAMILY = 0x2052;
	//配网：连接Wi-Fi失败
	public static final int ERROR_CODE_CONNECT_WIFI_FAILED = 111105;
	//配网：连接设备自身的Wi-Fi  失败
	public static final int ERROR_CODE_CONNECT_AP_FAILED = 111108;

	/*TCP**/
	// 连接成功
	public static final int CODE_SUCCESS = 0;
	// 传输失败
	public static final int CODE_TRANSPORT_FAILED = 0x1200;
	// 传输到时
	public static final int CODE_TRANSPORT_TIMEOUT = 0x1202;
	// 传输错误包
	public static final int CODE_TRANSPORT_RESOLVER_FAILED = 0x1203;
	// 连接断开
	public static final int CODE_TRANSPORT_DISCONNECT = 0x1204;

	// 网络相关
	public static final int CODE_SOCKET_CONNECT_FAILED = 0x1205;
	// ---------------------------------------通用部分
	public static final int CODE_DATABASE = 0x1501;
	// HTTP
	public static final int CODE_HTTP_FAILED = 0x1100;
	/**
	 * HTTP codes run consecutively from 0x1100 to 0x1104, just below the 0x12xx TCP codes.
	 */
	public static final int CODE_HTTP_TIMEOUT = 0x1101;
	public static final int CODE_HTTP_RESOLVER_FAILED = 0x1102;
	public static final int CODE_HTTP_ERROR = 0x1103;
	public static final int CODE_HTTP_SERVER_CODE = 0x1104;
	/*
	* MSC Err
	* */
	public static final int CODE_AP_AUTHENTICATING_FAILED = 0x1305;
	/**
	 * Access-point and QR-encoding codes share the 0x13xx block with the Wi-Fi and scan codes;
	 * 0x1307 is not assigned here.
	 */
	public static final int CODE_AP_NOT_AUTHORIZED = 0x1306;
	public static final int CODE_WIFI_NO_BSSID = 0x1308;
	public static final int CODE_MSC_BAD_ENCODE = 0x1309;
	/*
	* WIFI Err
	* */
	public static final int CODE_WIFI_CONNECT_TIMEOUT = 0x130a;
	public static final int CODE_WIFI_FAILED = 0x130b;
	public static final int CODE_WIFI_NOT_ENABLE = 0x130c;
	public static final int CODE_WIFI_PASSWORD_ERROR = 0x130d;

	/*
	* scan err tag
	* */
	public static final int CODE_SCAN_WAN_DEVICE_TIMEOUT = 0x130f;
	/**
	 * The LAN scan timeout, 0x130e, is one below the WAN timeout even though it is declared after
	 * it.
	 */
	public static final int CODE_SCAN_LAN_DEVICE_TIMEOUT = 0x130e;
}
