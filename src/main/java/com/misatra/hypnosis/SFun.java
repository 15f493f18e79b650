/*
 * Reads a raw resource whole into a byte array through an 8 KB buffer; an instance only keeps the
 * Context it was given.
 */
package com.misatra.hypnosis;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SFun {
    private Context myActivity;

    public SFun(Context context) {
        this.myActivity = context;
    }

    // Reads the whole raw resource with the given id, such as a spiral GIF.
    public static byte[] readRawByteArray(Resources resources, int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = resources.openRawResource(id)) {
            // Only the n bytes just read are written, so a short final read adds no stale bytes
            // left in the buffer from the read before.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A read failure becomes the unchecked NotFoundException, so callers need no catch and
            // get the same type openRawResource throws for an unknown id.
            throw new Resources.NotFoundException("raw resource " + id + " could not be read");
        }
        return out.toByteArray();
    }
}
