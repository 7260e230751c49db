package com.solnoro.powerful.device;

/**
 * Floating-window (overlay) permission on PermissionHelper's device type D: checked and asked for
 * as on type A.
 */
public class FloatPermissionTypeD extends FloatPermissionTypeA {
}
