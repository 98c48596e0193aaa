/*
 * Robolectric tests for the main screen's tabs, the contacts list, contact search and the contact
 * screen, each run against a backend that freshUser starts before registering a new phone number.
 * login posts the requested contacts for that user and only then builds MainActivity, so the first
 * fetch already sees them. Later screens are never started by Robolectric: a click's intent is
 * taken from ShadowActivity, the next activity is built from it by hand, and its answer is fed
 * back with receiveResult. Network replies arrive asynchronously, so every check on loaded data
 * goes through TestSupport.waitFor or waitForGroups rather than a direct read.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.logInThroughLoginScreen;
import static com.jaltania.jcsaler.TestSupport.postToBackend;
import static com.jaltania.jcsaler.TestSupport.registerFreshUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltania.jcsaler.activity.MainActivity;
import com.jaltania.jcsaler.activity.NewContactActivity;
import com.jaltania.jcsaler.activity.SearchActivity;
import com.jaltania.jcsaler.entity.Customer;
import com.jaltania.jcsaler.ui.widget.PinnedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's tabs, the contacts tab, the contact search and the contact screen, each test as a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class MainAndContactsTest {

    /**
     * The registered number; tests build contact mobiles from its first nine characters plus a
     * two-digit suffix, e.g. prefix + "03" for Lucy, and the call and SMS intents must carry that
     * exact number back.
     */
    String phone;
    /**
     * Kept so a test can pause, resume or fetch MainActivity again after leaving a scope, as the
     * late-list and search tests do.
     */
    ActivityController<MainActivity> mainController;

    /** Registers a new user through the backend stand-in's own endpoints (setup only). */
    @Before
    public void freshUser() {
        // The backend must be running before registerFreshUser, which registers through its
        // endpoints.
        TestSupport.startBackend();
        phone = registerFreshUser();
    }

    /** Logs in through LoginActivity, stores the contacts (type, name, mobile...) for the user, opens the main screen. */
    MainActivity login(String... contacts) {
        // Global.ID is read only after this returns, so the posted contacts are created for the
        // user who just logged in.
        Intent main = logInThroughLoginScreen(phone, "123456");
        // Arguments are read as triples of type, name and mobile; login("1", "张三", p + "01", "2",
        // "Lucas", p + "02") posts two contacts of types 1 and 2, and a count that is not a
        // multiple of three throws on contacts[i + 1] or contacts[i + 2].
        for (int i = 0; i < contacts.length; i += 3) {
            postToBackend("/customer/addCustomer.action", String.format("{\"creator\":\"%s\",\"customtype\":\"%s\","
                    + "\"realname\":\"%s\",\"mobile\":\"%s\",\"email\":\"a@b.cn\",\"operateflag\":\"0\"}",
                    Global.ID, contacts[i], contacts[i + 1], contacts[i + 2]));
        }
        // setup() runs create, start and resume, which starts the clients list loading; the posts
        // above must already be done by then.
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        return mainController.get();
    }

    /**
     * Waits until the list has an adapter, is visible and holds exactly the given number of groups
     * (zero is used to wait for an empty result), then idles the looper so pending expansions and
     * layout finish before the caller reads rows.
     */
    static PinnedExpandableListView waitForGroups(Activity a, int id, int groups) {
        PinnedExpandableListView list = a.findViewById(id);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE
                && list.getExpandableListAdapter().getGroupCount() == groups);
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** "L: 李四 Lucy" for every group of the list. */
    static String groups(PinnedExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Builds e.g. "L: 李四 Lucy | W: 王五": no separator before the first group, then the
            // group letter, a colon and each child's real name after a space, in adapter order.
            s.append(g == 0 ? "" : " | ").append(a.getGroup(g)).append(':');
            // Every group must be expanded, so a collapsed group fails here instead of silently
            // dropping its children from the string.
            assertTrue(list.isGroupExpanded(g));
            for (int c = 0; c < a.getChildrenCount(g); c++) s.append(' ').append(((Customer) a.getChild(g, c)).getRealname());
        }
        return s.toString();
    }

    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out right now are searched, so a row scrolled out of view is not
            // found.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            TextView mobile = list.getChildAt(i).findViewById(R.id.moblie);
            // Group headers have no R.id.moblie view, so the mobile check skips them and only a
            // contact row whose title equals the name is returned.
            if (mobile != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        // Thrown when no laid-out row matches.
        throw new AssertionError("no row " + name);
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, sent to the list itself; the tests use
        // (20, 5), inside the top band where the pinned header is drawn.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click and collapse handlers posted by the touch before the caller checks
        // group state.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenShowsFourTitledTabsAndKeepsTheirViews() {
        MainActivity main = login();
        ViewGroup tabs = main.findViewById(android.R.id.tabs);
        ViewGroup content = main.findViewById(R.id.realtabcontent);
        assertEquals(4, tabs.getChildCount());
        View[] shown = new View[4];
        String[] titles = {"客户", "推广", "我的", "发现"};
        // Visits every tab, then tabs 0 and 2 again, so the second visits can be compared with the
        // views seen the first time.
        for (int i : new int[] {0, 1, 2, 3, 0, 2}) {
            tabs.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            View visible = null;
            for (int c = 0; c < content.getChildCount(); c++) {
                if (content.getChildAt(c).getVisibility() == View.VISIBLE) {
                    // Fails if a second visible child turns up, so exactly one tab's content is
                    // shown at a time.
                    assertEquals(null, visible);
                    visible = content.getChildAt(c);
                }
            }
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            assertEquals(titles[i], ((TextView) visible.findViewById(R.id.titlebar_txt)).getText().toString());
            // Identity, not equality: a revisited tab must show the very same View instance, so
            // its content is kept rather than rebuilt.
            if (shown[i] != null) assertTrue(shown[i] == visible);
            shown[i] = visible;
        }
    }

    @Test
    public void contactsAreGroupedByPinyinWithPinnedHeaderRowActionsAndKinds() {
        String p = phone.substring(0, 9);
        MainActivity main = login("1", "张三", p + "01", "1", "李四", p + "02", "1", "Lucy", p + "03", "1", "王五", p + "04",
                "1", "刘一", p + "05", "1", "Leo", p + "06", "1", "吴二", p + "07", "1", "Wendy", p + "08",
                "1", "赵六", p + "09", "1", "Zoe", p + "10");
        // Ten names, Chinese and Latin, fall into three letter groups, L, W and Z, each listed in
        // the order of the string below.
        PinnedExpandableListView list = waitForGroups(main, R.id.listview, 3);
        assertEquals("L: 李四 Lucy 刘一 Leo | W: 王五 吴二 Wendy | Z: 张三 赵六 Zoe", groups(list));

        // The pinned header shows the group at the top: scrolled to W, a tap on it collapses W.
        list.setSelectedGroup(1);
        ShadowLooper.idleMainLooper();
        // With W scrolled to the top the pinned header is W's, so the tap collapses group 1 and
        // leaves group 0 open.
        tap(list, 20, 5);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(0));
        // Back at the top, taps on the header collapse L and open it again.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        tap(list, 20, 5);
        assertFalse(list.isGroupExpanded(0));
        tap(list, 20, 5);
        assertTrue(list.isGroupExpanded(0));

        // A row calls, texts and opens the contact.
        View lucy = row(list, "Lucy");
        ShadowActivity shadow = shadowOf(main);
        lucy.findViewById(R.id.phone).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read in
        // the order the clicks happen.
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + p + "03", call.getDataString());
        lucy.findViewById(R.id.iv_sms).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:" + p + "03", sms.getDataString());
        lucy.performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(NewContactActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Lucy", ((Customer) detail.getSerializableExtra("customer")).getRealname());
        // The extra keeps the key spelled as the screens read it; the contacts on this list are of
        // type "1".
        assertEquals("1", detail.getStringExtra("acounttype"));

        // The add popup opens a new contact of either kind.
        for (int[] kind : new int[][] {{R.id.add_end_customer, 1}, {R.id.add_consumer, 2}}) {
            main.findViewById(R.id.iv_add_shopper).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(kind[0]).performClick();
            Intent add = shadow.getNextStartedActivity();
            assertEquals(NewContactActivity.class.getName(), add.getComponent().getClassName());
            assertEquals(String.valueOf(kind[1]), add.getStringExtra("acounttype"));
            // A new contact carries no "customer" extra, which is what sets it apart from opening
            // an existing one.
            assertFalse(add.hasExtra("customer"));
        }

        // Customers have their own list: empty here, then the clients come back without the empty view.
        main.findViewById(R.id.consumer_txt).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.list_empty_mainTitle) != null
                && main.findViewById(R.id.list_empty_mainTitle).isShown() && list.getExpandableListAdapter().getGroupCount() == 0);
        // Switching back must hide the empty view again once the three client groups return.
        main.findViewById(R.id.titlebar_txt).performClick();
        waitForGroups(main, R.id.listview, 3);
        assertFalse(main.findViewById(R.id.list_empty_mainTitle).isShown());
    }

    @Test
    public void aListThatComesAfterItsTabWasLeftFillsNeitherTab() {
        String p = phone.substring(0, 9);
        // The clients' list comes late: the customers tab, chosen meanwhile, keeps its own.
        TestSupport.interceptRequests("\"customtype\":1", 1500, TestSupport.PASS);
        try {
            MainActivity main = login("1", "张三", p + "01", "2", "Lucas", p + "02");
            main.findViewById(R.id.consumer_txt).performClick();
            PinnedExpandableListView list = waitForGroups(main, R.id.listview, 1);
            assertEquals("L: Lucas", groups(list));
            // 2500 ms outlasts the 1500 ms delay, so the late clients' reply has arrived; the
            // customers list must still read "L: Lucas", showing the stale reply was not put in.
            TestSupport.idleFor(2500);
            assertEquals("L: Lucas", groups(list));
        } finally {
            // In finally so a failed assertion does not leave requests delayed for the steps
            // below.
            TestSupport.plainNetwork();
        }
        // Back on the clients tab, its list is fetched again.
        MainActivity main = mainController.get();
        main.findViewById(R.id.titlebar_txt).performClick();
        PinnedExpandableListView list = main.findViewById(R.id.listview);
        // Waits for group "Z" because the adapter still holds the customers' "L: Lucas" until the
        // clients' list is fetched again.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && "Z".equals(list.getExpandableListAdapter().getGroup(0)));
        assertEquals("Z: 张三", groups(list));
    }

    @Test
    public void searchFindsContactsByNameOrNumberAndSearchesAgainAfterAChange() {
        String p = phone.substring(0, 9);
        MainActivity main = login("1", "Lucy", p + "01", "1", "张三", "15812345677", "2", "Lucas", p + "03");
        waitForGroups(main, R.id.listview, 2);
        View titleBar = main.findViewById(R.id.titlebar);
        // Measured before the search starts, so the final check can prove the title bar is
        // restored to at least its earlier height.
        int barHeight = titleBar.getHeight();
        assertTrue(barHeight > 0);

        main.findViewById(R.id.header).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The search screen is started only after the title bar has collapsed, so the test waits
        // for the intent and then checks the height is 0.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(0, titleBar.getLayoutParams().height);
        Intent searchIntent = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals("1", searchIntent.getStringExtra("flag"));
        // MainActivity is paused by hand, as real navigation would do, and resumed after the
        // search screen answers.
        mainController.pause();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();

        TextView text = search.findViewById(R.id.et_search);
        text.setText("Lu");
        search.findViewById(R.id.bt_search).performClick();
        // Only Lucy matches "Lu": Lucas, a type 2 contact, is not listed on a search opened with
        // flag "1".
        PinnedExpandableListView found = waitForGroups(search, R.id.lv, 1);
        assertEquals("L: Lucy", groups(found));
        // A number prefix also matches: "158123" begins 张三's mobile 15812345677.
        text.setText("158123");
        search.findViewById(R.id.bt_search).performClick();
        TestSupport.waitFor(() -> "Z: 张三".equals(groups(found)));
        text.setText("无此人");
        search.findViewById(R.id.bt_search).performClick();
        // A text matching nobody gives zero groups and a toast, checked below.
        waitForGroups(search, R.id.lv, 0);
        assertEquals("未找到", latestToastText());

        text.setText("Lu");
        search.findViewById(R.id.bt_search).performClick();
        waitForGroups(search, R.id.lv, 1);
        row(found, "Lucy").performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("Lucy", ((Customer) open.getSerializableExtra("customer")).getRealname());
        // The contact screen changed something (here: another match) and answers 1: the search runs again.
        postToBackend("/customer/addCustomer.action", String.format("{\"creator\":\"%s\",\"customtype\":\"1\","
                + "\"realname\":\"Lulu\",\"mobile\":\"%s\",\"operateflag\":\"0\"}", Global.ID, p + "04"));
        // Result 1 from the contact screen makes the search run again with the same text, giving
        // "L: Lucy Lulu".
        shadowOf(search).receiveResult(open, 1, null);
        TestSupport.waitFor(() -> "L: Lucy Lulu".equals(groups(found)));
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
        // Because a contact changed, the search screen passes result 1 on to the main screen as it
        // closes.
        assertEquals(1, shadowOf(search).getResultCode());

        // Back on the list: reloaded, and the title bar comes back.
        shadow.receiveResult(searchIntent, 1, null);
        mainController.resume();
        PinnedExpandableListView list = main.findViewById(R.id.listview);
        // Both must hold: the clients list is reloaded with Lulu and the title bar has grown back
        // to at least its measured height.
        TestSupport.waitFor(() -> "L: Lucy Lulu | Z: 张三".equals(groups(list)) && titleBar.getLayoutParams().height >= barHeight);
    }

    /** Picks the action sheet's item (0 camera, 1 gallery), answers that app, then the crop app with a bitmap. */
    static void choosePhoto(NewContactActivity nc, int item, Intent picked, String action) {
        nc.findViewById(R.id.img).performClick();
        // The action sheet is the latest dialog; its list item view is built through the adapter
        // so performItemClick has a real view for the chosen position.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        ShadowActivity shadow = shadowOf(nc);
        Intent source = shadow.getNextStartedActivity();
        assertEquals(action, source.getAction());
        // The camera answers with null data, since the photo goes to the file named in
        // EXTRA_OUTPUT; the gallery answers with the picked content URI.
        shadow.receiveResult(source, Activity.RESULT_OK, picked);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Camera case: the crop reads the EXTRA_OUTPUT URI given to the camera; gallery case: it
        // reads the picked URI.
        assertEquals(item == 0 ? source.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : picked.getData(), crop.getData());
        // The crop app's answer carries a 150 by 150 bitmap under "data", which is what the screen
        // takes as the new photo.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
    }

    /** Saves (right title button) and waits for the screen to close with result 1. */
    static void save(NewContactActivity nc) {
        nc.findViewById(R.id.titlebar_txtright).performClick();
        // Saving goes over the network, so the test waits for the screen to finish instead of
        // checking right after the click.
        TestSupport.waitFor(nc::isFinishing);
        assertEquals(1, shadowOf(nc).getResultCode());
    }

    static boolean emptyShown(MainActivity main) {
        View empty = main.findViewById(R.id.list_empty_mainTitle);
        // The empty view is looked up each time and may not exist yet, so null counts as not
        // shown.
        return empty != null && empty.isShown();
    }

    @Test
    public void newContactChecksNamePhoneEmailInOrderThenSavesWithPhoto() {
        // The only contact is of type 2, so the clients tab starts out empty.
        MainActivity main = login("2", "王秀兰", "13900000002");
        TestSupport.waitFor(() -> emptyShown(main));
        // The customers are listed (and cached), then a customer is added from the clients tab.
        main.findViewById(R.id.consumer_txt).performClick();
        PinnedExpandableListView list = waitForGroups(main, R.id.listview, 1);
        main.findViewById(R.id.titlebar_txt).performClick();
        // Back on the clients tab, the list is again empty and the empty view shows before the add
        // popup is used.
        TestSupport.waitFor(() -> emptyShown(main) && list.getExpandableListAdapter().getGroupCount() == 0);
        main.findViewById(R.id.iv_add_shopper).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_consumer).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        NewContactActivity nc = Robolectric.buildActivity(NewContactActivity.class, add).setup().get();
        TextView[] fields = {nc.findViewById(R.id.et_addcustomer_name), nc.findViewById(R.id.et_addcustomer_cellphone),
                nc.findViewById(R.id.et_addcustomer_mail)};
        // Each row gives name, mobile and email and the expected toast; row t expects field t, and
        // only that one, marked red.
        String[][] tries = {{"", "", "", "姓名不能为空！"}, {"Tom", "12345", "x", "请输入正确的手机号"},
                {"Tom", "13912345678", "x", "请输入正确的邮箱"}};
        int red = nc.getResources().getColor(R.color.notice_red);
        // The order of checks: name first even though all three are bad, then the mobile "12345"
        // while the email is also bad, then the email "x" once the mobile is valid.
        for (int t = 0; t < tries.length; t++) {
            for (int f = 0; f < 3; f++) fields[f].setText(tries[t][f]);
            nc.findViewById(R.id.titlebar_txtright).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tries[t][3], latestToastText());
            // f == t makes exactly the field under test red and the other two not red.
            for (int f = 0; f < 3; f++) assertEquals(f == t, ((ColorDrawable) fields[f].getBackground()).getColor() == red);
        }
        // None of the three tries saved the contact.
        assertFalse(nc.isFinishing());

        // A photo from the camera, then one from the gallery instead: the last crop is uploaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choosePhoto(nc, 0, null, MediaStore.ACTION_IMAGE_CAPTURE);
        // The gallery photo is chosen after the camera one; per the comment above, only the last
        // crop is uploaded.
        choosePhoto(nc, 1, new Intent().setData(Uri.parse("content://media/external/images/media/7")), Intent.ACTION_PICK);
        fields[2].setText("tom@example.cn");
        save(nc);

        // Result 1: the clients reload; the customers tab is fetched again and shows the new one with its photo.
        shadowOf(main).receiveResult(add, 1, null);
        // The progress bar going away marks the end of the clients reload that result 1 started.
        TestSupport.waitFor(() -> main.findViewById(R.id.pb).getVisibility() == View.GONE);
        main.findViewById(R.id.consumer_txt).performClick();
        // The customers list is fetched again and now holds Tom in a T group ahead of the W group.
        TestSupport.waitFor(() -> "T: Tom | W: 王秀兰".equals(groups(list)));
        Customer tom = (Customer) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("13912345678", tom.getMobile());
        // The saved image address must be the upload path: a run of digits followed by
        // "-contactHeader.jpg".
        assertTrue(tom.getImageurl(), tom.getImageurl().matches("http://api\\.example/files/upload/\\d+-contactHeader\\.jpg"));
        assertFalse(emptyShown(main));
    }

    @Test
    public void contactDetailUnlocksThenUpdatesAndDeletesAfterConfirm() {
        MainActivity main = login("2", "Amy", "13900000001");
        TestSupport.waitFor(() -> emptyShown(main));
        main.findViewById(R.id.consumer_txt).performClick();
        PinnedExpandableListView list = waitForGroups(main, R.id.listview, 1);
        ShadowActivity shadow = shadowOf(main);
        row(list, "Amy").performClick();
        Intent detail = shadow.getNextStartedActivity();
        // The detail screen is built from the row's intent, which carries the existing customer.
        NewContactActivity nc = Robolectric.buildActivity(NewContactActivity.class, detail).setup().get();
        TextView mobile = nc.findViewById(R.id.et_addcustomer_cellphone);
        TextView right = nc.findViewById(R.id.titlebar_txtright);
        assertEquals("13900000001", mobile.getText().toString());
        // An existing contact opens locked; the right button toggles it to editable and changes
        // its text.
        assertFalse(mobile.isFocusable());
        assertEquals("修改", right.getText().toString());
        right.performClick();
        assertTrue(mobile.isFocusable());
        assertEquals("完成", right.getText().toString());
        mobile.setText("13900000009");
        save(nc);

        // The same customer is updated, not added again.
        shadow.receiveResult(detail, 1, null);
        // The first child of the first group must come back with the new mobile.
        TestSupport.waitFor(() -> "13900000009".equals(((Customer) list.getExpandableListAdapter().getChild(0, 0)).getMobile()));
        // Still a single contact in a single group, so the save updated Amy instead of adding a
        // second one.
        assertEquals("A: Amy", groups(list));

        // Lets the reloaded list lay out its rows before the row lookup.
        ShadowLooper.idleMainLooper();
        row(list, "Amy").performClick();
        Intent again = shadow.getNextStartedActivity();
        NewContactActivity detail2 = Robolectric.buildActivity(NewContactActivity.class, again).setup().get();
        detail2.findViewById(R.id.del).performClick();
        // Deletion happens only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(detail2::isFinishing);
        assertEquals(1, shadowOf(detail2).getResultCode());
        shadow.receiveResult(again, 1, null);
        // After result 1 the main screen reloads and, with Amy deleted, shows the empty view and
        // zero groups.
        TestSupport.waitFor(() -> emptyShown(main) && list.getExpandableListAdapter().getGroupCount() == 0);
    }
}
