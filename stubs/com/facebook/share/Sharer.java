// Stand-in for the Facebook SDK's Sharer (share SDK that can't be had here): its share result.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
