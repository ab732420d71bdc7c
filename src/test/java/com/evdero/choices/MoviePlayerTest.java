/*
 * A single scenario drives the movie player that the activity registers through the native shadow.
 * A raw-resource clip is placed in the activity's content view at the requested position, and a
 * restart swaps in a fresh view. A stop followed by a clip that does not exist leaves no movie
 * view behind. Each player call is followed by idling the main looper before its view is
 * inspected.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.App.class)
public class MoviePlayerTest {
    @Test
    public void theGamesPlayerPlaysARawClipOverTheGame() {
        // Clears any player captured earlier, so the one read below is the one this activity's
        // setup registered.
        GameNatives.reset();
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        MoviePlayer player = GameNatives.moviePlayer;

        // The fourth argument, 20, is what the view's Y is checked against.
        player.startMovie("placeholder_movie", true, 10, 20, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView first = player.m_videoView;
        assertSame(content, first.getParent());
        assertEquals(20f, first.getY(), 0f);
        // The clip name resolves to a raw resource URI under the app's package.
        assertEquals("android.resource://com.evdero.choices/raw/placeholder_movie", shadowOf(first).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(first).getCurrentVideoState());

        player.restartCurrentMovie();
        shadowOf(Looper.getMainLooper()).idle();
        // Restart detaches the old view instead of reusing it.
        assertNull(first.getParent());
        assertNotSame(first, player.m_videoView);
        assertSame(content, player.m_videoView.getParent());

        player.stopCurrentMovie();
        shadowOf(Looper.getMainLooper()).idle();
        // A looping clip's end that arrives after the stop replays its own view, not a missing one.
        shadowOf(first).getOnCompletionListener().onCompletion(null);
        player.startMovie("no_such_movie", false, 0, 0, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        // A name with no matching clip leaves no view at all.
        assertNull(player.m_videoView);
        // Only one child remains in content, so no movie view is left after the stop and the
        // failed start.
        assertEquals(1, content.getChildCount());
    }
}
