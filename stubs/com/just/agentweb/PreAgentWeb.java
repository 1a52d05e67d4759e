/*
 * Stand-in for AgentWeb's PreAgentWeb (jcenter only; not served here): the created AgentWeb before its
 * first page; go(url) loads it.
 */
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null && !url.isEmpty()) agentWeb.getWebView().loadUrl(url);
        return agentWeb;
    }
}
