/*
 * Checks that an ExtendableSavedState written to a Parcel reads back with both named bundles and
 * its super state. It runs under Robolectric so the Android Parcel and Bundle classes work in a
 * plain JVM test.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedBundlesAndSuperStateSurviveParcel() {
        Bundle superState = new Bundle();
        superState.putString("view", "calendar");
        ExtendableSavedState state = new ExtendableSavedState(superState);
        Bundle a = new Bundle();
        a.putInt("n", 1);
        Bundle b = new Bundle();
        b.putString("s", "dos");
        state.states.put("a", a);
        state.states.put("b", b);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Form 0 reads with the plain creator and form 1 with the ClassLoaderCreator variant. The
        // position is rewound on each pass so both read the same written bytes.
        for (int form = 0; form < 2; form++) {
            parcel.setDataPosition(0);
            ExtendableSavedState read = form == 0 ? ExtendableSavedState.CREATOR.createFromParcel(parcel)
                    : ((Parcelable.ClassLoaderCreator<ExtendableSavedState>) ExtendableSavedState.CREATOR)
                    .createFromParcel(parcel, getClass().getClassLoader());
            // A count of exactly two shows that no named bundle was lost and none was added.
            assertEquals(2, read.states.size());
            assertEquals(1, read.states.get("a").getInt("n"));
            assertEquals("dos", read.states.get("b").getString("s"));
            // The super state is checked by the value it carries, not by identity, so the cast to
            // Bundle must hold after the round trip.
            assertEquals("calendar", ((Bundle) read.getSuperState()).getString("view"));
        }
        parcel.recycle();
    }
}
