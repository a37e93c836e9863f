/*
 * Lazily creates a single helper bound to the first Context it receives, and can read the raw
 * theme resource into a String.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeManagerUtil
{
    private static ThemeManagerUtil mInstance;
    private        Context          mContext;

    private ThemeManagerUtil(Context context)
    {
        mContext = context;
    }

    /**
     * Reads once into a buffer sized by available(), then turns the bytes into text with the
     * platform default charset.
     */
    private String getThemeJsonString() throws IOException
    {
        InputStream is = mContext.getResources().openRawResource(R.raw.theme);
        byte[]      buffer = new byte[is.available()];

        is.read(buffer);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(buffer);
        outputStream.close();
        is.close();

        return outputStream.toString();
    }

    public static ThemeManagerUtil instance(Context context)
    {
        if (mInstance == null) {
            mInstance = new ThemeManagerUtil(context);
        }

        return mInstance;
    }
}
