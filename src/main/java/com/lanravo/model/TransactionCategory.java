package com.lanravo.model;

/**
 * A transaction category (GET /v1/transaction_categories). None of its fields is read.
 */
public class TransactionCategory {
}
