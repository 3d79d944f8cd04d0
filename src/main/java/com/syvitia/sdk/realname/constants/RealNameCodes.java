/*
 * Groups four string constants, each named after its own six-digit value.
 */
package com.syvitia.sdk.realname.constants;

public interface RealNameCodes {
    String CODE_290101 = "290101";
    String CODE_290102 = "290102";
    String CODE_290103 = "290103";
    String CODE_290104 = "290104";
}
