package com.telrivo.auth;

import java.util.EventListener;

/**
 *
 * Online admin event listener.
 * <p>
 *
 *
 */
public interface OnlineAdminListener extends EventListener {
    /**
     * Notifies this listener that the data has changed.
     *
     *  An OnlineAdminEvent instance.
     */
    void dataChanged(OnlineAdminEvent event);
}
