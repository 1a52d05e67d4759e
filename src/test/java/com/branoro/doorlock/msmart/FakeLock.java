/*
 * Plays the lock's side of the msmart BLE link inside Robolectric by standing in for the app's
 * GATT callback. attach captures the app's callback and installs itself in its place. It forwards
 * connection, discovery, descriptor and RSSI events unchanged, while app writes are reassembled
 * here, ACKed, decrypted once a session key exists, logged and answered either by the key
 * agreement or by the test's Replier. Each outgoing frame is fragmented and handed straight to the
 * app's onCharacteristicChanged. Agreement steps must come in the order 0, 1, 2, since each reads
 * state stored by the previous one.
 */
package com.branoro.doorlock.msmart;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.branoro.doorlock.msmart.common.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock's side of the link, for tests: it sits between the framework's (shadowed) GATT and
 * the app's callback, takes the app's fragments, ACKs and reassembles them, answers the key
 * agreement as the lock would (its own P-256 key, random and AES proof) and answers commands
 * through a reply table, encrypted once the session key is set.
 */
public class FakeLock extends BluetoothGattCallback {

    /** Replies by command type and first parameter byte; null means no reply. */
    public interface Replier {
        /**
         * Called under the lock's monitor for each reassembled message that is not agreement step
         * 0 to 2; parameter is the bytes between the length byte and the checksum, and the
         * returned bytes become the parameter of a reply frame with the same type and msgId.
         */
        byte[] reply(int type, byte[] parameter);
    }

    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic write;
    public final BluetoothGattCharacteristic notify;
    /**
     * Every reassembled message in arrival order, after decryption and including the agreement
     * steps, still ending with its checksum byte.
     */
    public final List<byte[]> commands = new ArrayList<>();
    /**
     * When set before step 1, the lock's proof has the low bit of its first byte flipped, so the
     * app's check of the proof fails.
     */
    public volatile boolean wrongProof;
    /**
     * Read once per message in handle; null means no command gets a reply.
     */
    public volatile Replier replier;

    private final BluetoothGattCallback app;
    private final BluetoothGatt gatt;
    private final SecureRandom random = new SecureRandom();
    /**
     * Fragments collected per package id; each array is sized by the fragment count of the first
     * fragment seen for that id and removed once every slot is filled.
     */
    private final Map<Integer, byte[][]> incoming = new HashMap<>();
    /**
     * exKey is the raw ECDH secret from step 0, which for P-256 is 32 bytes, and devRand is the
     * lock's 16-byte random from step 1, checked again in step 2.
     */
    private KeyPair keyPair;
    private byte[] exKey;
    private byte[] devRand;
    /**
     * Null until step 2 succeeds; from then on whole messages in both directions are AES/ECB/PKCS5
     * encrypted.
     */
    private volatile byte[] sessionKey;
    /**
     * Incremented before use, so the first message the lock sends uses package id 101.
     */
    private int packageId = 100;

    /**
     * The notify characteristic carries the standard 0x2902 client configuration descriptor so the
     * app can turn notifications on.
     */
    public static BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(Constants.SAMPLE128_UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_RECIVE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        return service;
    }

    /** Puts the lock's service on the gatt and itself between the gatt and the app's callback. */
    public static FakeLock attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = lockService();
        shadow.addDiscoverableService(service);
        // The app's callback must be read before setGattCallback replaces it with the lock, or
        // nothing would be forwarded.
        FakeLock lock = new FakeLock(gatt, shadow.getGattCallback(), service);
        shadow.allowCharacteristicNotification(lock.notify);
        shadow.setGattCallback(lock);
        return lock;
    }

    private FakeLock(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattService service) {
        this.gatt = gatt;
        this.app = app;
        this.service = service;
        this.write = service.getCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_WRITE);
        this.notify = service.getCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_RECIVE);
    }

    // ------------------------------------------------------------ pass-through to the app

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        app.onReadRemoteRssi(g, rssi, status);
    }

    // ------------------------------------------------------------ the lock

    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        byte[] fragment = characteristic.getValue().clone();
        // Header byte 0 holds a two-bit flag in bits 7 and 6 and the fragment number in bits 3 to
        // 0; byte 1 is the package id and the high nibble of byte 2 the fragment count.
        int flag = (fragment[0] & 0xC0) >> 6;
        if (flag != 0)
            return; // the app's ACKs and resend requests
        int no = fragment[0] & 0x0F;
        int id = fragment[1] & 0xFF;
        int total = (fragment[2] & 0xF0) >> 4;
        byte[][] parts = incoming.get(id);
        if (parts == null) {
            // Fragments may arrive in any order; the slot count comes from whichever fragment of
            // this id is seen first.
            parts = new byte[total][];
            incoming.put(id, parts);
        }
        parts[no] = Arrays.copyOfRange(fragment, 3, fragment.length);
        for (byte[] part : parts) {
            if (part == null)
                return;
        }
        incoming.remove(id);
        // ACK with flag 1 (0x40) for the package id, sent before decryption and handling, so it
        // always precedes any reply to the message.
        send(new byte[]{(byte) 0x40, (byte) id, (byte) 0x10, 0x00});
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] message = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, message, offset, part.length);
            offset += part.length;
        }
        // Decryption covers the joined message, not each fragment; before step 2 succeeds messages
        // are read as plain bytes.
        if (sessionKey != null)
            message = aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", sessionKey, message);
        handle(message);
    }

    private void handle(byte[] message) {
        // A message is type, msgId, length, parameter, checksum; the checksum is not verified
        // here.
        int type = message[0];
        byte msgId = message[1];
        byte[] parameter = Arrays.copyOfRange(message, 3, message.length - 1);
        commands.add(message);
        // Agreement steps 0 to 2 are answered internally; other type 6 messages, such as the step
        // 3 home id compare, go to the Replier.
        if (type == 6 && parameter[0] <= 2) {
            agreement(msgId, parameter);
            return;
        }
        Replier r = replier;
        byte[] reply = r == null ? null : r.reply(type, parameter);
        if (reply != null)
            sendCommand(type, msgId, reply);
    }

    private void agreement(byte msgId, byte[] parameter) {
        try {
            // Step 0: parameter bytes 1 to 64 are the app's public point as 32-byte big-endian X
            // then Y, and the reply returns the lock's new point in the same layout between two
            // leading and two trailing bytes.
            if (parameter[0] == 0) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                keyPair = generator.generateKeyPair();
                AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
                p.init(new ECGenParameterSpec("secp256r1"));
                ECParameterSpec spec = p.getParameterSpec(ECParameterSpec.class);
                // Signum 1 reads the coordinate bytes as an unsigned number.
                ECPoint appPoint = new ECPoint(new BigInteger(1, Arrays.copyOfRange(parameter, 1, 33)),
                        new BigInteger(1, Arrays.copyOfRange(parameter, 33, 65)));
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(keyPair.getPrivate());
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(appPoint, spec)), true);
                exKey = agreement.generateSecret();
                ECPoint w = ((ECPublicKey) keyPair.getPublic()).getW();
                byte[] reply = new byte[2 + 64 + 2];
                reply[0] = 0;
                reply[1] = 0;
                System.arraycopy(fixed(w.getAffineX()), 0, reply, 2, 32);
                System.arraycopy(fixed(w.getAffineY()), 0, reply, 34, 32);
                reply[66] = 0x12;
                reply[67] = 0x34;
                sendCommand(6, msgId, reply);
            } else if (parameter[0] == 1) {
                // Step 1: the proof is AES-ECB under exKey of the XOR of both 16-byte randoms; for
                // example, app byte 0x0F and lock byte 0xF0 give 0xFF.
                byte[] appRand = Arrays.copyOfRange(parameter, 1, 17);
                devRand = new byte[16];
                random.nextBytes(devRand);
                byte[] x = new byte[16];
                for (int i = 0; i < 16; i++) x[i] = (byte) (appRand[i] ^ devRand[i]);
                byte[] proof = aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", exKey, x);
                if (wrongProof)
                    proof[0] ^= 1;
                // Reply layout: step byte 1, a zero byte, devRand at 2 to 17, proof at 18 to 33.
                byte[] reply = new byte[2 + 16 + 16];
                reply[0] = 1;
                System.arraycopy(devRand, 0, reply, 2, 16);
                System.arraycopy(proof, 0, reply, 18, 16);
                sendCommand(6, msgId, reply);
            } else {
                // Step 2: the app must send AES-ECB(exKey, devRand) in parameter bytes 1 to 16;
                // the result byte is 0 on a match and 1 otherwise.
                byte[] expected = aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", exKey, devRand);
                boolean ok = Arrays.equals(expected, Arrays.copyOfRange(parameter, 1, 17));
                // Sent while sessionKey is still null, so this result goes out unencrypted and
                // only later frames are encrypted.
                sendCommand(6, msgId, new byte[]{2, (byte) (ok ? 0 : 1)});
                if (ok) {
                    byte[] sha = MessageDigest.getInstance("SHA-256").digest(devRand);
                    byte[] key = new byte[32];
                    // The session key is exKey XOR SHA-256(devRand), byte by byte over 32 bytes.
                    for (int i = 0; i < 32; i++) key[i] = (byte) (exKey[i] ^ sha[i]);
                    sessionKey = key;
                }
            }
        } catch (Exception e) {
            // Wraps any JCA failure so the callback needs no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** A command frame from the lock: type, msgId, length, parameter, negated-sum checksum. */
    public void sendCommand(int type, byte msgId, byte[] parameter) {
        byte[] frame = new byte[parameter.length + 4];
        frame[0] = (byte) type;
        frame[1] = msgId;
        // The length byte counts every byte but the checksum; parameter {2, 0} gives frame [type,
        // msgId, 5, 2, 0, checksum].
        frame[2] = (byte) (parameter.length + 3);
        System.arraycopy(parameter, 0, frame, 3, parameter.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        // Makes all frame bytes sum to 0 mod 256; for type 6, msgId 1 and parameter {2, 0} the sum
        // is 14 and the checksum 0xF2.
        frame[frame.length - 1] = (byte) -sum;
        // Encryption wraps the whole frame, so an encrypted frame is padded to a multiple of 16
        // bytes before fragmenting.
        if (sessionKey != null)
            frame = aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", sessionKey, frame);
        sendMessage(frame);
    }

    /** Fragments a message into 17-byte packages of one package id and notifies them. */
    public synchronized void sendMessage(byte[] message) {
        int id = ++packageId;
        // Ceiling of length over 17; the 72-byte step 0 frame gives 5 fragments of 17, 17, 17, 17
        // and 4 bytes.
        int total = (message.length + 16) / 17;
        for (int no = 0; no < total; no++) {
            int length = Math.min(17, message.length - no * 17);
            byte[] fragment = new byte[3 + length];
            fragment[0] = (byte) no;
            fragment[1] = (byte) id;
            // High nibble is the total, low nibble the count still to follow; with 5 fragments the
            // first gets 0x54 and the last 0x50.
            fragment[2] = (byte) ((total << 4) | (total - no - 1));
            System.arraycopy(message, no * 17, fragment, 3, length);
            send(fragment);
        }
    }

    private void send(byte[] fragment) {
        notify.setValue(fragment);
        // Delivered synchronously on the caller's thread straight into the app's callback, not
        // through the shadow.
        app.onCharacteristicChanged(gatt, notify);
    }

    public boolean hasSessionKey() {
        return sessionKey != null;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Each round idles the main looper so posted work runs, then sleeps 5 ms so work on other
        // threads can move on; the deadline is checked after idling.
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    private static byte[] fixed(BigInteger value) {
        // toByteArray gives big-endian two's complement, so a coordinate with its top bit set has
        // a leading zero sign byte (33 bytes) and small values are shorter. The last 32 bytes at
        // most are right-aligned into a zero-filled array; 33 bytes copy from index 1, and 31
        // bytes land at offset 1.
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int start = Math.max(0, raw.length - 32);
        System.arraycopy(raw, start, out, 32 - (raw.length - start), raw.length - start);
        return out;
    }

    private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) {
        try {
            // Every key passed here is 32 bytes, so each call is AES-256 with a fresh Cipher.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
