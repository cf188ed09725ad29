/*
 * Stand-in for Novate's error type (no registry serves Novate): the error a DownLoadCallBack
 * receives, carrying the message of what went wrong.
 */
package com.tamic.novate;

public class Throwable extends Exception {

    public Throwable(java.lang.Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
