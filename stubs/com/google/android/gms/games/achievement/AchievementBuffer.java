// Stand-in for Google Play Games v1 (games service that can't be had here): a loaded list of achievements.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
    }
}
