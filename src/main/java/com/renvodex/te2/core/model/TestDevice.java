package com.renvodex.te2.core.model;

/**
 * The server's answer to a test device registration.
 */
public class TestDevice {
}
