package com.obleren.userinfoconfig.http;

/**
 * No network: the lists show their network-error view instead of a message.
 */
public class NetworkConnectionException extends Exception {
}
