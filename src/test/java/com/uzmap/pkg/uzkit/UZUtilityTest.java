package com.uzmap.pkg.uzkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UZUtilityTest {

    @Test
    public void xmlReplyBecomesJsonUnderItsRoot() throws Exception {
        JSONObject json = UZUtility.xmlToJsonObject("<xml><return_code><![CDATA[SUCCESS]]></return_code>"
                + "<prepay_id>wx1</prepay_id><item><n>1</n></item><item><n>2</n></item><empty/></xml>");
        JSONObject xml = json.getJSONObject("xml");
        assertEquals("SUCCESS", xml.getString("return_code"));
        assertEquals("wx1", xml.getString("prepay_id"));
        assertEquals("2", xml.getJSONArray("item").getJSONObject(1).getString("n"));
        assertEquals("", xml.getString("empty"));
    }

    @Test
    public void textThatIsNotXmlGivesEmptyObject() {
        assertEquals(0, UZUtility.xmlToJsonObject("not xml").length());
        assertEquals(0, UZUtility.xmlToJsonObject(null).length());
    }

    @Test
    public void missingImageGivesNull() {
        assertNull(UZUtility.getLocalImage("/no/such/image.png"));
    }
}
