/*
 * Abstract base for a transport bound to one host and port: subclasses implement receive, send and
 * isOk, while the base keeps the endpoint and the IReceiver callback, and offers endpoint matching
 * and an uninit-then-init restart.
 */
package com.branoro.msmartsdk.bosheng.udp;

abstract public class Channel implements IResult{
    public String mHost;
    public int mPort;
    public IReceiver mReceiver;
    abstract public int receive(int timeout);
    abstract public int send(byte[] bs);
    abstract public boolean isOk();
    public int setReceiver(IReceiver receiver){
        mReceiver = receiver;
        return 0;
    }
    public int init(String host, int port){
        mHost = host;
        mPort = port;
        return 0;
    }
    public int uninit(){
        return 0;
    }
    public boolean match(String host, int port){
        // A null stored host matches only a null argument, otherwise String.equals decides; ("a",
        // 80) matches ("a", 80) but not ("a", 81).
        return (mHost==null?mHost==host:mHost.equals(host)) && mPort==port;
    }
    public int reinit(){
        int ret;
        // Reuses the stored mHost and mPort; the uninit result is discarded and init's is
        // returned.
        ret = uninit();
        ret = init(mHost, mPort);
        return ret;
    }
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb
                .append("Channel<")
                .append("mHost:").append(mHost)
                .append(",").append("mPort:").append(mPort)
                .append(super.toString())
                .append(">")
        ;
        return sb.toString();
    }
}
