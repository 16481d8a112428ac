/*
 * Rebuilds a Bitmap kept in the "sp" preferences as Base64 raw pixel bytes plus width, height and
 * config name, all under keys prefixed by the given key. Returns null when no pixels are stored or
 * rebuilding throws.
 */
package com.garneza.alarm.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.nio.ByteBuffer;

public class ImageUtil {


    public static Bitmap getImageFromSP(String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(AlarmUtil.SP_NAME, Context.MODE_PRIVATE);
        String encodedBitmap = sp.getString(key + "profilePictureEncoded", "");
        byte[] decodedByteArray = Base64.decode(encodedBitmap, Base64.DEFAULT);
        if (!encodedBitmap.equals("")) {
            int w = sp.getInt(key + "Width", 0);
            int h = sp.getInt(key + "Height", 0);
            String config = sp.getString(key + "config", "");
            try {
                // valueOf throws for a name that is no Bitmap.Config constant.
                // copyPixelsFromBuffer throws when there are fewer bytes than the bitmap needs,
                // e.g. 40000 for 100 by 100 ARGB_8888.
                Bitmap decodedByte = Bitmap.createBitmap(w, h, Bitmap.Config.valueOf(config));
                ByteBuffer decodedBuffer = ByteBuffer.wrap(decodedByteArray);
                decodedBuffer.rewind();
                decodedByte.copyPixelsFromBuffer(decodedBuffer);
                return decodedByte;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
