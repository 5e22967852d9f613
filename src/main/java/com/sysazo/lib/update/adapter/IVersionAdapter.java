package com.sysazo.lib.update.adapter;

/**
 * What an own parser (OnOwnCheckUpdateListener) makes of a version answer. Nothing reads its
 * members yet, so it declares none.
 */
public interface IVersionAdapter {
}
