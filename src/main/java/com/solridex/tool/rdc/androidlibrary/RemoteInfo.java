package com.solridex.tool.rdc.androidlibrary;

/**
 * A remote server's connection, as the remote-server callbacks pass it. No remote server is in
 * this app, so nothing creates one.
 */
public class RemoteInfo {
}
