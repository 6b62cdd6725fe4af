/*
 * Builds CssLayout boxes from JSON and checks three things: how they turn into RelativeLayout and
 * FrameLayout parameters, how the bottom and right margins choose the anchoring, and that merge
 * copies only the keys the other box sets.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.json.JSONContextImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CssLayoutTest {

    private static CssLayout css(String json) throws Exception {
        return new CssLayout(new JSONContextImpl(new JSONObject(json)));
    }

    @Test
    public void overflowPullsTheRightMarginInAndMarginBottomAloneAnchorsToTheBottom() throws Exception {
        CssLayout box = css("{\"x\":300,\"w\":200,\"h\":100,\"marginBottom\":10,\"marginRight\":5}");
        // Expectations go through the same parseCssPixel as the layout, so the test holds at any
        // screen density.
        int px300 = UZCoreUtil.parseCssPixel("300"), px200 = UZCoreUtil.parseCssPixel("200");
        // The parent is 40 px narrower than x plus w, so the box overflows by 40 and the right
        // margin becomes -40 instead of the 5 given.
        int viewW = px300 + px200 - 40;
        RelativeLayout.LayoutParams lp = box.toRelativeParams(viewW, 10000);
        assertEquals(-40, lp.rightMargin);
        assertEquals(UZCoreUtil.parseCssPixel("10"), lp.bottomMargin);
        // A marginBottom with no y anchors the box to the parent's bottom edge.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    @Test
    public void frameParamsAnchorToTheBottomAndTheBottomRight() throws Exception {
        // marginBottom alone gives BOTTOM gravity; adding marginRight also makes it RIGHT.
        assertEquals(Gravity.BOTTOM, css("{\"h\":100,\"marginBottom\":10}").toFrameParams().gravity);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM,
                css("{\"h\":100,\"marginBottom\":10,\"marginRight\":5}").toFrameParams().gravity);
    }

    @Test
    public void mergeTakesOnlyTheKeysTheOtherSets() throws Exception {
        CssLayout box = css("{\"x\":1,\"y\":2,\"w\":3,\"h\":4}");
        // The other box sets only y, so x and width must keep their own values.
        box.merge(css("{\"y\":9}"));
        assertEquals(UZCoreUtil.parseCssPixel("1"), box.x);
        assertEquals(UZCoreUtil.parseCssPixel("9"), box.y);
        assertEquals(UZCoreUtil.parseCssPixel("3"), box.width);
    }
}
