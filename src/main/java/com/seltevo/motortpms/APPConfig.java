/*
 * Holds one compile-time flag, IS_TEST, currently set to false.
 */
package com.seltevo.motortpms;

public class APPConfig {
    public static final boolean IS_TEST = false;
}
