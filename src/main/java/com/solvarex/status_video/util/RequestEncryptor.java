package com.solvarex.status_video.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Its fields, serialized by Gson, start every request to the API.
 */
public class RequestEncryptor {

    /**
     * Gson names the request key after this field, so renaming it renames the key.
     */
    private final String package_name;

    public RequestEncryptor(Context context) {
        package_name = context.getPackageName();
    }

    /**
     * Encodes the request JSON as the API expects it in the "data" form field: Base64 of its UTF-8
     * bytes.
     */
    public static String encode(String json) {
        // NO_WRAP keeps it on one line; "{}" becomes "e30=".
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
