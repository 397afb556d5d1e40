/*
 * Reads a text asset from the app's assets into one string, joining its lines with their line
 * breaks dropped, so a file holding "{" and "}" on two lines gives "{}". Any failure while opening
 * or reading is printed and turns into an empty string, so callers cannot tell a missing asset
 * from an empty one.
 */
package com.belrazo.mepsdk.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAsset(Context context, String path) {
        InputStreamReader reader = null;
        BufferedReader readerImpl = null;
        try {
            InputStream json = context.getResources().getAssets()
                    .open(path);
            reader = new InputStreamReader(json);
            readerImpl = new BufferedReader(reader);

            StringBuffer buff = new StringBuffer();
            String str;
            while ((str = readerImpl.readLine()) != null) {
                buff.append(str);
            }
            return buff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (readerImpl != null) {
                    readerImpl.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
