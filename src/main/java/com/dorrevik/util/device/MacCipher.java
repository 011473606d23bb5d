package com.dorrevik.util.device;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the stored MAC address with a key (the package name): the text's UTF-8 bytes XOR the
 * key's bytes, in Base64; decode reverses it.
 */
final class MacCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final byte[] key;

    MacCipher(String key) {
        this.key = key.getBytes(UTF8);
    }

    String encode(String plain) {
        return Base64.encodeToString(xor(plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    String decode(String encoded) {
        return new String(xor(Base64.decode(encoded, Base64.NO_WRAP)), UTF8);
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
