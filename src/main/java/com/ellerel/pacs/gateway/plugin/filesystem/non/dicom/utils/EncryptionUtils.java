/*
 * Encrypts a path string into a URL-safe id, and decrypts it back, with one AES key held by a
 * singleton created on first use. encrypt puts a fresh random 12-byte IV in front of the GCM
 * ciphertext and tag. decrypt splits the decoded bytes the same way, so the two share that layout
 * and the key.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.UncheckedException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a file path into an opaque id and back: AES-GCM, written as URL-safe Base64 so that the id can be a file name
 * and travel in a URL. The key is derived from the {@code NON_DICOM_ENCRYPTION_KEY} environment variable; without it
 * a random key is made, and ids then last only as long as this process.
 */
public final class EncryptionUtils {

    private static final Logger log = LoggerFactory.getLogger(EncryptionUtils.class);
    private static final String KEY_VARIABLE = "NON_DICOM_ENCRYPTION_KEY";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The first 12 bytes of a decoded id are the IV, so this constant fixes where the ciphertext
     * starts.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes. An N-byte UTF-8 path thus gives 12+N+16 bytes: N=20 gives 48
     * bytes, or 64 Base64 characters without padding.
     */
    private static final int TAG_BITS = 128;

    private static EncryptionUtils instance;

    private final SecretKey key;
    /**
     * One SecureRandom is shared by all encrypt calls on the singleton.
     */
    private final SecureRandom random = new SecureRandom();

    private EncryptionUtils(SecretKey key) {
        this.key = key;
    }

    /**
     * Synchronized so that the key is made only once, even when the first calls run at the same
     * time.
     */
    public static synchronized EncryptionUtils getInstance() {
        if (instance == null) {
            instance = new EncryptionUtils(makeKey(System.getenv(KEY_VARIABLE)));
        }
        return instance;
    }

    private static SecretKey makeKey(String secret) {
        try {
            // An unset or empty variable gives a fresh random 256-bit key, so ids from an earlier
            // run fail to decrypt.
            if (secret == null || secret.isEmpty()) {
                log.warn("{} is not set: document ids are valid for this process only", KEY_VARIABLE);
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                return generator.generateKey();
            }
            // A set secret is hashed with SHA-256 to exactly 32 bytes, an AES-256 key. A secret of
            // any length works, and the same secret gives the same key across restarts.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV is made on every call, so the same path gives a different id each
            // time. With GCM, an IV must never be reused under the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            // doFinal returns the ciphertext with the tag appended.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] id = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
            // Padding is dropped, so an id holds only letters, digits, '-' and '_'.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
        } catch (GeneralSecurityException e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String decrypt(String id) {
        try {
            // Text that is not valid Base64, or decodes to fewer than 12 bytes, throws
            // IllegalArgumentException, which is wrapped below.
            byte[] data = Base64.getUrlDecoder().decode(id);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // A wrong key or an altered id fails tag verification with AEADBadTagException, a
            // GeneralSecurityException, and is rethrown as UncheckedException naming the id.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new UncheckedException("Invalid id '" + id + "'", e);
        }
    }
}
