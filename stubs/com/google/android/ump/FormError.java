/*
 * Stand-in for the consent platform's error type, so that the project builds and runs without the
 * platform.
 */
package com.google.android.ump;

public class FormError {}
