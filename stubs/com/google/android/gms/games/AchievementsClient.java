// Stand-in for Google Play Games achievements (games service that can't be had here): records what it is given.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /** Unlocked achievement ids and the last steps set per id, for tests to inspect. */
    public static final Set<String> UNLOCKED = Collections.synchronizedSet(new LinkedHashSet<String>());
    public static final Map<String, Integer> STEPS = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

    AchievementsClient() {
    }

    public void unlock(String id) {
        UNLOCKED.add(id);
    }

    public void setSteps(String id, int numSteps) {
        STEPS.put(id, numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
