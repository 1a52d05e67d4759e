/*
 * Two Robolectric tests of the hot-fix flow. The first starts a JDK HttpServer on a free loopback
 * port that answers the patch query with JSON and serves the patch bytes, points Config at it, and
 * sets up the SophixManager singleton with the app, version, secrets and two callbacks. It then
 * triggers a query, polls until a relaunch status shows up, and checks the statuses, the stored
 * version, the posted form and its signature before cleaning the patch away. The second test calls
 * SecretStore.verify directly. Both share the private helpers that build the zip, the keys, the
 * signature and the MD5.
 */
package com.taobao.sophix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.taobao.sophix.config.Config;
import com.taobao.sophix.config.PatchManager;
import com.taobao.sophix.config.SecretStore;
import com.taobao.sophix.config.SophixManagerImpl;
import com.taobao.sophix.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The hot-fix manager's patch query, download, check and install against a small hot-fix server on
 * 127.0.0.1 (Config's host points there).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SophixManagerTest {

    @Test
    public void queriesChecksAndInstallsANewerPatchThenCleansIt() throws Exception {
        // A fresh RSA pair for each run: its public half goes to the manager through setSecrets
        // and its private half signs the patch, so only a signature from this pair should pass.
        KeyPair keys = rsaKeys();
        final byte[] patch = patchArchive();
        final Map<String, String> query = new TreeMap<>();
        // Port 0 lets the OS pick a free port, which is read back for the URLs below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The answer offers version 3 with a download URL on this same server, plus the MD5 and
        // signature of exactly the bytes served at /p.jar.
        final String answer = "{\"patchVersion\":3,\"url\":\"" + base + "/p.jar\",\"md5\":\"" + md5(patch)
                + "\",\"signature\":\"" + sign(keys, patch) + "\"}";
        server.createContext("/hotfix/patch/query", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                // The limit of 2 splits only at the first '=', so an '=' inside a value stays part
                // of that value.
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/p.jar", exchange -> reply(exchange, patch));
        server.start();
        // These static fields send the manager's requests to the loopback server instead of its
        // normal host.
        Config.protocol = "http://";
        Config.currentHost = "127.0.0.1:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        // Gives the app's package info an empty meta-data Bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        // The callbacks add to these lists while the loop below reads them, possibly on other
        // threads, so copy-on-write lists are used.
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        SophixManager.Internal manager = SophixManager.getInstance().internal();
        manager.setApplication(app);
        manager.setAppVersion("1.0");
        manager.setSecrets("id-secret", "app-secret", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        manager.setListener((mode, code, info, version) -> statuses.add(code));
        final List<Integer> globalModes = new CopyOnWriteArrayList<>();
        manager.patchCallback = (mode, status, info, diffCut) -> globalModes.add(mode);
        manager.initialize();
        assertTrue(manager.initialized);

        // Results come back only through the listeners, so the loop below polls for them.
        manager.queryAndLoadNewPatch();
        long end = System.currentTimeMillis() + 15000;
        // Waits in 20 ms steps until the relaunch code arrives, three statuses have been
        // collected, or 15 s have passed; the assertion below then needs exactly two.
        while (!statuses.contains(PatchManager.CODE_LOAD_RELAUNCH) && statuses.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.stop(0);

        // The two expected statuses, in this order: 0 first, then the relaunch code.
        assertEquals("[0, " + PatchManager.CODE_LOAD_RELAUNCH + "]", statuses.toString());
        int normal = SophixManagerImpl.PatchType.PATCH_NORMAL.ordinal();
        assertEquals("the global callback hears each status with the patch mode", "[" + normal + ", " + normal + "]", globalModes.toString());
        assertTrue(new File(manager.getPatchManager().getPatchPath()).isFile());
        assertEquals(3, manager.getPatchVersion());
        // The version 3 from the answer must be both held by the manager and stored under the
        // "hpatch_version" preference.
        assertEquals(3, SharedPrefs.getInt(app, "hpatch_version", 0));
        assertEquals("id-secret", query.get("idSecret"));
        // No patch was installed before this query, so the client reports version 0.
        assertEquals("0", query.get("patchVersion"));
        assertFalse(query.get("utdid").isEmpty());
        // The signature is taken out first, so that signing the remaining fields with the same app
        // secret must reproduce it.
        String sign = query.remove("sign");
        SecretStore check = new SecretStore();
        check.setAppSecret("app-secret");
        assertEquals(check.sign(query), sign);

        manager.cleanPatches();
        assertFalse(new File(manager.getPatchManager().getPatchPath()).exists());
    }

    @Test
    public void acceptsOnlyAPatchWithItsMd5AndRsaSignature() throws Exception {
        KeyPair keys = rsaKeys();
        byte[] patch = patchArchive();
        SecretStore store = new SecretStore();
        store.setRsaSecret(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        String signature = sign(keys, patch);

        assertTrue(store.verify(patch, md5(patch), signature));
        byte[] tampered = patch.clone();
        // Flips the lowest bit of the last byte. The MD5 is recomputed to match, so only the RSA
        // signature can reject it.
        tampered[tampered.length - 1] ^= 1;
        assertFalse(store.verify(tampered, md5(tampered), signature));
        assertFalse(store.verify(patch, md5(tampered), signature));
        // A valid signature from a different key pair must also be refused.
        assertFalse(store.verify(patch, md5(patch), sign(rsaKeys(), patch)));
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * The try-with-resources closes the ZipOutputStream before toByteArray, which writes the
     * central directory, so the bytes form a complete one-entry archive.
     */
    private static byte[] patchArchive() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex\n035".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String sign(KeyPair keys, byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the JSON
        // string.
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // The & 0xff makes each byte unsigned, so %02x gives two lowercase hex digits; for
            // example byte -1 becomes 255 and then "ff", and a 16-byte digest gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // Giving the exact body length sets Content-Length. The headers must be sent before the
        // body is written, and closing the body stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
