// Stand-in for the Braze SDK's IValueCallback (CRM service that can't be had here).
package com.braze.events;

public interface IValueCallback<T> {
    void onSuccess(T value);
}
