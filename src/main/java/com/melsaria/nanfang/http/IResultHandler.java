package com.melsaria.nanfang.http;

/**
 * Declares no methods, so any class can be passed as a handler.
 */
public interface IResultHandler {
}
