/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. The ports the core listens on (none are opened in the stand-in).
 */
package org.linphone.core;

public class Transports {
    private int udpPort = 5060;
    private int tcpPort = 5060;
    private int tlsPort = -1;

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int port) {
        udpPort = port;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int port) {
        tcpPort = port;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public void setTlsPort(int port) {
        tlsPort = port;
    }
}
