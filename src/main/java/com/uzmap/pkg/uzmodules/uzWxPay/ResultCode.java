/*
 * Numeric codes reported to callers: -1 for an unknown error and 0 for success.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

public class ResultCode {

    public static int UNKOWN_ERR = -1;
    public static int SUCCESS = 0;
}
