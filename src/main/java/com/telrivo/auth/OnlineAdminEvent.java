package com.telrivo.auth;

import java.util.EventObject;

/**
 *
 * Online admin event.
 * <p>
 *
 *
 * @see OnlineAdminListener
 */
public class OnlineAdminEvent extends EventObject {
    /**
     * The number of logged in admins.
     */
    private int currentNumberOfOnlineAdmins;

    /**
     * Constructor.
     *
     * @param source the source of this event.
     * @param numberOfOnlineAdmins the number of online admins
     */
    public OnlineAdminEvent(Object source, int numberOfOnlineAdmins) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        currentNumberOfOnlineAdmins = numberOfOnlineAdmins;
    }

    /**
     * Returns the current number of online admins.
     *
     *  The number of online admins.
     */
    public int getCurrentNumberOfOnlineAdmins() {
        // Count captured when the event was created; it does not follow later logins.
        return currentNumberOfOnlineAdmins;
    }
}
