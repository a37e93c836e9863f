package com.lanravo.model.events;

/**
 * Bus event for a changed user.
 */
public class UserUpdateEvent {
}
