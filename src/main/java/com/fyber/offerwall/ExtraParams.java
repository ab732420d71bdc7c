/*
 * Parameter provider whose kind selects the output. Kind 0 returns an empty map. Any other kind
 * returns a single orientation entry read from the shared HostInfo, or an empty map while no
 * HostInfo exists. The whole lookup runs while holding this object's lock.
 */
package com.fyber.offerwall;

import com.fyber.Fyber;

import java.util.Collections;
import java.util.Map;

public final class ExtraParams implements ParamProvider
{
    public final int kind;

    public ExtraParams(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Map getParams() {
        synchronized (this) {
            switch (this.kind) {
                case 0: {
                    Fyber.getConfigs().settings.getClass();
                    return Collections.EMPTY_MAP;
                }
                default: {
                    final HostInfo instance = HostInfo.instance;
                    Map map;
                    if (instance == null) {
                        map = Collections.EMPTY_MAP;
                    }
                    else {
                        // Indexed by display rotation, shifted by one when the device's natural
                        // orientation is landscape: with landscape set and rotation 1, index 2
                        // gives portrait.
                        final String[] array = { "portrait", "landscape", "portrait", "landscape", "portrait" };
                        final int rotation = instance.windowManager.getDefaultDisplay().getRotation();
                        map = Collections.singletonMap("orientation", array[instance.landscape ? (rotation + 1) : rotation]);
                    }
                    return map;
                }
            }
        }
    }
}
