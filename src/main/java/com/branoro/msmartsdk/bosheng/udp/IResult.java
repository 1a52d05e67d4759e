/*
 * Integer result codes shared by channels and receivers; ChannelUdp uses RESULT_OKAY (0) for
 * success and RESULT_INVALID (-1) for failure, passing the exception text as data. The other codes
 * are available to implementers, and per their comments the exception codes may be combined with a
 * cause for finer detail.
 */
package com.branoro.msmartsdk.bosheng.udp;

public interface IResult {
    /**
     * 操作成功
     */
    public static final int RESULT_OKAY = 0;
    /**
     * 操作失败
     */
    public static final int RESULT_NG = 1;
    /**
     * 不匹配,错误
     */
    public static final int RESULT_MIS = 2;
    /**
     * 结束操作
     */
    public static final int RESULT_END = 9;
    /**
     * 参数无效
     */
    public static final int RESULT_PARAM_INVALID = 3;

    /**
     * 返回结果无效，空
     */
    public static final int RESULT_INVALID = -1;

    //不以成功、失败定义的，根据实际功能自定义结果编码

    /**
     * 异常，从Exception获取更为详细信息，一般使用 RESULT_EXCEPTION+e.getCause()获取更细粒度的定义
     */
    public static final int RESULT_EXCEPTION   = 90;
    /**
     * IO异常，从IOException获取更为详细信息，使用 RESULT_EXCEPTION_IO+e.getCause()获取更细粒度的定义
     */
    public static final int RESULT_EXCEPTION_IO   = 91;
    /**
     * 结果channel失效，重新configure
     */
    public static final int RESULT_CHANNEL_MISMATCH = 55;
    /**
     * 结果channel失效，未init
     */
    public static final int RESULT_CHANNEL_INVALID = 56;
}
