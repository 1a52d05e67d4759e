package com.sdk.orion.bean;

/**
 * The result of binding a WeChat account, handed on as parsed.
 */
public class BindWeiXinBean {
}
