/*
 * Robolectric tests that open the SDK's web screens through EGSDK's public calls and check what
 * each screen loads, shows and reports back. Each test inspects the screen's WebView through
 * shadowOf: the last loaded URL, its WebViewClient (fed page events directly) and the "eg_user"
 * JavaScript interface, which tests call as the page would. Ad, announcement and link screens
 * report through the shared cb, which appends every code to codes, so a test checks the whole list
 * in arrival order. User-centre and activity-page tests log in first. Some ad tests restart
 * GameActivity so that a fresh init fetches server config set just before.
 */
package com.rensara.sdk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensara.example.GameActivity;
import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.activity.AnnounceActivity;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User centre, ads, announcements, links, activity page, disclaimers. */
public class WebScreensTest extends SdkTestBase {

    /**
     * Synchronized because several tests poll its size through waitFor until a result lands,
     * instead of reading it once.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Appends each result code in arrival order; JUnit builds a new test instance per method, so
     * each test starts with an empty list.
     */
    private final EGSDK.LoadWebCallback cb = codes::add;

    /**
     * Waits for lastLoginCode 0, which these tests treat as a finished login, then returns the
     * user the login manager now holds.
     */
    private EGUserInfo login() throws Exception {
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        return EGLoginMgr.getInstance().getUserInfo();
    }

    /** A new game start: init again, which counts one more init and syncs the server config. */
    private GameActivity restartGame(String cfgKey, String value) throws Exception {
        // A fresh GameActivity runs init again; waiting until the saved config key equals value
        // makes sure the server config arrived before the caller opens ads. The null default never
        // equals value, so an unsaved key keeps waiting.
        GameActivity g = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> value.equals(EGPreference.getCfgParams(g, cfgKey, null)));
        return g;
    }
    /**
     * Every web screen in these tests keeps its WebView under this id, so these helpers serve the
     * centre, ad, announcement, link, activity and disclaimer screens alike.
     */
    private static WebView web(Activity a) { return view(a, "eg_new_center_webview"); }
    private static String url(Activity a) { return shadowOf(web(a)).getLastLoadedUrl(); }
    private static WebViewClient client(Activity a) { return shadowOf(web(a)).getWebViewClient(); }
    /**
     * The page-facing bridge is the object registered as "eg_user", cast to EGCenterPlugin so
     * tests call its methods directly.
     */
    private static EGCenterPlugin bridge(Activity a) { return (EGCenterPlugin) shadowOf(web(a)).getJavascriptInterface("eg_user"); }

    /** A "no more show" mark set the given number of days ago. */
    private static String daysAgo(int days) {
        // Seconds since the epoch: daysAgo(2) gives now/1000 - 172800. The 86400L literal keeps
        // the product a long.
        return String.valueOf(System.currentTimeMillis() / 1000 - days * 86400L);
    }

    private static void nothingStarted(Activity a) throws Exception {
        // Lets queued work run first, so a screen started late still counts against the assertion.
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
    private static String title(Activity a) { return ((TextView) view(a, "eg_new_web_title_tv")).getText().toString(); }
    private static boolean headerShown(Activity a) { return view(a, "eg_new_center_header").getVisibility() == View.VISIBLE; }

    private Center openCenter() throws Exception {
        EGSDK.getInstance().openUCenter();
        return launchNext(game, Center.class);
    }

    @Test
    public void userCentreNeedsLoginThenLoadsTheUserPage() throws Exception {
        // Opened before any login: only the no-login toast appears and no screen starts.
        EGSDK.getInstance().openUCenter();
        waitFor(() -> str(game, "eg_string_check_no_login").equals(toast()));
        nothingStarted(game);

        EGUserInfo user = login();
        Center center = openCenter();
        assertEquals("User Center", title(center));
        String u = url(center);
        // The token is URL-encoded in the query; displayName only has to appear as a key, its
        // value may be empty.
        assertTrue(u, u.startsWith("https://center.gamesdk.example/user?"));
        for (String p : new String[]{"uid=" + user.longUid, "token=" + EGHttpUtil.URLEncode(user.token),
                "device_id=" + DEVICE_ID, "app_id=" + GameActivity.APP_ID,
                "app_platform_id=" + GameActivity.CHANNEL, "lang=" + EGUtil.getLanguage(center), "isCenter=yes",
                "displayName="})
            assertTrue(p + " in " + u, u.contains(p));

        // Header rule: the centre's own pages bring their header, other pages get the native one.
        client(center).onPageStarted(web(center), u, null);
        // The centre's own URL hides the native header; a page on another host brings it back.
        assertFalse(headerShown(center));
        client(center).onPageStarted(web(center), "https://help.othersite.example/faq", null);
        assertTrue(headerShown(center));
    }

    @Test
    public void userCentreBridge() throws Exception {
        EGUserInfo user = login();
        Center center = openCenter();
        EGCenterPlugin js = bridge(center);
        assertEquals(user.token, js.getToken());

        // Spaces around the code are trimmed before copying, so the clipboard holds "CODE-42".
        js.toCopy(" CODE-42 ");
        ClipboardManager cm = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", cm.getText().toString());
        waitFor(() -> toast() != null && toast().contains("CODE-42") && toast().endsWith(str(center, "eg_ucenter_tocope_success")));

        // A non-zero recharge result only toasts an error and leaves the page unreloaded.
        js.SuccessRecharge(5);
        waitFor(() -> str(center, "eg_string_pay_err_eg_fortume_order").equals(toast()));
        assertEquals(0, shadowOf(web(center)).getReloadInvocations());
        js.SuccessRecharge(0); // recharged from the centre: back to its first page, reloaded
        waitFor(() -> str(center, "eg_new_pay_center_plugin").equals(toast()));
        assertEquals(1, shadowOf(web(center)).getReloadInvocations());

        // true adds the id to the stored no-more-show map and false removes it again.
        js.noMoreShow("31", true);
        assertTrue(EGPreference.getAdvAllKey(center).containsKey("31"));
        js.noMoreShow("31", false);
        assertFalse(EGPreference.getAdvAllKey(center).containsKey("31"));

        // Cancel just closes the centre: the login result stays 0.
        js.cancel();
        assertTrue(center.isFinishing());
        assertEquals(0, game.lastLoginCode);

        Center again = openCenter();
        // Logout closes the centre, reports 3 to the game's login callback and ends the session.
        bridge(again).logout();
        assertTrue(again.isFinishing());
        waitFor(() -> game.lastLoginCode == 3);
        assertFalse(EGLoginMgr.getInstance().isLogined());
    }

    @Test
    public void bannerOpensInAppOrInABrowserWithTheUserParams() throws Exception {
        EGUserInfo user = login();
        Center center = openCenter();
        // uid and lang carry placeholder values and ref is extra; "self" rebuilds the link with
        // the user's uid and the device language and drops ref.
        String banner = "https://promo.example/event?uid=0&lang=xx&ref=home";
        bridge(center).clickBanner("self", banner);
        HrefWebActivity href = launchNext(center, HrefWebActivity.class);
        String u = url(href);
        assertTrue(u, u.startsWith("https://promo.example/event?") && u.contains("uid=" + user.longUid)
                && u.contains("lang=" + EGUtil.getLanguage(center)) && !u.contains("ref="));

        bridge(center).clickBanner("out", banner);
        // "out" does not start an in-app screen but a chooser whose wrapped intent carries the
        // same rebuilt URL.
        Intent chooser = shadowOf(center).getNextStartedActivity(); // the browser chooser
        assertEquals(u, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        // A link with an empty uid and a bare lang yields exactly the same URL, so only the path
        // and the user's params survive.
        bridge(center).clickBanner("self", "https://promo.example/event?uid=&lang");
        assertEquals(u, url(launchNext(center, HrefWebActivity.class)));
    }

    /** Stands in for the WebView engine (absent here), which parses a file pick for the page. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class EngineFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives a one-element array for RESULT_OK with a data URI and null otherwise, so a
            // cancel reaches the page as null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null;
        }
    }

    /** The engine's params for a plain file input: its intent picks any openable file. */
    static class FileInput extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[0]; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * The pick intent asks for any openable file, matching what the test later checks on the
         * started intent.
         */
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
    }

    @Test
    @Config(shadows = EngineFileChooserParams.class)
    public void fileInputPickOrCancelReachesThePage() throws Exception {
        login();
        Center center = openCenter();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> page = got::add;
        // true means the chrome client kept the page callback and will answer it after the pick.
        assertTrue(shadowOf(web(center)).getWebChromeClient().onShowFileChooser(web(center), page, new FileInput()));
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://media/external/images/7");
        // Delivering the result to the activity is what forwards the picked URI to the page
        // callback.
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got.get(0)[0]);

        shadowOf(web(center)).getWebChromeClient().onShowFileChooser(web(center), page, new FileInput());
        pick = shadowOf(center).getNextStartedActivityForResult().intent;
        // A cancel must still call the page back, with null, so got grows to two entries.
        shadowOf(center).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    @Test
    public void adsInReviewAnswerAtOnce() throws Exception {
        // Set before restartGame so that the new init loads these values.
        server.setConfigParam("in_review", "yes");
        server.setAds(singletonMap("7", "{}"));
        GameActivity g = restartGame("in_review", "yes");
        EGSDK.getInstance().openAdvertise(g, cb);
        // Checked without waitFor: in review the callback gets 1 during the call itself.
        assertEquals(singletonList(1), codes);
        nothingStarted(g);
    }

    @Test
    public void adsWaitForTheInitCount() throws Exception {
        server.setAds(singletonMap("7", "{}"));
        server.setConfigParam("ad_times", "3");
        GameActivity g = restartGame("ad_times", "3"); // second init of 3
        EGSDK.getInstance().openAdvertise(g, cb);
        assertEquals(singletonList(1), codes);
        nothingStarted(g);

        // With ad_times 3 the second init answered 1 at once; the third init launches the ad
        // screen.
        GameActivity third = restartGame("ad_times", "3");
        EGSDK.getInstance().openAdvertise(third, cb);
        launchNext(third, AdvertiseActivity.class);
    }

    @Test
    public void adsShowWithTheirDataAndCloseWithOne() throws Exception {
        Map<String, String> ads = new HashMap<>();
        ads.put("7", "{\"pic\":\"https://ad.example/7.png\"}");
        ads.put("8", "{\"pic\":\"https://ad.example/8.png\"}");
        server.setAds(ads);
        EGSDK.getInstance().openAdvertise(game, cb);
        AdvertiseActivity ad = launchNext(game, AdvertiseActivity.class);
        // The ad screen always loads one fixed page; the ads reach it as data, not through the
        // URL.
        assertEquals("https://ad.gamesdk.example/ad_pic.html", url(ad));
        client(ad).onPageStarted(web(ad), url(ad), null);
        assertFalse(headerShown(ad));
        client(ad).onPageFinished(web(ad), url(ad));
        String js = url(ad);
        // When the page finishes, the ads' data is passed in one javascript:AndroidData( call
        // holding both entries.
        assertTrue(js, js.startsWith("javascript:AndroidData(") && js.contains("7.png") && js.contains("8.png"));
        client(ad).onPageFinished(web(ad), "https://ad.gamesdk.example/other.html");
        assertEquals(js, url(ad)); // data passed once

        // Ticking 7 before closing stores it, so the next open lists it as hidden; close then
        // reports 1 once.
        bridge(ad).noMoreShow("7", true); // the page's tick box, then its close
        bridge(ad).close("native");
        assertTrue(ad.isFinishing());
        assertEquals(singletonList(1), codes);

        EGSDK.getInstance().openAdvertise(game, cb); // 8 still shows; 7 is listed as hidden
        AdvertiseActivity again = launchNext(game, AdvertiseActivity.class);
        // The hidden ids ride as the last element of the ad_data extra, here ["7"].
        assertTrue(again.getIntent().getStringExtra("ad_data").endsWith(",[\"7\"]]"));
        // Back reports the same 1 as the close button.
        again.onBackPressed();
        assertEquals(asList(1, 1), codes);
    }

    @Test
    public void adsAllHiddenTodayOrNoneGiveOne() throws Exception {
        server.setAds(singletonMap("7", "{}"));
        // A mark from today hides the only ad, so the call reports 1 and starts nothing.
        EGPreference.setAdvId(game, "7", daysAgo(0));
        EGSDK.getInstance().openAdvertise(game, cb);
        waitFor(() -> codes.size() == 1);
        nothingStarted(game);

        EGPreference.setAdvId(game, "7", daysAgo(2));
        EGSDK.getInstance().openAdvertise(game, cb); // an old mark no longer hides it
        launchNext(game, AdvertiseActivity.class);
        // Once the ad shows again, its expired mark is removed from the stored map.
        assertFalse(EGPreference.getAdvAllKey(game).containsKey("7"));

        // An empty ad list also reports 1 without a screen.
        server.setAds(Collections.<String, String>emptyMap());
        EGSDK.getInstance().openAdvertise(game, cb);
        waitFor(() -> codes.size() == 2);
        assertEquals(asList(1, 1), codes);
        nothingStarted(game);
    }

    @Test
    public void adsServerErrorShowsItsMessage() throws Exception {
        // With the server down, the callback still gets 1 and the no-network message is toasted.
        server.stop();
        EGSDK.getInstance().openAdvertise(game, cb);
        waitFor(() -> codes.size() == 1);
        assertEquals(Integer.valueOf(1), codes.get(0));
        waitFor(() -> StateCodeUtil.getStringByCode(game, StateCodeUtil.NO_NETWORK).equals(toast()));
    }

    @Test
    public void announcementsOpenTickAndClose() throws Exception {
        EGSDK.getInstance().openAnnouce(game, cb);
        AnnounceActivity anno = launchNext(game, AnnounceActivity.class);
        assertEquals(str(anno, "eg_new_web_news_and_anno_title"), title(anno));
        // The notice URL is built from channel and app id: notice/android-<channel>-<app id>.html.
        assertEquals("https://ad.gamesdk.example/notice/android-" + GameActivity.CHANNEL + "-" + GameActivity.APP_ID + ".html", url(anno));
        client(anno).onPageStarted(web(anno), url(anno), null);
        assertTrue(headerShown(anno));
        // Back is hidden with its word; close shows its word over the button.
        assertEquals(View.GONE, ((View) view(anno, "eg_new_center_back_img").getParent()).getVisibility());
        ViewGroup close = (ViewGroup) view(anno, "eg_new_center_close_img").getParent();
        assertEquals("Close", ((TextView) close.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, view(anno, "eg_new_web_no_more_show_ll").getVisibility());

        View tick = view(anno, "eg_new_web_no_more_show_ischeck_btn");
        tick.performClick(); // shown ticked at first: the first tap clears it
        assertFalse(EGPreference.getAdvAllKey(anno).containsKey("anno"));
        tick.performClick();
        assertTrue(EGPreference.getAdvAllKey(anno).containsKey("anno"));
        view(anno, "eg_new_center_close_img").performClick();
        assertTrue(anno.isFinishing());
        assertEquals(singletonList(1), codes);

        // Ticked on this day, so the next call answers 1 at once and starts nothing.
        EGSDK.getInstance().openAnnouce(game, cb); // ticked today
        assertEquals(asList(1, 1), codes);
        nothingStarted(game);

        // A two-day-old mark no longer hides the notice; back then reports 1 as close did.
        EGPreference.setAdvId(game, "anno", daysAgo(2));
        EGSDK.getInstance().openAnnouce(game, cb);
        AnnounceActivity next = launchNext(game, AnnounceActivity.class);
        next.onBackPressed();
        assertEquals(asList(1, 1, 1), codes);
    }

    @Test
    public void linksOpenTheirUrlAndEndWithThree() throws Exception {
        EGSDK.getInstance().openHrefWeb(game, "https://news.example/a?b=1", cb);
        HrefWebActivity href = launchNext(game, HrefWebActivity.class);
        assertEquals("https://news.example/a?b=1", url(href));
        client(href).onPageStarted(web(href), url(href), null);
        assertTrue(headerShown(href));
        view(href, "eg_new_center_close_img").performClick();
        assertTrue(href.isFinishing());
        // Link screens report 3, not 1, when closed.
        assertEquals(singletonList(3), codes);

        codes.clear();
        // An empty URL still launches the screen, and 3 is already in the list without any close.
        EGSDK.getInstance().openHrefWeb(game, "", cb);
        launchNext(game, HrefWebActivity.class);
        assertEquals(singletonList(3), codes);
    }

    @Test
    public void activityPageFromTheServer() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("act_id", "spring");
        EGSDK.getInstance().openActivityPage(params);
        waitFor(() -> str(game, "eg_string_check_no_login").equals(toast()));

        EGUserInfo user = login();
        EGSDK.getInstance().openActivityPage(new HashMap<>(params));
        PageActivity page = launchNext(game, PageActivity.class);
        String u = url(page);
        // The page URL is built on the server's base address with the caller's act_id plus the
        // user and app params.
        assertTrue(u, u.startsWith(server.baseUrl() + "/gameusersdk/activity/page?") && u.contains("act_id=spring")
                && u.contains("uid=" + user.longUid) && u.contains("app_id=" + GameActivity.APP_ID)
                && u.contains("client_plat=android"));

        // After the server expires the user's tokens, the call toasts the access-token error and
        // opens no page.
        server.expireTokensOf(Long.parseLong(user.longUid));
        EGSDK.getInstance().openActivityPage(new HashMap<>(params));
        waitFor(() -> StateCodeUtil.getStringByCode(game, StateCodeUtil.ACCESS_TOKEN_ERROR).equals(toast()));
        nothingStarted(game);
    }

    @Test
    public void disclaimersForTheDeviceLanguage() throws Exception {
        // Built directly with an explicit intent; it needs no login or EGSDK call.
        DisclaimersNewActivity d = Robolectric.buildActivity(DisclaimersNewActivity.class,
                new Intent(game, DisclaimersNewActivity.class)).setup().get();
        assertEquals("https://center.gamesdk.example/html?lang=" + EGUtil.getLanguage(d), url(d));
        client(d).onPageStarted(web(d), url(d), null);
        assertFalse(headerShown(d));
    }

    @Test
    public void aPageThatFailsToLoadReportsTwo() throws Exception {
        EGSDK.getInstance().openHrefWeb(game, "https://news.example/down", cb);
        HrefWebActivity href = launchNext(game, HrefWebActivity.class);
        // A load error such as a failed host lookup reports EGSDK.EG_CODE_FAIL through the
        // callback once.
        client(href).onReceivedError(web(href), WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://news.example/down");
        assertEquals(singletonList(EGSDK.EG_CODE_FAIL), codes);
    }
}
