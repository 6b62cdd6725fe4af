package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uzmap.pkg.uzcore.external.TransitionFactory;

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
        TransitionParams merged = push.mergeWith(null);
        assertEquals(0, merged.type);
        assertEquals(1, merged.direction);
        assertEquals(300L, merged.duration);

        TransitionParams given = TransitionParams.of(2, 3, 100L);
        given.setReversed(true);
        merged = push.mergeWith(given);
        assertEquals(2, merged.type);
        assertEquals(3, merged.direction);
        assertEquals(100L, merged.duration);
    }

    @Test
    public void resolveNamesAnotherTypeOrKeepsThis() {
        TransitionParams push = TransitionParams.of(0, 1, 250L);
        assertSame(push, push.resolve(null));
        TransitionParams fade = push.resolve("fade");
        assertEquals(2, fade.type);
        assertEquals(1, fade.direction);
        assertEquals(-1, TransitionFactory.typeOf("none"));
    }

    @Test
    public void noneEndsAtOnceAndOnlyRevealPutsTheOutgoingViewOnTop() {
        AnimationPair none = TransitionFactory.createAnimationPair(TransitionParams.forBack());
        assertEquals(0, none.enterAnim.getDuration());
        assertFalse(none.isFlipped());
        assertTrue(TransitionFactory.createAnimationPair(TransitionParams.of(3, 0, 300L)).isFlipped());
        assertFalse(TransitionFactory.createAnimationPair(TransitionParams.of(0, 0, 300L)).isFlipped());
        assertEquals(300L, TransitionFactory.createAnimationPair(null).exitAnim.getDuration());
    }
}
