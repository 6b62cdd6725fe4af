/*
 * Checks TransitionParams.mergeWith in two cases. With no other params, the merge keeps type and
 * duration and flips the direction. With other params given, the merge takes those values as they
 * are.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionParamsTest {

    @Test
    public void mergeKeepsOwnValuesWithTheOppositeDirectionUnlessTheOtherIsGiven() {
        TransitionParams push = TransitionParams.of(0, 0, 300L);
        // Merging with null flips direction 0 to 1, while type 0 and duration 300 are kept.
        TransitionParams merged = push.mergeWith(null);
        assertEquals(0, merged.type);
        assertEquals(1, merged.direction);
        assertEquals(300L, merged.duration);

        TransitionParams given = TransitionParams.of(2, 3, 100L);
        // Even with the given params marked reversed, the merge takes their direction 3 unchanged.
        given.setReversed(true);
        merged = push.mergeWith(given);
        assertEquals(2, merged.type);
        assertEquals(3, merged.direction);
        assertEquals(100L, merged.duration);
    }
}
