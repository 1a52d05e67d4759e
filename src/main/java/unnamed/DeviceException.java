package unnamed;

/**
 * A device answered, but not as the protocol says: wrong reply type, reply too short, reply that
 * cannot be decoded.
 */
public class DeviceException extends RuntimeException {

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
