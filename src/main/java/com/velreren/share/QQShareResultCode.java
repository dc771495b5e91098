/*
 * Maps a numeric result code from a QQ share response to a string resource id, which the share
 * listener shows as a toast; one static method does the mapping and keeps no state.
 */
package com.velreren.share;

import com.velreren.publicLib.R;

public class QQShareResultCode {

    /**
     * Returns the matching resource for each listed code. Any other value, negative ones included,
     * falls to the default and gets the same resource as 0, so the caller always has an id to
     * show.
     */
    public static int getResult(int ret) {
        int result;
        switch (ret) {
            case 0:
                result = R.string.errcode_success;
                break;
            case 100044:
                result = R.string.qq100044;
                break;
            case 110201:
                result = R.string.qq110201;
                break;
            case 110401:
                result = R.string.qq110401;
                break;
            case 110404:
                result = R.string.qq110404;
                break;
            case 110405:
                result = R.string.qq110405;
                break;
            case 110406:
                result = R.string.qq110406;
                break;
            case 110407:
                result = R.string.qq110407;
                break;
            case 110500:
                result = R.string.qq110500;
                break;
            case 110501:
                result = R.string.qq110501;
                break;
            case 110502:
                result = R.string.qq110502;
                break;
            case 110503:
                result = R.string.qq110503;
                break;
            case 110504:
                result = R.string.qq110504;
                break;
            default:
                result = R.string.errcode_success;
                break;
        }
        return result;
    }
}
