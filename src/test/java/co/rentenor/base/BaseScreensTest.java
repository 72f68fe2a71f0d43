/*
 * Extends the base activity and fragment classes as their callers would. Host shows Page fragments
 * through showFragment with one named argument, and Page builds its view from that argument and
 * hands it back through the base fragment's fragmentView field. Bar checks that the action bar
 * activity gets a support action bar once an AppCompat theme is set before its creation.
 */
package co.rentenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The base screens as the library's callers extend them. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void aBaseActivityShowsBaseFragmentsWithTheirArgumentsAndAnActionBarActivityHasItsBar() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The key and value passed here reach the fragment's arguments, where Page reads them back
        // with getSerializable.
        Page page = (Page) host.showFragment(new Page(), android.R.id.content, "card", "8600010100012345010000");
        // Runs the pending fragment transaction, so onCreateView has been called before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The base fragment's context field holds the hosting activity.
        assertSame(host, page.context);
        assertEquals("8600010100012345010000", ((TextView) page.fragmentView).getText());
        Page next = (Page) host.showFragment(new Page(), android.R.id.content, "card", "8600010100012345020000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8600010100012345020000", ((TextView) next.fragmentView).getText());
        // The second fragment replaces the first in the content view, leaving one child, not two.
        assertEquals(1, ((ViewGroup) host.findViewById(android.R.id.content)).getChildCount());
        host.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        Bar bar = Robolectric.buildActivity(Bar.class).setup().get();
        assertNotNull(bar.getSupportActionBar());
    }

    public static class Host extends Basev4Activity {
    }

    public static class Bar extends Basev4ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because an AppCompat activity needs an
            // AppCompat theme when its window is set up.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public static class Page extends Basev4Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // context and fragmentView are fields of Basev4Fragment; fragmentView is set so the
            // test can read the view back.
            TextView card = new TextView(context);
            card.setText((String) getArguments().getSerializable("card"));
            fragmentView = card;
            return fragmentView;
        }
    }
}
