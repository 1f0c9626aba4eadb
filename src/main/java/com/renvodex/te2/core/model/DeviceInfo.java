package com.renvodex.te2.core.model;

/**
 * Extra device information sent with a device information event.
 */
public class DeviceInfo {
}
