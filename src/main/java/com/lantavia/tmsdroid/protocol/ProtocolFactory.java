/*
 * Declares a public class that has no fields or methods.
 */
package com.lantavia.tmsdroid.protocol;

public class ProtocolFactory {
}
