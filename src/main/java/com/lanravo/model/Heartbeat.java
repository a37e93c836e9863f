package com.lanravo.model;

/**
 * Reply to a match heartbeat (POST .../players/{player}/heartbeats). None of its fields is read.
 */
public class Heartbeat {
}
