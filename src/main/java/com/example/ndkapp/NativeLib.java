package com.example.ndkapp;

/**
 * Every method calls into native-lib, which is loaded once when this class is first used. All
 * arguments and results are strings.
 */
public class NativeLib {

    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    public static native String LoadSilkPage(String params);

    public static native String RunSilk(String str);

    public static native String RunSilkFile(String params);

    public static native String SetGlobal(String name, String params);

    public static native String GetGlobal(String name);
}
