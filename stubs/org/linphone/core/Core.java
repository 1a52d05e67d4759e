/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. It keeps accounts, credentials and calls and tells its listeners about state
 * changes from iterate(), as the real core does; there is no SIP network in the stand-in, so an
 * account's registration ends "Failed" and an outgoing call rings until it is terminated. Where a
 * run plays the SIP server, the setting "linphone.standin.domains" (comma-separated SIP domains)
 * names the domains whose accounts register "Ok", and receiveCall delivers a call to a registered
 * account as the server would when a door station rings.
 */
package org.linphone.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Core {

    public enum LogCollectionUploadState {
        InProgress, Delivered, NotDelivered
    }

    private final transient Context context;
    private final String configPath;
    private final String factoryConfigPath;
    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private ProxyConfig defaultProxyConfig;
    private GlobalState globalState = GlobalState.Off;
    private String ring;
    private String playFile;
    private String chatDatabasePath;
    private String videoDevice;
    private String userAgentName;
    private String userAgentVersion;
    private boolean networkReachable;
    private boolean echoCancellation;
    private Object nativeVideoWindowId;
    private Transports transports = new Transports();

    Core(String configPath, String factoryConfigPath, Context context) {
        this.configPath = configPath;
        this.factoryConfigPath = factoryConfigPath;
        this.context = context;
    }

    // ---- life cycle ----

    public void addListener(CoreListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CoreListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int start() {
        setGlobalState(GlobalState.Startup, "Starting up");
        setGlobalState(GlobalState.On, "Ready");
        return 0;
    }

    public void stop() {
        terminateAllCalls();
        setGlobalState(GlobalState.Shutdown, "Shutdown");
        setGlobalState(GlobalState.Off, "Off");
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    /** Delivers the queued callbacks; the app calls it from its timer. */
    public void iterate() {
        Runnable r;
        while ((r = pending.poll()) != null) {
            r.run();
        }
    }

    private void post(final Callback callback) {
        pending.add(new Runnable() {
            @Override
            public void run() {
                List<CoreListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (CoreListener l : copy) {
                    callback.call(l);
                }
            }
        });
    }

    private interface Callback {
        void call(CoreListener listener);
    }

    private void setGlobalState(final GlobalState state, final String message) {
        globalState = state;
        post(l -> l.onGlobalStateChanged(Core.this, state, message));
    }

    // ---- settings ----

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getRing() {
        return ring;
    }

    public void setPlayFile(String playFile) {
        this.playFile = playFile;
    }

    public String getPlayFile() {
        return playFile;
    }

    public void setChatDatabasePath(String path) {
        this.chatDatabasePath = path;
    }

    public String getChatDatabasePath() {
        return chatDatabasePath;
    }

    public void setVideoDevice(String device) {
        this.videoDevice = device;
    }

    public String getVideoDevice() {
        return videoDevice;
    }

    public void setUserAgent(String name, String version) {
        this.userAgentName = name;
        this.userAgentVersion = version;
    }

    public String getUserAgent() {
        return userAgentName + "/" + userAgentVersion;
    }

    public void setNetworkReachable(final boolean reachable) {
        networkReachable = reachable;
        post(l -> l.onNetworkReachable(Core.this, reachable));
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public boolean echoCancellationEnabled() {
        return echoCancellation;
    }

    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindowId = windowId;
    }

    public Object getNativeVideoWindowId() {
        return nativeVideoWindowId;
    }

    public Transports getTransports() {
        return transports;
    }

    public int setTransports(Transports transports) {
        this.transports = transports;
        return 0;
    }

    // ---- accounts ----

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public int addProxyConfig(ProxyConfig config) {
        if (!proxyConfigs.contains(config)) {
            proxyConfigs.add(config);
        }
        if (defaultProxyConfig == null) {
            defaultProxyConfig = config;
        }
        proxyChanged(config);
        return 0;
    }

    public void removeProxyConfig(ProxyConfig config) {
        if (proxyConfigs.remove(config)) {
            if (config.getState() == RegistrationState.Ok || config.getState() == RegistrationState.Progress) {
                changeRegistration(config, RegistrationState.Cleared, "Unregistered");
            }
            if (defaultProxyConfig == config) {
                defaultProxyConfig = null;
            }
        }
    }

    public void clearProxyConfig() {
        for (ProxyConfig config : getProxyConfigList()) {
            removeProxyConfig(config);
        }
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        defaultProxyConfig = config;
    }

    public void addAuthInfo(AuthInfo info) {
        if (info != null) {
            authInfos.add(info);
        }
    }

    public void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    AuthInfo findAuthInfo(Address identity) {
        if (identity == null) {
            return null;
        }
        for (AuthInfo info : authInfos) {
            if (identity.getUsername() != null && identity.getUsername().equals(info.getUsername())
                    && (info.getDomain() == null || info.getDomain().equals(identity.getDomain()))) {
                return info;
            }
        }
        return null;
    }

    public void refreshRegisters() {
        for (ProxyConfig config : getProxyConfigList()) {
            proxyChanged(config);
        }
    }

    /** An account was added or edited: it (un)registers. No registrar answers in the stand-in. */
    void proxyChanged(ProxyConfig config) {
        if (!proxyConfigs.contains(config)) {
            return;
        }
        if (config.registerEnabled()) {
            changeRegistration(config, RegistrationState.Progress, "Refreshing registration");
            if (servedDomain(config.getDomain())) {
                changeRegistration(config, RegistrationState.Ok, "Registration successful");
            } else {
                changeRegistration(config, RegistrationState.Failed, "No SIP registrar reachable (stand-in)");
            }
        } else if (config.getState() != RegistrationState.None && config.getState() != RegistrationState.Cleared) {
            changeRegistration(config, RegistrationState.Cleared, "Unregistered");
        }
    }

    /** Whether the setting "linphone.standin.domains" lists the domain. */
    static boolean servedDomain(String domain) {
        if (domain == null) {
            return false;
        }
        for (String d : System.getProperty("linphone.standin.domains", "").split(",")) {
            if (d.trim().equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A call from [from] (a SIP URI, with its display name) to the registered account [toUsername],
     * as the SIP server hands it on; null if no such account is registered.
     */
    public Call receiveCall(String from, String displayName, String toUsername, boolean video) {
        boolean registered = false;
        for (ProxyConfig config : getProxyConfigList()) {
            if (config.getState() == RegistrationState.Ok && config.getIdentityAddress() != null
                    && config.getIdentityAddress().getUsername().equals(toUsername)) {
                registered = true;
            }
        }
        if (!registered || globalState != GlobalState.On) {
            return null;
        }
        Address address = new Address(from);
        address.setDisplayName(displayName);
        CallParams params = new CallParams();
        params.enableVideo(video);
        final Call call = new Call(this, address, Call.Dir.Incoming, params);
        calls.add(call);
        post(l -> l.onCallCreated(Core.this, call));
        changeState(call, Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    private void changeRegistration(final ProxyConfig config, final RegistrationState state, final String message) {
        config.setState(state);
        post(l -> l.onRegistrationStateChanged(Core.this, config, state, message));
    }

    // ---- calls ----

    public Address interpretUrl(String url) {
        // Unlike the SDK, which also turns phone numbers into SIP addresses by the account's
        // dial-prefix rules, this stub only appends "@" and the default account's domain to text
        // that has no "@".
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String u = url.trim();
        if (!u.contains("@") && defaultProxyConfig != null && defaultProxyConfig.getDomain() != null) {
            u = u + "@" + defaultProxyConfig.getDomain();
        }
        return new Address(u);
    }

    /**
     * The SDK's version starts from the given call's current parameters as a whole. This stub
     * carries over only whether video is enabled and leaves the rest at CallParams defaults.
     */
    public CallParams createCallParams(Call call) {
        CallParams params = new CallParams();
        if (call != null) {
            params.enableVideo(call.getParams().videoEnabled());
        }
        return params;
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || globalState != GlobalState.On) {
            return null;
        }
        final Call call = new Call(this, address, Call.Dir.Outgoing, params);
        calls.add(call);
        post(l -> l.onCallCreated(Core.this, call));
        changeState(call, Call.State.OutgoingInit, "Starting outgoing call");
        changeState(call, Call.State.OutgoingProgress, "Outgoing call in progress");
        changeState(call, Call.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    public Call getCurrentCall() {
        for (Call call : calls) {
            Call.State s = call.getState();
            if (s != Call.State.End && s != Call.State.Released && s != Call.State.Error) {
                return call;
            }
        }
        return null;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public int updateCall(Call call, CallParams params) {
        return call == null ? -1 : call.update(params);
    }

    /**
     * This stub always returns false because it has no conferences, while the SDK reports whether
     * the core is in one.
     */
    public boolean isInConference() {
        return false;
    }

    /**
     * Does nothing and returns 0 in this stub, while the SDK ends the running conference.
     */
    public int terminateConference() {
        return 0;
    }

    public int terminateAllCalls() {
        for (Call call : getCalls()) {
            call.terminate();
        }
        return 0;
    }

    void changeState(final Call call, final Call.State state, final String message) {
        call.setState(state);
        if (state == Call.State.Released) {
            calls.remove(call);
        }
        post(l -> l.onCallStateChanged(Core.this, call, state, message));
        if (Factory.instance().isDebugMode()) {
            Log.d(Factory.instance().getDebugTag(), "call " + call.getRemoteAddress() + " -> " + state);
        }
    }
}
