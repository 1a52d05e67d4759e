/*
 * Stand-in for the Linphone SDK 4.x (org.linphone.core), a native VoIP/SIP stack that no public
 * registry serves. A SIP address ("Name" <sip:user@domain;transport=tcp>), parsed from text.
 */
package org.linphone.core;

/**
 * Parses a SIP address once in the constructor, peeling off a quoted display name, the sip: or
 * sips: scheme, a transport= parameter and a numeric port, then rebuilds text from those fields.
 * Parsing never rejects input; absent parts stay null or zero, and equality and hash go through
 * asString.
 */
public class Address {
    private String displayName;
    private String username;
    private String domain;
    private int port;
    private TransportType transport;

    Address(String text) {
        String s = text.trim();
        int lt = s.indexOf('<');
        if (lt >= 0 && s.indexOf('>') > lt) {
            String name = s.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            displayName = name.isEmpty() ? null : name;
            s = s.substring(lt + 1, s.indexOf('>'));
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            for (String param : s.substring(semi + 1).split(";")) {
                if (param.toLowerCase().startsWith("transport=")) {
                    String t = param.substring(10).toLowerCase();
                    for (TransportType type : TransportType.values()) {
                        if (type.name().toLowerCase().equals(t)) {
                            transport = type;
                        }
                    }
                }
            }
            s = s.substring(0, semi);
        }
        int at = s.indexOf('@');
        String hostPort = s;
        if (at >= 0) {
            username = s.substring(0, at);
            hostPort = s.substring(at + 1);
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(hostPort.substring(colon + 1));
                hostPort = hostPort.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        domain = hostPort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null || displayName.isEmpty() ? null : displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public TransportType getTransport() {
        return transport == null ? TransportType.Udp : transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder("sip:");
        if (username != null && !username.isEmpty()) {
            sb.append(username).append('@');
        }
        sb.append(domain);
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (transport != null && transport != TransportType.Udp) {
            sb.append(";transport=").append(transport.name().toLowerCase());
        }
        return sb.toString();
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    /** Same user, domain and port. */
    public boolean weakEqual(Address other) {
        // Compares the whole URI text, so a non-UDP transport counts too, whereas Linphone's
        // weakEqual compares only user, domain and port.
        return other != null && asStringUriOnly().equals(other.asStringUriOnly());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && asString().equals(((Address) o).asString());
    }

    @Override
    public int hashCode() {
        return asString().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
