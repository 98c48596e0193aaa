/*
 * Robolectric tests for the Discovery tab and the screens it opens: the sales-skill and new-drug
 * article lists, article search, product information, near pharmacy and a few other screens. They
 * also cover the APK installer and the search-header list view. Lists load from the backend
 * started before each test, and helpers type into a list's search header and wait for the row
 * count. The late-reply, failed-search, mid-layout and empty-load helpers stage their replies
 * through TestSupport's request interception, or by calling the screen's onDataReceived directly.
 * In header lists, counts include the search header at position 0.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.buildStartedActivity;
import static com.jaltania.jcsaler.TestSupport.clickAndBuildStartedActivity;
import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.openActivity;
import static com.jaltania.jcsaler.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltania.jcsaler.activity.*;
import com.jaltania.jcsaler.entity.SalesSkill;
import com.jaltania.jcsaler.fragment.NewDrugAdapter;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.ui.AddSearchHeadListView;
import com.jaltania.jcsaler.util.Util4Html;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Discovery tab, articles, article search, products, near pharmacy, other screens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** A successful list reply with no rows, as the server sends it. */
    private static final String EMPTY = "\"{\\\"error\\\":1,\\\"msg\\\":\\\"ok\\\",\\\"result\\\":{\\\"counts\\\":0,\\\"modelList\\\":[]}}\"";
    /** A refusal, as the server sends it. */
    private static final String REFUSED = "\"{\\\"error\\\":0,\\\"msg\\\":\\\"系统繁忙\\\"}\"";
    /** A successful list reply with two rows. */
    private static final String TWO_ROWS = "\"{\\\"error\\\":1,\\\"msg\\\":\\\"ok\\\",\\\"result\\\":{\\\"counts\\\":2,\\\"modelList\\\":[{\\\"title\\\":\\\"甲\\\"},{\\\"title\\\":\\\"乙\\\"}]}}\"";

    @Before
    public void backend() {
        TestSupport.startBackend();
        // A non-empty user id is set for screens that send one. Toasts are cleared so
        // latestToastText reflects only this test.
        Global.ID = "1";
        ShadowToast.reset();
    }

    /** The row at a list position (0 is the search header). */
    private static View row(ListView lv, int position) {
        // Passing null as the recycled view builds a fresh row, so it shows the adapter's current
        // data.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void click(ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, 0);
    }

    /** Types into the search header of a list and waits for the rows to become n (and the "未找到" toast for none). */
    private static void search(ListView lv, String text, int n) {
        // Toasts are cleared first so a 未找到 left by an earlier search cannot satisfy the wait.
        // Setting the text triggers the screen's own search.
        ShadowToast.reset();
        ((TextView) lv.findViewById(R.id.et_search)).setText(text);
        // n + 1 counts the header. For n = 0 the count can already be 1 before the reply arrives,
        // so the 未找到 toast is also required.
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == n + 1 && (n > 0 || "未找到".equals(latestToastText())));
    }

    private static void back(Activity a) {
        a.findViewById(R.id.titlebar_txtleft).performClick();
        assertTrue(a.isFinishing());
    }

    private static boolean imageLoaded(String url) {
        // The image loader's memory-cache keys start with the URL followed by an underscore, so
        // any matching key means the image was loaded at some size.
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_"));
    }

    /** A reply to an older search text that comes back after the newer text's leaves the newer text's rows. */
    private static void latestSearchWins(ListView lv, String field, String older, String newer, int newerRows) {
        // Requests whose body carries the older text are held for 1500 ms and then passed on, so
        // the older reply arrives after the newer one.
        TestSupport.interceptRequests("\"" + field + "\":\"" + older + "\"", 1500, TestSupport.PASS);
        try {
            ((TextView) lv.findViewById(R.id.et_search)).setText(older);
            search(lv, newer, newerRows);
            // 2500 ms outlasts the 1500 ms hold, so the stale reply has been handled before the
            // count is checked.
            TestSupport.idleFor(2500);
            assertEquals(newerRows + 1, lv.getAdapter().getCount());
        } finally {
            // In finally, so the interception never carries into later steps, even when an
            // assertion fails.
            TestSupport.plainNetwork();
        }
    }

    /** A search whose request fails says so and leaves the list, its search box and its rows. */
    private static void failedSearchKeepsTheList(ListView lv, String field, String text) {
        int rows = lv.getAdapter().getCount();
        // A delay of 0 with DROP makes the matching request fail, which the screen reports as
        // 网络错误！.
        TestSupport.interceptRequests("\"" + field + "\":\"" + text + "\"", 0, TestSupport.DROP);
        try {
            ((TextView) lv.findViewById(R.id.et_search)).setText(text);
            TestSupport.waitFor(() -> "网络错误！".equals(latestToastText()));
        } finally {
            TestSupport.plainNetwork();
        }
        // The header must still show and the count stay the same, so a failed search neither
        // clears the rows nor swaps in the empty view.
        assertTrue(lv.findViewById(R.id.et_search).isShown());
        assertEquals(rows, lv.getAdapter().getCount());
    }

    /** A list reply parsed while the list is laid out leaves its rows to the list's own refresh (a run threw here). */
    private static void replyDuringLayout(Activity a, ListView lv, String url) {
        ((HTTPDataReceiver) a).onDataReceived(url, TWO_ROWS);
        // 3 is the header plus the two rows of TWO_ROWS, reached once the list's own refresh has
        // taken the new data.
        TestSupport.layOut(lv);
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
    }

    /** An empty (or refused) first load shows the empty view (over the list's frame, or instead of it when frame != 0). */
    private static void emptyFirstLoad(Activity a, String url, int frame, String emptyText, String reply) {
        ((HTTPDataReceiver) a).onDataReceived(url, reply);
        // The empty layout may be added only after the reply is handled, so it is awaited before
        // its visibility is checked.
        TestSupport.waitFor(() -> a.findViewById(R.id.rly_empty_layout) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rly_empty_layout).getVisibility());
        assertTrue(frame == 0 || a.findViewById(frame).getVisibility() == View.GONE);
        // Each screen has its own empty title: 暂无数据 for the article lists and 您近期暂无查询记录 for
        // products.
        assertEquals(emptyText, textOf(a.getWindow().getDecorView(), R.id.list_empty_mainTitle));
    }

    @Test
    public void discoveryRowsOpenTheirScreensAndNearPharmacyGoesBack() {
        MainActivity main = openActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
        assertEquals(main.getString(R.string.main_tab_txt3), textOf(tab, R.id.titlebar_txt));
        int[] rows = {R.id.rl_discovery_sales_skiles, R.id.rl_discovery_newdrug_delivery, R.id.rl_product_information, R.id.rl_my_visit};
        Class<?>[] screens = {SalesSkillsAcitvity.class, NewDugDeliveryAcitvity.class, ProductInformationActivity.class, VisitHistoryActivity.class};
        // Each row only starts an intent on main, so the four can be clicked in turn and checked
        // by class name without building their screens.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        NearPharmacy near = clickAndBuildStartedActivity(main, main.findViewById(R.id.rl_near_pharmacy), NearPharmacy.class);
        assertEquals("附近药店", textOf(near.getWindow().getDecorView(), R.id.titlebar_txt));
        back(near);
    }

    @Test
    public void salesSkillsListSearchEmptyViewAndDetail() {
        SalesSkillsAcitvity a = openActivity(SalesSkillsAcitvity.class);
        ListView lv = a.findViewById(R.id.lv_salesskills_list);
        TestSupport.waitFor(() -> lv.getVisibility() == View.VISIBLE);
        // 4 is the header plus three articles. Row 1 is the first article.
        assertEquals(4, lv.getAdapter().getCount());
        View first = row(lv, 1);
        assertEquals("如何应对客户的价格异议", textOf(first, R.id.tv_salesskill_title));
        assertTrue(textOf(first, R.id.tv_salesskill_detail).startsWith("客户说“太贵了”时"));
        assertEquals("2015-06-02", textOf(first, R.id.tv_salesskill_publishTime));

        search(lv, "陈列", 1);
        assertEquals("药店陈列的三个技巧", textOf(row(lv, 1), R.id.tv_salesskill_title));
        // The header at position 0 starts nothing, while an article row opens its detail page.
        click(lv, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(lv, 1);
        SaleDetailActivity detail = buildStartedActivity(a, SaleDetailActivity.class);
        WebView page = detail.findViewById(R.id.tv_sale_skill_content);
        // The detail WebView loads a page built from the server base URL and the article id.
        assertEquals("http://server.example/Browser/102", shadowOf(page).getLastLoadedUrl());
        back(detail);

        // These four cases run in turn on the same list, so each starts from the state the
        // previous one left.
        latestSearchWins(lv, "title", "如何", "如何应对", 1);
        failedSearchKeepsTheList(lv, "title", "拜访");
        replyDuringLayout(a, lv, "http://server.example/msgManager/getInfoList.action");
        search(lv, "没有这篇文章", 0);
        emptyFirstLoad(a, "http://server.example/msgManager/getInfoList.action", R.id.fl_salesskill, "暂无数据", EMPTY);
    }

    @Test
    public void newDrugListSearchEmptyViewAndDetail() {
        NewDugDeliveryAcitvity a = openActivity(NewDugDeliveryAcitvity.class);
        ListView lv = a.findViewById(R.id.lv_salesskills_list);
        TestSupport.waitFor(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals(4, lv.getAdapter().getCount());
        View first = row(lv, 1);
        assertEquals("DPP-4抑制剂类口服降糖药", textOf(first, R.id.tv_newdrug_title));
        assertTrue(textOf(first, R.id.tv_newdrug_content).startsWith("该药为"));

        search(lv, "降压", 1);
        click(lv, 1);
        NewDugDeliveryDetailActivity detail = buildStartedActivity(a, NewDugDeliveryDetailActivity.class);
        assertEquals("http://jicai.example/Browser/201", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        // The detail picture goes through the image loader, so its cache key shows that it was
        // loaded.
        TestSupport.waitFor(() -> imageLoaded("http://jicai.example/files/seed/drug.png"));
        back(detail);

        latestSearchWins(lv, "title", "降", "降压", 1);
        failedSearchKeepsTheList(lv, "title", "退热");
        replyDuringLayout(a, lv, "http://jicai.example/msgManager/getInfoList.action");
        search(lv, "没有这篇文章", 0);
        emptyFirstLoad(a, "http://jicai.example/msgManager/getInfoList.action", R.id.fl_newdrug, "暂无数据", EMPTY);

        // A second screen checks that a refusal (error 0) on first load also shows the empty view.
        NewDugDeliveryAcitvity refused = openActivity(NewDugDeliveryAcitvity.class);
        TestSupport.waitFor(() -> refused.findViewById(R.id.lv_salesskills_list).getVisibility() == View.VISIBLE);
        emptyFirstLoad(refused, "http://jicai.example/msgManager/getInfoList.action", R.id.fl_newdrug, "暂无数据", REFUSED);
    }

    @Test
    public void articleSearchShowsNewDrugRows() {
        // Flag 2 selects article search, which sets the hint and fills lv_newdrug. This list has
        // no header, so the counts below are rows only.
        SearchActivity a = openActivity(SearchActivity.class, new Intent().putExtra("flag", "2"));
        TextView input = a.findViewById(R.id.et_search);
        ListView lv = a.findViewById(R.id.lv_newdrug);
        assertEquals("文章标题", input.getHint().toString());
        input.setText("降");
        a.findViewById(R.id.bt_search).performClick();
        TestSupport.waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 2);
        View first = row(lv, 0);
        assertEquals("降糖新药进入医保目录", textOf(first, R.id.tv_newdrug_title));
        assertTrue(textOf(first, R.id.tv_newdrug_content).startsWith("该药为DPP-4抑制剂"));
        assertEquals("新型降压药上市", textOf(row(lv, 1), R.id.tv_newdrug_title));
        // An empty reply handed in directly must clear the previous two rows once the list lays
        // out.
        a.onDataReceived("http://server.example/msgManager/getInfoList.action", EMPTY);
        TestSupport.layOut(lv);
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);

        input.setText("没有这篇文章");
        a.findViewById(R.id.bt_search).performClick();
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0 && "未找到".equals(latestToastText()));

        // A row with a picture, reused for an article without one, shows the default image.
        SalesSkill pictured = new SalesSkill(), plain = new SalesSkill();
        pictured.setImageUrl("files/seed/drug.png");
        pictured.setContent("<p>有图</p>");
        plain.setContent("<p>无图</p>");
        // The first row's picture replaces the default image. When that view is reused for the
        // article without a picture, it must go back to icon_no_img_default rather than keep the
        // old picture.
        NewDrugAdapter adapter = new NewDrugAdapter(new ArrayList<>(List.of(pictured, plain)), a);
        View reused = adapter.getView(0, null, lv);
        ImageView pic = reused.findViewById(R.id.iv_newdrug_pic);
        TestSupport.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.icon_no_img_default);
        adapter.getView(1, reused, lv);
        assertEquals(R.drawable.icon_no_img_default, shadowOf(pic.getDrawable()).getCreatedFromResId());

        // A flag of neither kind sends no search, and so shows no dialog that nothing would close.
        SearchActivity other = openActivity(SearchActivity.class, new Intent().putExtra("flag", "3"));
        ((TextView) other.findViewById(R.id.et_search)).setText("降");
        // Dialogs are reset so getLatestDialog reflects only this click.
        ShadowDialog.reset();
        other.findViewById(R.id.bt_search).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void articleTextUnescapesAndDropsOnlyAnEnclosingTag() {
        assertEquals("降压 1/2 \"片\"", Util4Html.html2String("<p>\\u964d\\u538b 1\\/2 \\\"片\\\"</p>"));
        assertEquals("末尾\\", Util4Html.change("末尾\\"));
        assertEquals("u12", Util4Html.change("\\u12"));
        // Text with no enclosing tag is unchanged, and a tag in the middle such as <br> is kept.
        assertEquals("没有标签的文字", Util4Html.html2String("没有标签的文字"));
        assertEquals("第一段<br>第二段", Util4Html.html2String("第一段<br>第二段"));
    }

    @Test
    public void productListSearchEmptyViewAndDetail() {
        ProductInformationActivity a = openActivity(ProductInformationActivity.class);
        ListView lv = a.findViewById(R.id.lv_product_information);
        // 6 is the header plus five products. Row 5 is the last product.
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 6);
        assertEquals("盐酸二甲双胍片", textOf(row(lv, 1), R.id.tv_newdrug_title));
        assertEquals("北京双鹤药业股份有限公司", textOf(row(lv, 5), R.id.tv_newdrug_content));
        // A row with a picture, recycled for the product without one, shows the default image.
        ImageView pic = row(lv, 1).findViewById(R.id.iv_newdrug_pic);
        TestSupport.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.icon_no_img_default);
        // The first row's view is passed back as the recycled view for position 5, which has no
        // picture, so the same ImageView must fall back to the default image.
        lv.getAdapter().getView(5, (View) pic.getParent(), lv);
        assertEquals(R.drawable.icon_no_img_default, shadowOf(pic.getDrawable()).getCreatedFromResId());

        search(lv, "布洛芬", 1);
        click(lv, 1);
        ProductInformationDetailActivity detail = buildStartedActivity(a, ProductInformationDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("布洛芬混悬液", textOf(page, R.id.tv_product_name));
        assertEquals("上海强生制药有限公司", textOf(page, R.id.tv_product_company));
        back(detail);

        // The product search sends its text in the keyword field. Its empty view overlays the
        // list, so no frame is checked.
        latestSearchWins(lv, "keyword", "片", "甘草片", 1);
        replyDuringLayout(a, lv, "http://shop.example/searchPage/searchPro.action");
        search(lv, "没有这种药", 0);
        emptyFirstLoad(a, "http://shop.example/searchPage/searchPro.action", 0, "您近期暂无查询记录", EMPTY);
    }

    @Test
    public void otherScreensOpenAndGoBackInstallerAndListHeader() throws Exception {
        back(openActivity(QRCodeActivity.class));
        back(openActivity(AboutOLActivity.class));
        ShopperSearchActivity shopper = openActivity(ShopperSearchActivity.class);
        // The shopper search closes through the system back path rather than a title-bar control.
        shopper.onBackPressed();
        assertTrue(shopper.isFinishing());

        android.app.Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "update.apk");
        // With no file at the path, installApk starts nothing.
        new AppUpgradeManager().installApk(app, apk);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The test checks only that the file's bytes come through, not that they form a valid
        // package.
        java.nio.file.Files.write(apk.toPath(), new byte[] {'P', 'K'});
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure"); // as Android 7+ does
        try {
            new AppUpgradeManager().installApk(app, apk);
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Reading 'K' at index 1 through the content resolver shows that the URI resolves to the
        // file written above.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals('K', in.readAllBytes()[1]);
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The flags must be exactly these two: a new task, since the caller is the Application,
        // and read permission so the installer can open the content URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        AddSearchHeadListView list = new AddSearchHeadListView(app);
        // The search header is added in the constructor, before any adapter is set.
        assertEquals(1, list.getHeaderViewsCount());
        list.setAdapter(new android.widget.ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a"}));
        // Position 0 is the header, whose first child reads 搜索. The adapter's first item follows
        // at position 1.
        assertEquals("搜索", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());
        assertEquals("a", ((TextView) row(list, 1)).getText().toString());
    }
}
