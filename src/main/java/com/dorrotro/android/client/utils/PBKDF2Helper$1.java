/*
 * Wraps a raw byte array as a SecretKey whose algorithm name is read from the given Mac on each
 * call, with RAW as its format.
 */
package com.dorrotro.android.client.utils;

import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

// Raw secret key reporting the algorithm of the given MAC
class PBKDF2Helper$1 implements SecretKey {
  private final Mac mac;
  private final byte[] keyBytes;

  PBKDF2Helper$1(Mac mac, byte[] keyBytes) {
    this.mac = mac;
    this.keyBytes = keyBytes;
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true; 
    if (other == null || getClass() != other.getClass())
      return false; 
    SecretKey secretKey = (SecretKey)other;
    // Equal only to another instance of this class that holds the same bytes and an algorithm name
    // matching ignoring case.
    return (this.mac.getAlgorithm().equalsIgnoreCase(secretKey.getAlgorithm()) && Arrays.equals(this.keyBytes, secretKey.getEncoded()));
  }
  
  @Override
  public String getAlgorithm() {
    return this.mac.getAlgorithm();
  }
  
  @Override
  public byte[] getEncoded() {
    return this.keyBytes;
  }
  
  @Override
  public String getFormat() {
    return "RAW";
  }
  
  @Override
  public int hashCode() {
    // Lower-casing the algorithm with a fixed locale keeps the hash the same for keys that equals
    // treats as equal despite differences in case.
    return Arrays.hashCode(this.keyBytes) * 41 + this.mac.getAlgorithm().toLowerCase(Locale.ENGLISH).hashCode();
  }
}
