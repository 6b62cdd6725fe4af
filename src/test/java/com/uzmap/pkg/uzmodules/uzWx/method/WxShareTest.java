/*
 * Drives WxShare and UzWx's share and mini-program calls under Robolectric, with WeChat simulated
 * in two ways. installWeChat registers a package carrying the SDK's signature and a support level
 * in its metadata. sent() reads back the SendMessageToWX request the SDK starts toward that
 * package. answer() plays WeChat's reply by starting the app's entry activity, and the page then
 * gets its callback script. The test image files are seeded noise, so their sizes are the same on
 * every run. installWeChat and answer are public static and reused by the sign-in and pay tests.
 */
package com.uzmap.pkg.uzmodules.uzWx.method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.uzmodule.ModuleMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.web.PlainWebView;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WxShareTest {

    /**
     * Values for the OPEN_SDK_VERSION metadata. With OLD_WECHAT installed checkVersionValid
     * returns false, and with NEW_WECHAT it returns true.
     */
    public static final int NEW_WECHAT = 0x27000D00, OLD_WECHAT = 0x26000000;
    /**
     * The two leading bytes assertStarts compares thumb data against, which show the format a
     * thumb was encoded in.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8}, PNG = {(byte) 0x89, 'P'};

    private Application app;
    private PlainWebView page;
    private String smallJpg, mediumPng, video;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset(); // no widget config: an app id comes only from the call
        app = RuntimeEnvironment.getApplication();
        page = new PlainWebView(1, app, null);
        smallJpg = image("small.jpg", 40, Bitmap.CompressFormat.JPEG);
        mediumPng = image("medium.png", 110, Bitmap.CompressFormat.PNG);
        // clip.mp4 is written with PNG bytes; the tests only use its path.
        video = image("clip.mp4", 8, Bitmap.CompressFormat.PNG);
    }

    /** What a run installs for the WeChat app: its package, signature and support level. */
    public static void installWeChat(Application app, int supportApi) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The signature is read reflectively from the SDK's own constant, so the SDK's signature
        // check of the installed package matches.
        info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The support level the SDK reads from WeChat's metadata, and on which checkVersionValid
        // decides.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Installing over an existing package replaces it, which lets one test switch between
        // OLD_WECHAT and NEW_WECHAT.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * WeChat's answer as WeChat sends it with the SDK: it starts the exported activity that entry
     * names in this app's package, with the answer and WeChat's token; the run makes that activity.
     */
    public static void answer(Application app, String entry, BaseResp resp) throws Exception {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.bundle = new Bundle();
        // The reply is packed into the bundle the way the SDK reads it back in the entry activity.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // MMessageActV2.send only records an intent under Robolectric; it is taken here so the
        // activity can be built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // WeChat starts this activity from outside the app, so the manifest must export it.
        assertTrue(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        // The activity class is loaded by name from the app's package and created with WeChat's
        // intent.
        Robolectric.buildActivity(Class.forName(args.targetClassName).asSubclass(Activity.class), intent).create();
        // Idling the main looper runs work the activity posted, so the page's callback script has
        // been evaluated by the time answer returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String image(String name, int size, Bitmap.CompressFormat format) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seeded with the size, so each image has the same pixels on every run.
        Random random = new Random(size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Opaque random colors leave the image almost incompressible. A 110×110 image
                // holds 36,300 bytes of RGB, so the PNG stays above the 30 KB the thumb checks
                // compare against.
                bmp.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(format, 100, out);
        }
        return file.getPath();
    }

    private WxShare share(int type, JSONObject args) throws Exception {
        // WxShare is built directly rather than through ModuleMethod; its answers go to callback
        // id 1. In these tests, type 0 sends text, 1 an image, 2 music, 3 a video and 4 a webpage.
        WxShare share = new WxShare(new UZModule(page), app);
        share.setModuleContext(CoreTestSupport.context(page, 1, args));
        share.share(type);
        return share;
    }

    private SendMessageToWX.Req sent() {
        // Takes and removes the next started intent, so every share that reaches WeChat needs
        // exactly one sent().
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    private static void assertStarts(byte[] magic, byte[] data) {
        // copyOf pads a shorter array with zeros, so a thumb under two bytes fails instead of
        // throwing.
        assertArrayEquals(magic, Arrays.copyOf(data, 2));
    }

    /** The share job as the engine runs it: UzWx made by ModuleMethod, WeChat's answer back at the call. */
    @Test
    public void shareReachesWeChatAndThePageGetsItsAnswer() throws Exception {
        installWeChat(app, NEW_WECHAT);
        ModuleMethod method = new ModuleMethod("wx", UzWx.class);
        // Runs the engine's path: the module comes from createModule and the action is dispatched
        // by name.
        method.invoke("share", method.createModule(page), CoreTestSupport.context(page, 1, new JSONObject().put("apiKey", "wx1").put("scene", "session").put("text", "hello")));
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The transaction is copied so the reply belongs to the pending share.
        resp.transaction = req.transaction;
        answer(app, ".wxapi.WXEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "1,{\"status\":true},null,false);", shadowOf(page).getLastEvaluatedJavascript());
        // The same callback is answered a second time: the first answer's delete flag was false,
        // so id 1 still reaches the page, now with the cancel as code -2.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(app, ".wxapi.WXEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "1,{\"status\":false},{\"code\":-2},false);", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void sharesEachMediaType() throws Exception {
        installWeChat(app, NEW_WECHAT);
        // Each share copies this base through its JSON string, so keys put for one media type
        // don't carry over into the next.
        JSONObject args = new JSONObject().put("apiKey", "wx1").put("title", "T");
        share(1, new JSONObject(args.toString()).put("contentUrl", mediumPng).put("thumb", smallJpg));
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The image goes out as a content URI, not the file path.
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://"));
        // The small JPEG thumb is sent in its own format.
        assertStarts(JPEG, req.message.thumbData);

        share(2, new JSONObject(args.toString()).put("contentUrl", "http://m.example/a").put("musicDataUrl", "http://m.example/a.mp3").put("thumb", mediumPng));
        req = sent();
        assertEquals("http://m.example/a.mp3", ((WXMusicObject) req.message.mediaObject).musicDataUrl);
        // The medium PNG becomes the music thumb at no more than 30 KB by integer division, so
        // anything under 31,744 bytes passes.
        assertTrue(req.message.thumbData.length / 1024 <= 30);

        share(3, new JSONObject(args.toString()).put("contentUrl", video).put("thumb", mediumPng));
        req = sent();
        assertTrue(((WXVideoObject) req.message.mediaObject).videoUrl.startsWith("content://"));
        // Here the same PNG goes out unchanged and over 30 KB, so the music size limit is not
        // applied to video or webpage thumbs.
        assertStarts(PNG, req.message.thumbData);
        assertTrue(req.message.thumbData.length / 1024 > 30);

        share(4, new JSONObject(args.toString()).put("contentUrl", "http://w.example/").put("thumb", mediumPng));
        req = sent();
        assertEquals("http://w.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertTrue(req.message.thumbData.length / 1024 > 30);
    }

    @Test
    public void thumbOverTheCapAtQualityZeroStillShares() throws Exception {
        installWeChat(app, NEW_WECHAT);
        // A 900×900 noise image is far over the thumb limit; the share must still reach WeChat,
        // with a JPEG thumb.
        share(1, new JSONObject().put("apiKey", "wx1").put("contentUrl", mediumPng).put("thumb", image("photo.png", 900, Bitmap.CompressFormat.PNG)));
        assertStarts(JPEG, sent().message.thumbData);
    }

    /** WeChat's side of a mini-program launch: the SDK hands the request's fields to its provider. */
    public static class WeChatProvider extends ContentProvider {
        String[] launched;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query other than the mini-program launch fails the test inside the provider.
            assertEquals("launchWXMiniprogram", uri.getLastPathSegment());
            launched = args;
            return null;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Mini programs from a page: a share with WeChat's answer back at the call, and a launch. */
    @Test
    public void miniProgramShareAndLaunchFromThePage() throws Exception {
        installWeChat(app, NEW_WECHAT);
        ModuleMethod method = new ModuleMethod("wx", UzWx.class);
        UZModule module = method.createModule(page);
        JSONObject mini = new JSONObject().put("apiKey", "wx1").put("userName", "gh_1").put("path", "pages/a");
        // The share carries preview as its type, a web page URL and a small JPEG thumb, and
        // answers on callback id 2.
        method.invoke("shareMiniProgram", module, CoreTestSupport.context(page, 2, new JSONObject(mini.toString()).put("webpageUrl", "http://w.example/").put("miniProgramType", "preview").put("thumb", smallJpg)));
        SendMessageToWX.Req req = sent();
        WXMiniProgramObject object = (WXMiniProgramObject) req.message.mediaObject; // as the SDK sends it
        // The SDK's form: the user name gains @app, the path gains .html, and preview arrives as
        // type 2.
        assertEquals("gh_1@app/pages/a.html/2", object.userName + "/" + object.path + "/" + object.miniprogramType);
        assertStarts(JPEG, req.message.thumbData);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        answer(app, ".wxapi.WXEntryActivity", resp);
        assertEquals(CoreTestSupport.CALLBACK + "2,{\"status\":true},null,false);", shadowOf(page).getLastEvaluatedJavascript());

        WeChatProvider weChat = Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // mini itself is changed here; it is not used after this launch.
        method.invoke("launchMiniProgram", module, CoreTestSupport.context(page, 3, mini.put("miniProgramType", "release")));
        // Only the first four args are checked: app id, user name, path, and 0 for a release
        // build.
        assertEquals("[wx1, gh_1, pages/a, 0]", Arrays.toString(Arrays.copyOf(weChat.launched, 4)));
        // A launch answers at once, with eventType launch, without any reply from WeChat.
        assertEquals(CoreTestSupport.CALLBACK + "3,{\"status\":true,\"eventType\":\"launch\"},null,false);", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void contentUriOnlyForNewWeChatOnAndroidN() throws Exception {
        installWeChat(app, OLD_WECHAT);
        WxShare share = share(3, new JSONObject().put("apiKey", "wx1").put("contentUrl", video));
        // With OLD_WECHAT, the video path goes to WeChat as-is, not as a content URI.
        assertFalse(share.checkVersionValid(app));
        assertEquals(video, ((WXVideoObject) sent().message.mediaObject).videoUrl);

        installWeChat(app, NEW_WECHAT);
        share = share(3, new JSONObject().put("apiKey", "wx1").put("contentUrl", video));
        assertTrue(share.checkVersionValid(app) && share.checkAndroidNotBelowN());
        // Takes the NEW_WECHAT share's intent so the next sent() reads the following share.
        sent();
        // 23 is below Android N, so checkAndroidNotBelowN turns false and the raw path must be
        // sent even to the new WeChat.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertFalse(share.checkAndroidNotBelowN());
            share(3, new JSONObject().put("apiKey", "wx1").put("contentUrl", video));
            assertEquals(video, ((WXVideoObject) sent().message.mediaObject).videoUrl);
        } finally {
            // Restored to 35 in finally, so SDK_INT doesn't stay at 23 when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void missingAppIdOrWeChatStopsWithOneError() throws Exception {
        installWeChat(app, NEW_WECHAT);
        // No apiKey and no widget config, so there is no app id. The page gets code 1 and no
        // intent is started.
        share(0, new JSONObject().put("text", "hello"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"code\":1"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without the package, a share with an app id fails with code 7.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        share(0, new JSONObject().put("apiKey", "wx1").put("text", "hello"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"code\":7"));
    }
}
