/*
 * Holds a single static debug-mode switch, which starts as false.
 */
package com.drateria.base.config;

/**
 * 程序标记
 *
 */
public abstract class Flags {

    public static boolean debugMode;

}
