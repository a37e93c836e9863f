package com.lanravo.model;

/**
 * The user's ticketz tier (GET /v1/ticketz). None of its fields is read.
 */
public class TicketzTierStatus {
}
