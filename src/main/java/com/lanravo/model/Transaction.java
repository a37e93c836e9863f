package com.lanravo.model;

/**
 * A user transaction (GET /v1/users/{id}/transactions; also the download-token request body). None of its fields is read.
 */
public class Transaction {
}
