// Stand-in for the Braze SDK's IEventSubscriber (CRM service that can't be had here).
package com.braze.events;

public interface IEventSubscriber<T> {
    void trigger(T event);
}
