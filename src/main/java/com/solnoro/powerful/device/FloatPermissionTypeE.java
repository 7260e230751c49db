package com.solnoro.powerful.device;

/**
 * Floating-window (overlay) permission on PermissionHelper's device type E: checked and asked for
 * as on type A.
 */
public class FloatPermissionTypeE extends FloatPermissionTypeA {
}
