// Stand-in for the simbiose Encryption library: encrypts and decrypts text with javax.crypto using the algorithms set on its Builder.
package se.simbio.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private final Builder b;

    private Encryption(Builder builder) {
        b = builder;
    }

    /**
     * The library returns null for null data, but here a null argument throws
     * NullPointerException.
     */
    public String encrypt(String data) throws GeneralSecurityException, UnsupportedEncodingException {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(b.charsetName)), b.base64Mode);
    }

    /**
     * As with encrypt, null data throws here instead of giving null as in the library.
     */
    public String decrypt(String data) throws GeneralSecurityException, UnsupportedEncodingException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, b.base64Mode)), b.charsetName);
    }

    // The key is the digest of the key text stretched with the salt by the secret-key type (e.g. PBKDF2).
    private Cipher cipher(int mode) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance(b.digestAlgorithm).digest(b.key.getBytes(b.charsetName));
        char[] password = Base64.encodeToString(digest, Base64.NO_WRAP).toCharArray();
        PBEKeySpec spec = new PBEKeySpec(password, b.salt.getBytes(b.charsetName), b.iterationCount, b.keyLength);
        byte[] key = SecretKeyFactory.getInstance(b.secretKeyType).generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance(b.algorithm);
        cipher.init(mode, new SecretKeySpec(key, b.algorithm.split("/")[0]), new IvParameterSpec(b.iv), b.secureRandom);
        return cipher;
    }

    public static class Builder {
        private byte[] iv;
        private String key;
        private String salt;
        private int keyLength;
        private String charsetName;
        private int iterationCount;
        private String digestAlgorithm;
        private int base64Mode;
        private String algorithm;
        private String secureRandomAlgorithm;
        private String secretKeyType;
        private SecureRandom secureRandom;

        public Builder setIv(byte[] iv) {
            this.iv = iv;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSalt(String salt) {
            this.salt = salt;
            return this;
        }

        public Builder setKeyLength(int keyLength) {
            this.keyLength = keyLength;
            return this;
        }

        public Builder setCharsetName(String charsetName) {
            this.charsetName = charsetName;
            return this;
        }

        public Builder setIterationCount(int iterationCount) {
            this.iterationCount = iterationCount;
            return this;
        }

        public Builder setDigestAlgorithm(String digestAlgorithm) {
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

        public Builder setBase64Mode(int base64Mode) {
            this.base64Mode = base64Mode;
            return this;
        }

        public Builder setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public Builder setSecureRandomAlgorithm(String secureRandomAlgorithm) {
            this.secureRandomAlgorithm = secureRandomAlgorithm;
            return this;
        }

        public Builder setSecretKeyType(String secretKeyType) {
            this.secretKeyType = secretKeyType;
            return this;
        }

        public Encryption build() throws NoSuchAlgorithmException {
            secureRandom = SecureRandom.getInstance(secureRandomAlgorithm);
            return new Encryption(this);
        }
    }
}
