// Stand-in for the ad service's LoadAdError (com.google.android.gms.ads): why an ad did not load.
package com.google.android.gms.ads;

/**
 * Unlike the library class, this stub extends no AdError and carries no response info.
 */
public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;
    private final LoadAdError cause;

    public LoadAdError(int code, String message, String domain, LoadAdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    public LoadAdError getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
