/*
 * Stand-in for the QQ sign-in SDK's error (not the real SDK): the stand-in never fails, so it
 * carries nothing.
 */
package com.tencent.tauth;

public class UiError {
}
