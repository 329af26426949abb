package com.evsabex.ismartandroid2.adapter;

/**
 * Entry of iSmartApplication.securityMap (keyed by device address). Nothing in the app reads or
 * writes an entry's content yet, so it holds no fields.
 */
public class SecurityLightItem {
}
