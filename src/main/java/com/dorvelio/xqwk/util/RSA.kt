/*
 * Signs text with a private key and encrypts text with a public key, both given as Base64-encoded
 * DER. encrypt cuts the UTF-8 bytes into chunks, encrypts each chunk and joins the cipher blocks
 * before encoding them.
 */
package com.dorvelio.xqwk.util

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA helpers on Base64 keys: SHA1withRSA signatures (PKCS#8 private key) and PKCS#1 encryption
 * (X.509 public key) in 117-byte blocks. Both return Base64 text and throw on a bad key.
 */
object RSA {

    private const val SIGN_ALGORITHMS = "SHA1WithRSA"
    /**
     * PKCS#1 v1.5 padding takes 11 bytes, so 117 is what one block holds under a 1024-bit
     * (128-byte) key.
     */
    private const val MAX_ENCRYPT_BLOCK = 117

    @JvmStatic
    fun sign(content: String, privateKey: String): String {
        // Base64.DEFAULT decoding tolerates line breaks in the key text.
        val keySpec = PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))
        val priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec)
        val signature = Signature.getInstance(SIGN_ALGORITHMS)
        signature.initSign(priKey)
        signature.update(content.toByteArray(Charsets.UTF_8))
        // NO_WRAP keeps the signature on one line with no trailing newline.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun encrypt(content: String, publicKey: String): String {
        val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
        val pubKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val data = content.toByteArray(Charsets.UTF_8)
        val out = java.io.ByteArrayOutputStream()
        var offset = 0
        // A 300-byte text goes in as 117 + 117 + 66 bytes and gives three cipher blocks back to
        // back; empty text gives no blocks.
        while (offset < data.size) {
            val len = minOf(MAX_ENCRYPT_BLOCK, data.size - offset)
            out.write(cipher.doFinal(data, offset, len))
            offset += len
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
