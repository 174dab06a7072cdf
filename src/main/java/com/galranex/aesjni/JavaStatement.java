/*
 * Native encrypt and decrypt entry points; the library loads when the class initializes, and both
 * calls share the class lock.
 */
package com.galranex.aesjni;

public class JavaStatement
{
  static
  {
    System.loadLibrary("CIIIAES");
  }

  public static synchronized native int Encrypt(byte[] input, byte[] output, int length);

  public static synchronized native int Decrypt(byte[] input, byte[] output, int length);
}
