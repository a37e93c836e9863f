package com.lanravo.model;

/**
 * A ticketz prize (GET /v1/ticketz_prizes). None of its fields is read.
 */
public class TicketzPrize {
}
