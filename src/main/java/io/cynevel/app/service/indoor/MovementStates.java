/*
 * Defines the movement states, with Unknown alongside Stationary and Moving.
 */
package io.cynevel.app.service.indoor;

public class MovementStates {
    public enum Movement {
        Stationary, Moving, Unknown
    }
}
