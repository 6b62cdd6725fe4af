/*
 * Sends share requests and mini-program launch requests to WeChat for a script call. share first
 * registers the app id from the current module context, failing with error code 1 or 7. It then
 * dispatches on the share type to a builder that wraps text, image, music, video, web page or
 * mini-program content in a WXMediaMessage, attaches an optional thumbnail decoded from a local
 * path, and sends it through sendReq. Local files go out as content URIs with a read grant when
 * both WeChat and Android pass the version checks, and otherwise as raw paths or decoded bitmaps.
 * Failures reach the script through callBack, and setModuleContext must precede share.
 */
package com.uzmap.pkg.uzmodules.uzWx.method;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzmodules.uzWx.utils.JsParamsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WxShare {

    private UZModule mModule;
    private Context mContext;
    /**
     * Replaced on every share call by registApi; checkVersionValid reads it, so it may only be
     * used after registration succeeds.
     */
    private IWXAPI mWXAPI;
    private UZModuleContext mModuleContext;
    private JsParamsUtil mJsParamsUtil;
    private static final int THUMB_SIZE = 100;

    public WxShare(UZModule module, Context context) {
        mModule = module;
        mContext = context;
        mJsParamsUtil = JsParamsUtil.getInstance();
    }

    public void setModuleContext(UZModuleContext moduleContext){
        this.mModuleContext = moduleContext;
    }

    /**
     * When registration fails, registApi has already reported code 1 or 7, so nothing is sent.
     */
    public void share(int shareType){
        if (registApi()) {
            sendShare(shareType);
        }
    }

    /**
     * A shareType that matches none of the constants does nothing and sends no callback.
     */
    private void sendShare(int shareType){
        switch (shareType) {
            case JsParamsUtil.SHARE_TEXT:
                shareText();
                break;
            case JsParamsUtil.SHARE_IMAGE:
                shareImage();
                break;
            case JsParamsUtil.SHARE_MUSIC:
                shareMusic();
                break;
            case JsParamsUtil.SHARE_VIDEO:
                shareVideo();
                break;
            case JsParamsUtil.SHARE_WEB_PAGE:
                shareWebPage();
                break;
            case JsParamsUtil.SHARE_MINI_PROGRAM:
                shareMiniProgram();
                break;
            case JsParamsUtil.LAUNCHMINI_MINI_PROGRAM:
                launchProgram();
                break;
        }
    }

    /**
     * Only failure is reported here: a false return from sendReq or any thrown exception gives
     * error code 3. The transaction is the type tag plus the current milliseconds, and the scene
     * comes from the call's parameters.
     */
    private void sendReq(WXMediaMessage msg, String transaction){
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(transaction);
        req.message = msg;
        req.scene = mJsParamsUtil.scene(mModuleContext);
        boolean result = false;
        try {
            result = mWXAPI.sendReq(req);
            if (!result) {
                callBack(3);
            }
        } catch (Exception e) {
            callBack(3);
        }
    }

    private void shareText(){
        WXMediaMessage msg = createShareTextMsg(mJsParamsUtil.shareText(mModuleContext));
        sendReq(msg, "text");
    }

    /**
     * 分享小程序
     */
    private void shareMiniProgram() {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = mModuleContext.optString("webpageUrl", ""); // 兼容低版本的网页链接
        miniProgramObj.userName = mModuleContext.optString("userName", "");     // 小程序原始id
        miniProgramObj.path = mModuleContext.optString("path", "");            //小程序页面路径;
        // withShareTicket and miniProgramType are set only when present, so absent keys keep the
        // SDK object's defaults; an unrecognized type string is ignored in the same way.
        if (!mModuleContext.isNull("withShareTicket")) {
            miniProgramObj.withShareTicket = mModuleContext.optBoolean("withShareTicket");
        }
        if (!mModuleContext.isNull("miniProgramType")) {
            String type = mModuleContext.optString("miniProgramType");
            if (TextUtils.equals(type, "release")) {
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            } else if (TextUtils.equals(type, "test")) {
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
            } else if (TextUtils.equals(type, "preview")) {
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
            }
        }

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = mModuleContext.optString("title", "");           // 小程序消息title
        msg.description = mModuleContext.optString("description", "");// 小程序消息desc
        // The cover goes through bmpToByteArray at full size, unlike shareImage and shareMusic,
        // which shrink theirs toward 30 KB.
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);
        if (localBitmap != null) {
            String imageType = getImageType(thumbPath);
            byte[] thumbBmp = bmpToByteArray(localBitmap, imageType, false);
            msg.thumbData = thumbBmp;     //小程序消息封面图片
        }
        // Mini-program shares reuse the webpage transaction tag.
        sendReq(msg, "webpage");
    }

    /**
     * 直接调出微信打开小程序
     */
    private void launchProgram() {
        // Unlike the share paths, this reports success itself, with eventType launch, and reports
        // failure as code 3. An exception anywhere in this block ends the call with no callback at
        // all.
        try {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            String userName = mModuleContext.optString("userName");
            String path = mModuleContext.optString("path");
            // Without miniProgramType the test build is opened; an unknown string leaves the
            // request's default type.
            String type = mModuleContext.optString("miniProgramType", "test");
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的路径
            if (TextUtils.equals(type, "test")) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
            } else if (TextUtils.equals(type, "preview")) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            } else if (TextUtils.equals(type, "release")) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            }
            boolean isSucc = mWXAPI.sendReq(req);
            JSONObject retObject = new JSONObject();
            JSONObject errObject = new JSONObject();
            if (isSucc) {
                retObject.put("status", true);
                retObject.put("eventType", "launch");
                mModuleContext.success(retObject, false);
            } else {
                retObject.put("status", false);
                errObject.put("code", 3);
                mModuleContext.error(retObject, errObject, false);
            }
        } catch (Exception e) {
        }
    }

    private void shareImage(){
        // createShareImageObj accepts either an http(s) URL or a local path.
        String contentUrl = mJsParamsUtil.shareContentUrl(mModuleContext);
        WXImageObject imgObj = createShareImageObj(contentUrl);
        WXMediaMessage msg = createShareMsg(imgObj);
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);
        // Only logs the decoded MIME subtype and has no effect on what is sent.
        logImageType(mModule.makeRealPath(thumbPath));

        if(localBitmap != null){
            String imageType = getImageType(thumbPath);
            // Image and music thumbnails are size-limited by bmpToByteArraySomeSize, which may
            // re-encode them as JPEG.
            byte[] thumbBmp = bmpToByteArraySomeSize(localBitmap, imageType, false);
            msg.thumbData = thumbBmp;
        }
        sendReq(msg, "img");
    }

    private void shareMusic(){
        String contentUrl = mJsParamsUtil.shareContentUrl(mModuleContext);
        String musicDataUrl = mJsParamsUtil.musicDataUrl(mModuleContext);
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = contentUrl;
        musicObj.musicDataUrl = musicDataUrl;
        WXMediaMessage msg = createShareMsg(musicObj);
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);
        if(localBitmap != null){
            String imageType = getImageType(thumbPath);
            byte[] thumbBmp = bmpToByteArraySomeSize(localBitmap, imageType, false);
            msg.thumbData = thumbBmp;
        }
        sendReq(msg, "music");
    }

    private void shareVideo(){
        String contentUrl = mJsParamsUtil.shareContentUrl(mModuleContext);
        WXVideoObject videoObj = new WXVideoObject();
        // A content URI is used only when the file exists and both WeChat and Android pass the
        // version checks; otherwise the raw contentUrl, which may be a remote URL, is sent.
        Uri uri = getUri(mContext, contentUrl);
        if (checkVersionValid(mContext) && checkAndroidNotBelowN() && uri != null) {
            videoObj.videoUrl = uri.toString();
        } else {
            videoObj.videoUrl = contentUrl;
        }

        WXMediaMessage msg = createShareMsg(videoObj);
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);
        if(localBitmap != null){
            String imageType = getImageType(thumbPath);
            byte[] thumbBmp = bmpToByteArray(localBitmap, imageType, false);
            msg.thumbData = thumbBmp;
        }
        sendReq(msg, "video");
    }

    private void shareWebPage(){
        String contentUrl = mJsParamsUtil.shareContentUrl(mModuleContext);
        WXWebpageObject urlObj = new WXWebpageObject();
        urlObj.webpageUrl = contentUrl;
        WXMediaMessage msg = createShareMsg(urlObj);
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);
        if(localBitmap != null){
            String imageType = getImageType(thumbPath);
            byte[] thumbBmp = bmpToByteArray(localBitmap, imageType, false);
            msg.thumbData = thumbBmp;
        }
        sendReq(msg, "webpage");
    }

    private void logImageType(String imgFile) {
        // With inJustDecodeBounds set, only the header is read and no pixels are decoded; any
        // error is swallowed because the method only logs.
        try (InputStream input = UZUtility.guessInputStream(imgFile)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            String mimeType = options.outMimeType;
            String output = "未能识别的图片";
            if (!TextUtils.isEmpty(mimeType)) {
                // substring(6) drops the image/ prefix, so image/png logs as png.
                output = mimeType.substring(6, mimeType.length());
            }
            Log.d("image type -> ", output);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text after the last dot with its case unchanged, so a.JPG gives JPG. A path with
     * no dot comes back whole, because lastIndexOf returns -1 and the substring starts at 0. The
     * byte-array converters lowercase the result before comparing.
     */
    public String getImageType(String imgFile) {
        return imgFile.substring(imgFile.lastIndexOf(".") + 1);
    }

    /**
     * Title and description come from the call's share parameters; each caller attaches the
     * thumbnail afterwards.
     */
    private WXMediaMessage createShareMsg(WXMediaMessage.IMediaObject obj){
        String title = mJsParamsUtil.shareTitle(mModuleContext);
        String description = mJsParamsUtil.shareDescription(mModuleContext);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = obj;
        msg.title = title;
        msg.description = description;
        return msg;
    }

    private void setThumb(WXMediaMessage msg){
        String thumbPath = mJsParamsUtil.shareThumb(mModuleContext);
        String imageType = thumbPath.substring(thumbPath.lastIndexOf('.')+1,thumbPath.length()).toLowerCase();
        Bitmap bmp = mJsParamsUtil.getBitmap(mModule.makeRealPath(thumbPath));
        String realPath = mModule.makeRealPath(thumbPath);
        Bitmap localBitmap = UZUtility.getLocalImage(realPath);

        if(bmp != null){
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.thumbData = bmpToPngByteArray(thumbBmp, true);
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the output; the bytes are read
     * out before the stream is closed.
     */
    public byte[] bmpToPngByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Remote URLs are passed through as imagePath. For local files a content URI is preferred,
     * with a fallback that decodes the file into a bitmap, and null is returned only when that
     * decode yields null.
     */
    private WXImageObject createShareImageObj(String img){
        WXImageObject obj;
        if(img.contains("http://") || img.contains("https://")){
            obj = new WXImageObject();
            obj.imagePath = img;
        }else{
            // The existence check in getUri uses the path exactly as given, while the bitmap
            // fallback resolves it through makeRealPath first.
            Uri uri = getUri(mContext, img);
            if (checkVersionValid(mContext) && checkAndroidNotBelowN() && uri != null) {
                obj = new WXImageObject();
                obj.imagePath = uri.toString();
            } else {
                String realPath = mModule.makeRealPath(img);
                Bitmap bmp = mJsParamsUtil.getBitmap(realPath);
                Log.i("wxdev", "sharImg  local bitmap -- " + bmp);
                if (bmp != null) {
                    Log.i("wxdev", "sharImg bitmap byteCount -- " + bmp.getByteCount());
                }
                if (bmp == null) {
                    return null;
                }
                obj = new WXImageObject(bmp);
            }
        }
        return obj;
    }

    /**
     * 文件存在时生成 content:// URI，并授予微信读取权限
     */
    private Uri getUri(Context context, String path) {
        File file = new File(path);
        Uri uri = null;
        // A missing file yields null, which callers take as the signal to fall back to a raw path
        // or a bitmap.
        if (file.exists()) {
            uri = UZUtility.getUriForFile(context, file);
            // Grants read access on this URI to the WeChat package so it can open the file from
            // its own process.
            mContext.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * The text serves both as the object's content and as the message description.
     */
    private WXMediaMessage createShareTextMsg(String text){
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        return msg;
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count; otherwise the tag is prefixed, for
        // example video followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns false after reporting code 1 for a null or empty app id, or code 7 when the SDK
     * refuses registration. The true third argument asks the SDK to check the app signature.
     */
    private boolean registApi(){
        String appId = mJsParamsUtil.apiKey(mModuleContext, mModule);
        if(appId == null || appId.length() == 0){
            callBack(1);
            return false;
        }
        mWXAPI = WXAPIFactory.createWXAPI(mContext,appId,true);
        if(!mWXAPI.registerApp(appId)){
            callBack(7);
            return false;
        }
        return true;
    }

    /**
     * Sends a non-persistent error callback (last argument false) with status false and the given
     * code; the codes used in this class are 1, 3 and 7.
     */
    private void callBack(int code){
        JSONObject retObject = new JSONObject();
        JSONObject errObject = new JSONObject();
        try {
            retObject.put("status", false);
            errObject.put("code", code);
            mModuleContext.error(retObject, errObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * jpg or jpeg, in any case, compresses as JPEG at quality 80; every other extension, including
     * an empty one, compresses as PNG. needRecycle frees the source bitmap after encoding, so the
     * caller must not use it again.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, String imageType, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (TextUtils.equals(imageType.toLowerCase(), "jpg") || TextUtils.equals(imageType.toLowerCase(), "jpeg")) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        } else {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Re-encodes as JPEG at quality 100, 90 and so on down to 0 while the output is over the
     * limit, so there are at most eleven retries, and at quality 0 the loop stops even if the
     * output is still too large. The check uses integer division by 1024, so 31743 bytes counts as
     * 30 and passes, while 31744 counts as 31 and triggers a retry.
     */
    public byte[] bmpToByteArraySomeSize(final Bitmap bmp, String imageType, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        Bitmap.CompressFormat format = TextUtils.equals(imageType.toLowerCase(), "jpg") || TextUtils.equals(imageType.toLowerCase(), "jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // The first encode keeps the source format, so a PNG source switches to JPEG only if it is
        // over the limit.
        bmp.compress(format, 100, output);
        // 逐步降低质量，直到不超过 30KB，最低到质量 0
        while (output.toByteArray().length / 1024 > 30 && quality >= 0) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the support API level that WeChat reports against a fixed threshold; it needs
     * mWXAPI from a successful registApi.
     */
    public boolean checkVersionValid(Context context) {
        int supportApi = mWXAPI.getWXAppSupportAPI();
        if (supportApi >= 654314752) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Content URIs are used only on Android 7.0 (API 24) and later.
     */
    public boolean checkAndroidNotBelowN() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

}
