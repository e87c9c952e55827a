package com.elnoren.mobile.note;

/**
 * Reply of the request that attaches red packets to a note reply; the editor does not read it.
 */
public class RedpacketAttchResult {
}
