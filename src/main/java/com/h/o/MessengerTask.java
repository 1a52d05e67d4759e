/*
 * Delivers one step of a network request's lifecycle to its listener, picked by the messenger's
 * command: start, response, or finish. The messenger carries the command, the `what` code, the
 * listener, the request and the response; `run` only reads them, so one task is made per event and
 * run where the listener expects its callbacks. For a response it either turns a failure into an
 * error code and message, or picks a parsing route from `what` and the listener's type before
 * calling `onSucceed`. Each listener call is followed by a `ForLog` twin carrying `LogData` built
 * from the request URL, made only when a request is present.
 */
package com.h.o;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.h.q.NetUtils;
import com.sdk.orion.bean.ErrorBean;
import com.sdk.orion.bean.UCenterErrorBean;
import com.sdk.orion.callback.ContentCallBack;
import com.sdk.orion.callback.JsonCallback;
import com.sdk.orion.callback.JsonUCenterCallback;
import com.sdk.orion.callback.PlatformCallback;
import com.sdk.orion.callback.PlatformRemoveCallback;
import com.sdk.orion.callback.SignCallBack;
import com.sdk.orion.callback.SkillDataCallBack;
import com.sdk.orion.callback.SpeakerUpgradeCallback;
import com.sdk.orion.callback.VoidCallBack;
import com.sdk.orion.callback.XiaoWeiJsonCallback;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.GrabLogUtils;
import com.sdk.orion.utils.UrlDecodeUtils;
import com.sdk.orion.utils.UrlPathUtils;

/**
 * [消息任务]
 */
public class MessengerTask implements Runnable {

    /**
     * Holds everything the task needs; it is set once in the constructor and never replaced, so
     * all of `run` works on the same event.
     */
    private final Messenger messenger;

    /**
     * The messenger must already have its command, listener and, for a response event, its request
     * and response set, because `run` reads them without checking them first.
     */
    public MessengerTask(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Calls back at most one lifecycle stage per run; the `ForLog` calls always come after the
     * plain callbacks they mirror.
     */
    @Override
    public void run() {
        // Commands other than -1, -2 and -3 fall through the switch and produce no callback at
        // all.
        switch (messenger.command) {
            // request started
            case -1:
                messenger.listener.onStart(messenger.what);
                if (null != messenger.request) {
                    messenger.listener.onStartForLog(messenger.what, new LogData(messenger.request.url()));
                }
                break;
            // response received
            case -2:
                // A response counts as failed if the response reports no success or if its code is
                // anything but 200, so a successful transport with a 304 or 500 still takes the
                // error path.
                if (!messenger.response.isSucceed() || messenger.response.responseCode() != 200) {
                    String url = messenger.request.url();
                    // The decoded URL is reduced to its intent part so the diagnostic log line
                    // below can name the request that failed.
                    String intent = UrlPathUtils.getIntent(UrlDecodeUtils.getDecodeUrl(url));
                    // Writes network type, Wi-Fi name, DNS servers, intent, speaker identity, ROM
                    // and speaker versions, and the exception message if there is one, giving each
                    // failure the context needed to tell network trouble from server trouble.
                    GrabLogUtils.write("current network status = " + NetUtils.getNetworkType() + NetUtils.getWiFiNameMsg() + "  getDnsServers = " + NetUtils.getDnsServers() + "   intent = " + intent + "     speakerSn: " + Constant.speakerSn + "     speakerid: " + Constant.getSpeakerId() + "     romVersion: " + Constant.getRomVersion() + "     speakerVersion: " + Constant.getSpeakerVersion() + "  " + (messenger.response.getException() == null ? "" : messenger.response.getException().getMessage()));
                    // A response code of 0 is reported under 701411 with a fixed network message,
                    // and nothing from the response body is read.
                    if (messenger.response.responseCode() == 0) {
                        messenger.listener.onFailed(701411, "网络好像不好");
                        if (null != messenger.request) {
                            messenger.listener.onFailedForLog(701411, "网络好像不好", new LogData(messenger.request.url()));
                        }
                    } else {
                        if (null != messenger.response) {
                            if (null != messenger.response.get()) {
                                // The body is first read as a user-center error object, so its own
                                // error code and text reach the listener instead of the HTTP code.
                                String jsonErrorBean = messenger.response.get().toString();
                                try {
                                    UCenterErrorBean errorBean = new Gson().fromJson(jsonErrorBean, UCenterErrorBean.class);
                                    messenger.listener.onFailed(errorBean.getError_code(), errorBean.getError());
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(errorBean.getError_code(), errorBean.getError(), new LogData(messenger.request.url()));
                                    }
                                } catch (Exception e) {
                                    messenger.listener.onFailed(messenger.response.responseCode(), jsonErrorBean);
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(messenger.response.responseCode(), jsonErrorBean, new LogData(messenger.request.url()));
                                    }
                                }
                            } else {
                                // A 200 code only arrives here when the response reported no
                                // success, so the exception message is used; any other code with
                                // no body is reported under 701404 with that code, for example
                                // "…HTTP错误码为：503".
                                if (messenger.response.responseCode() == 200) {
                                    messenger.listener.onFailed(701404, "请求失败，错误为：  " + messenger.response.getException().getMessage());
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(701404, "请求失败，错误为：  " + messenger.response.getException().getMessage(), new LogData(messenger.request.url()));
                                    }
                                } else {
                                    messenger.listener.onFailed(701404, "请求失败，HTTP错误码为：" + messenger.response.responseCode());
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(701404, "请求失败，HTTP错误码为：" + messenger.response.responseCode(), new LogData(messenger.request.url()));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // On success, `what` picks the parsing route: 0, then 1 or -1, then 2. These
                    // are separate ifs, but `what` holds one value, so at most one route runs; any
                    // other value produces no success or failure callback.
                    if (messenger.what == 0) {
                        try {
                            // Only these callback types parse the response themselves through
                            // `parseNetworkResponse`; every other listener receives the body's
                            // `toString()` as its result.
                            if (messenger.listener instanceof JsonCallback || messenger.listener instanceof VoidCallBack || messenger.listener instanceof SkillDataCallBack
                                    || messenger.listener instanceof XiaoWeiJsonCallback || messenger.listener instanceof PlatformCallback) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else {
                                messenger.listener.onSucceed(messenger.response.get().toString());
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(messenger.response.get().toString(), new LogData(messenger.request.url()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GrabLogUtils.write(e);
                            // The exception message is tried as an error-object JSON so a parser
                            // can report a specific code and message; Gson returns null for a null
                            // message, which takes the fallback to 701432 with the raw message.
                            String errorMsg = e.getMessage();
                            try {
                                ErrorBean res = new Gson().fromJson(errorMsg, ErrorBean.class);
                                if (res != null) {
                                    messenger.listener.onFailed(res.getCode(), res.getMsg());
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(res.getCode(), res.getMsg(), new LogData(messenger.request.url()));
                                    }
                                } else {
                                    messenger.listener.onFailed(701432, e.getMessage());
                                    if (null != messenger.request) {
                                        messenger.listener.onFailedForLog(701432, e.getMessage(), new LogData(messenger.request.url()));
                                    }
                                }
                            } catch (JsonSyntaxException ret) {
                                messenger.listener.onFailed(701432, e.getMessage());
                                if (null != messenger.request) {
                                    messenger.listener.onFailedForLog(701432, e.getMessage(), new LogData(messenger.request.url()));
                                }
                            }
                        }
                    }
                    if (messenger.what == 1 || messenger.what == -1) {
                        try {
                            // Each of these five listener types parses its own result in the same
                            // way; listeners outside this set get the body's `toString()` instead.
                            if (messenger.listener instanceof JsonUCenterCallback) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else if (messenger.listener instanceof PlatformCallback) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else if (messenger.listener instanceof PlatformRemoveCallback) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else if (messenger.listener instanceof ContentCallBack) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else if (messenger.listener instanceof SpeakerUpgradeCallback) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            } else {
                                messenger.listener.onSucceed(messenger.response.get().toString());
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(messenger.response.get().toString(), new LogData(messenger.request.url()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GrabLogUtils.write(e);
                            messenger.listener.onFailed(701432, "数据解析异常");
                            if (null != messenger.request) {
                                messenger.listener.onFailedForLog(701432, "数据解析异常", new LogData(messenger.request.url()));
                            }
                        }
                    }
                    // Only a `SignCallBack` gets a callback on this route; any other listener with
                    // `what` equal to 2 receives neither success nor failure.
                    if (messenger.what == 2) {
                        try {
                            if (messenger.listener instanceof SignCallBack) {
                                Object object = messenger.listener.parseNetworkResponse(messenger.response);
                                messenger.listener.onSucceed(object);
                                if (null != messenger.request) {
                                    messenger.listener.onSucceedForLog(object, new LogData(messenger.request.url()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GrabLogUtils.write(e);
                            messenger.listener.onFailed(701432, "数据解析异常");
                            if (null != messenger.request) {
                                messenger.listener.onFailedForLog(701432, "数据解析异常", new LogData(messenger.request.url()));
                            }
                        }
                    }
                }
                break;
            // request finished
            case -3:
                // The finish stage passes `what` back to the listener.
                messenger.listener.onFinish(messenger.what);
                if (null != messenger.request) {
                    messenger.listener.onFinishForLog(messenger.what, new LogData(messenger.request.url()));
                }
                break;
        }
    }
}
