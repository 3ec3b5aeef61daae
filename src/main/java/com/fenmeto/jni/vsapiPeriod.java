package com.fenmeto.jni;

/**
 * Holder named by a vsapi signature. The app reads none of its fields.
 */
public class vsapiPeriod
{
}
