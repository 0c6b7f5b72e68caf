/*
 * Single-method callback that receives a boolean mount state as isMount.
 */
package com.jalnenor.dnote.api;

public interface OnSdMount
{
    void isMounted(boolean isMount);
}
