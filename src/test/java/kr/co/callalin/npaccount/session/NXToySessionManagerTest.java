/*
 * Sets npsn, token, login type and GC id on one NXToySessionManager's session, saves it, and reads
 * the values back through a second manager on the same context, so they must come from storage
 * rather than the first manager's memory; after the "NXToySession" preferences are cleared, a new
 * manager reports login type -1.
 */
package kr.co.callalin.npaccount.session;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import kr.co.callalin.toy.session.NXToySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NXToySessionManagerTest {

    @Test
    public void aSavedSessionIsLoadedOnTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        NXToySessionManager manager = new NXToySessionManager(context);
        NXToySession session = manager.getSession();
        session.setNpsn(1000123L);
        session.setNPToken("TOKEN");
        session.setType(9999);
        session.setGcId("gc-1");
        // save() writes the values; the manager built next reads what it wrote.
        manager.save();

        NXToySession loaded = new NXToySessionManager(context).getSession();
        assertEquals(1000123L, loaded.getNpsn());
        assertEquals("TOKEN", loaded.getNptoken());
        assertEquals(9999, loaded.getType());
        assertEquals("gc-1", loaded.getGcId());
        // Nothing saved yet in a fresh store: nobody is signed in.
        context.getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit().clear().commit();
        // A manager over an empty store starts with type -1, the signed-out value.
        assertEquals(-1, new NXToySessionManager(context).getSession().getType());
    }
}
