package com.solnoro.powerful.device;

/**
 * Floating-window (overlay) permission on PermissionHelper's device type C: checked and asked for
 * as on type A.
 */
public class FloatPermissionTypeC extends FloatPermissionTypeA {
}
