package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit handed to Fabric.with (no registry serves it). It reports
 * nothing.
 */
public class Crashlytics {
}
