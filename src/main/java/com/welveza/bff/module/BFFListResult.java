package com.welveza.bff.module;

/**
 * A page of a BFF list answer; its items are read by no caller yet.
 */
public class BFFListResult<T> {
}
