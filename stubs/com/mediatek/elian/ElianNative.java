// Stand-in for MediaTek's Elian smart-connection JNI library (libelianjni), which no registry
// serves. It keeps the calls' state so ElianManager runs, but sends nothing over the air: a
// plain stand-in, with no gateway on the other side. What a started transmission carries (SSID,
// password, custom bytes) goes to the static Listener, where a gateway stand-in may "hear" it.
package com.mediatek.elian;

public class ElianNative {

    /** Hears each transmission StartSmartConnection begins, as a gateway in range would. */
    public interface Listener {
        void onSmartConnection(String ssid, String password, byte[] custom);
    }

    public static volatile Listener listener;
    private static boolean loaded;

    private boolean initialised;
    private boolean running;

    /**
     * Stands for System.loadLibrary of the native part; true once "loaded".
     */
    public static boolean LoadLib() {
        loaded = true;
        return loaded;
    }

    public int GetLibVersion() {
        return 5;
    }

    public int GetProtoVersion() {
        return 5;
    }

    /**
     * @param target   target address (null for the default multicast group)
     * @param useV1    1 to send protocol V1
     * @param useV4    1 to send protocol V4
     */
    public int InitSmartConnection(String target, int useV1, int useV4) {
        initialised = useV1 == 1 || useV4 == 1;
        return initialised ? 0 : -1;
    }

    public int StartSmartConnection(String ssid, String password, byte[] custom) {
        if (!initialised || ssid == null) {
            return -1;
        }
        running = true;
        Listener l = listener;
        if (l != null) {
            l.onSmartConnection(ssid, password, custom);
        }
        return 0;
    }

    public int StopSmartConnection() {
        running = false;
        return 0;
    }
}
