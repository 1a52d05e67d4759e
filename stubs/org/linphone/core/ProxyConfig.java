/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. One SIP account: identity, registrar and whether it registers. Changes made
 * between edit() and done() take effect at done().
 */
package org.linphone.core;

public class ProxyConfig {
    private final transient Core core;
    private Address identityAddress;
    private String serverAddr;
    private boolean registerEnabled;
    private RegistrationState state = RegistrationState.None;
    private boolean editing;

    ProxyConfig(Core core) {
        this.core = core;
    }

    public void edit() {
        editing = true;
    }

    public int done() {
        editing = false;
        core.proxyChanged(this);
        return 0;
    }

    public void enableRegister(boolean enabled) {
        registerEnabled = enabled;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public int setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
        return 0;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public int setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
        return 0;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public String getDomain() {
        return identityAddress == null ? null : identityAddress.getDomain();
    }

    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    public AuthInfo findAuthInfo() {
        return core.findAuthInfo(identityAddress);
    }
}
