package com.lanravo.model.events;

/**
 * Posted on the bus when the footer of the home screen should show new user values.
 */
public class FooterUpdateEvent {
}
