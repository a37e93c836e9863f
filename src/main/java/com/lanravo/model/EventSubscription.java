package com.lanravo.model;

/**
 * A tournament notification subscription (POST/DELETE /v1/tournaments/{id}/notification_subscriptions). None of its fields is read.
 */
public class EventSubscription {
}
