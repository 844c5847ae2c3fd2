package com.torratro.util;

import android.content.Context;

import java.io.File;

public class CacheDirHelper {

    /** The app's own cache folder. */
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
