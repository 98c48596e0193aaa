package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.clickActionSheetItem;
import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.logInThroughBackend;
import static com.jaltania.jcsaler.TestSupport.postToBackend;
import static com.jaltania.jcsaler.TestSupport.registerFreshUser;
import static com.jaltania.jcsaler.TestSupport.textOf;
import static com.jaltania.jcsaler.TestSupport.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltania.jcsaler.activity.MainActivity;
import com.jaltania.jcsaler.activity.PromotionDetailActivity;
import com.jaltania.jcsaler.activity.PublishPromotionActivity;
import com.jaltania.jcsaler.net.HTTPDataReceiver;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The promotion tasks tab, and publishing / modifying a task. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PromotionTest {

    /**
     * Read once when the class loads; every expected date string and every seeded begin/end is
     * derived from it, so assertions compare against the same day the tasks were published with.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Tasks seeded with this URL are expected to show a loaded bitmap in their row, while tasks
     * seeded with "" keep the resource placeholder.
     */
    private static final String SEED_IMAGE = "http://api.example/files/seed/skill.png";

    /**
     * Set only by openTab; waitRows, returnResult and the tests read these, so openTab must run
     * before them.
     */
    private MainActivity main;
    private View tab;
    private ListView list;

    @Before
    public void freshUser() {
        // A fresh backend and a newly registered user per test keep each test's task list empty
        // until it seeds its own tasks.
        TestSupport.startBackend();
        logInThroughBackend(registerFreshUser());
    }

    /** POSTs one call to the backend stand-in as the app does; gives the reply object. */
    private static JSONObject call(String action, String... keysAndValues) throws Exception {
        JSONObject condition = new JSONObject();
        // Arguments are taken as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) condition.put(keysAndValues[i], keysAndValues[i + 1]);
        // For example "dotask/removeTask" is posted to "/dotask/removeTask.action" with the pairs
        // as a JSON body.
        return postToBackend("/" + action + ".action", condition.toString());
    }

    /** Publishes a task for the user: begin and end in days from today; gives its id. */
    private static String task(String title, int begin, int end, String imageUrl) throws Exception {
        // Counts are derived from the offsets so rows can be told apart: begin 2 and end 9 give
        // totalCount 12 and praseNum 29, shown as "12盒" and "29金豆".
        return call("dotask/salerPublishTask", "publishId", Global.ID, "taskTitle", title,
                "beginTime", TODAY.plusDays(begin).toString(), "endTime", TODAY.plusDays(end).toString(),
                "totalCount", "" + (10 + begin), "praseNum", "" + (20 + end), "taskContent", title + "内容",
                "imageUrl", imageUrl).getJSONObject("result").getString("id");
    }

    /** Opens the main screen's promotion tab and waits for its list. */
    private void openTab(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        tab = main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView();
        list = (ListView) tab.findViewById(R.id.listview);
        // The list loads asynchronously, so tests must wait before reading rows.
        waitRows(rows);
    }

    private void waitRows(int rows) {
        View pb = tab.findViewById(R.id.pb);
        // Both conditions are needed: the progress view hides when a reply arrives, and the child
        // count only reaches the row total once rows are laid out, which the tall h2000dp screen
        // allows for six rows.
        TestSupport.waitFor(() -> pb.getVisibility() == View.GONE && list.getChildCount() == rows);
    }

    /** Follows the publish screen that the tab started, built from the started intent. */
    private PublishPromotionActivity followPublish(IntentForResult started) {
        // Guards against building the wrong screen from an intent that targets another activity.
        assertEquals(PublishPromotionActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishPromotionActivity.class, started.intent).setup().get();
    }

    /** Hands the publish screen's result back to the main screen, as the system does. */
    private void returnResult(IntentForResult started, Activity publish) {
        // No result data is passed; the tab reacts to the publish screen's result code alone.
        shadowOf(main).receiveResult(started.intent, shadowOf(publish).getResultCode(), null);
    }

    private static void waitToast(String text) {
        // Compares against the latest toast only, so an older toast with the same text can satisfy
        // it unless toasts are reset first.
        TestSupport.waitFor(() -> text.equals(latestToastText()));
    }

    private static void pickDate(Activity a, int field, LocalDate date) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate months run 1 to 12, hence the
        // minus one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the positive-button click before the caller
        // reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the image button, then the action sheet's row, and answers the started intent. */
    private static Intent pickImage(Activity a, int row) {
        a.findViewById(R.id.selectPhoto).performClick();
        clickActionSheetItem(row);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Null when the tapped row started no activity, as with the camera row while external
        // storage is removed.
        return started == null ? null : started.intent;
    }

    /** Whether the view shows a loaded bitmap, not a resource such as the placeholder. */
    private static boolean loaded(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // The shadow reports -1 for a drawable not created from a resource id, which separates a
        // downloaded or picked bitmap from the placeholder drawable.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && shadowOf(d).getCreatedFromResId() == -1;
    }

    /** The gallery's media provider: every picked image is at {@code path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test after the provider is registered; every query returns this single value
         * in one row, whatever columns or selection are asked for.
         */
        String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void tasksSortedWithStateAndDetail() throws Exception {
        // Seeded out of display order so the assertions below prove the list sorts: not-started
        // first, then running, then ended, then deleted.
        task("已结束", -10, -3, "");
        task("未开始B", 4, 6, "");
        // The removed task stays listed, expected in the last row with the deleted state.
        call("dotask/removeTask", "id", task("已删除", 1, 2, ""));
        task("进行中", -1, 3, "");
        task("未开始A", 2, 9, "");
        // Shares its begin day with 未开始A but ends earlier, and is expected ahead of it in the
        // list.
        task("未开始A2", 2, 5, SEED_IMAGE);
        openTab(6);
        String[] titles = {"未开始A2", "未开始A", "未开始B", "进行中", "已结束", "已删除"};
        String[] states = {"未开始", "未开始", "未开始", "进行中", "已结束", "已删除"};
        // Zero means no state icon; only the ended and deleted rows show one.
        int[] icons = {0, 0, 0, 0, R.drawable.ic_promotion_done, R.drawable.icon_overdue};
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], textOf(row, R.id.textview1));
            assertEquals("状态: " + states[i], textOf(row, R.id.tv_publishTime));
            // Only the first three rows, the not-started tasks, keep the modify and delete
            // buttons.
            int editable = i < 3 ? View.VISIBLE : View.GONE;
            assertEquals(editable, row.findViewById(R.id.iv_modify).getVisibility());
            assertEquals(editable, row.findViewById(R.id.iv_del).getVisibility());
            ImageView state = (ImageView) row.findViewById(R.id.iv_promotionState);
            assertEquals(icons[i] == 0 ? View.GONE : View.VISIBLE, state.getVisibility());
            if (icons[i] != 0) assertEquals(icons[i], shadowOf(state.getDrawable()).getCreatedFromResId());
            // Row 0 is skipped because its seeded image may already have replaced the placeholder.
            if (i > 0) assertEquals(R.drawable.smallicon,
                    shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        // The seeded image loads asynchronously, so the first row is polled until it shows a
        // bitmap.
        TestSupport.waitFor(() -> loaded(list.getChildAt(0).findViewById(R.id.image)));
        View row = list.getChildAt(1);
        // Row 1 is 未开始A, begin 2 and end 9, giving task volume 12 and bonus 29.
        assertEquals("任务周期:" + TODAY.plusDays(2) + " 至 " + TODAY.plusDays(9), textOf(row, R.id.textview2));
        assertEquals("任务量:12盒", textOf(row, R.id.textview3));
        assertEquals("奖励金豆:29金豆", textOf(row, R.id.textview4));

        // Tapping row 1 starts the detail screen with a plain intent, not one for a result.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), started.getComponent().getClassName());
        View detail = Robolectric.buildActivity(PromotionDetailActivity.class, started).setup().get().getWindow().getDecorView();
        assertEquals("未开始A", textOf(detail, R.id.textview1));
        assertEquals("起止时间:" + TODAY.plusDays(2) + "-" + TODAY.plusDays(9), textOf(detail, R.id.textview3));
        assertEquals("任务量：12盒", textOf(detail, R.id.textview4));
        assertEquals("奖励金豆:29金豆", textOf(detail, R.id.textview5));
        assertEquals("未开始A内容", textOf(detail, R.id.textview6));
    }

    @Test
    public void deleteAsksFirstThenRemovesAndReloads() throws Exception {
        task("要删除的", 3, 5, "");
        openTab(1);
        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        // The first tap's dialog is answered with the negative button, so the task must survive
        // until the second tap is confirmed.
        ShadowAlertDialog asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("确认删除吗?", asked.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("删除成功");
        // After deletion the reloaded list still holds the row, now with the deleted state and its
        // edit buttons hidden.
        TestSupport.waitFor(() -> list.getChildCount() == 1 && textOf(list.getChildAt(0), R.id.tv_publishTime).equals("状态: 已删除"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_modify).getVisibility());
    }

    @Test
    public void refusedListHidesTheProgressAndTasksLaterHideTheEmptyView() throws Exception {
        String me = Global.ID;
        Global.ID = ""; // the stand-in refuses a list without its publisher
        openTab(0);
        View empty = tab.findViewById(R.id.rly_empty_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        Global.ID = me;
        tab.findViewById(R.id.titlebar_imgright).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        task("新发布的", 3, 5, "");
        // Result code 1 is what the publish screen sets on success, so this makes the tab reload
        // and find the task published meanwhile.
        shadowOf(main).receiveResult(started.intent, 1, null);
        waitRows(1);
        assertEquals(View.GONE, empty.getVisibility());

        // A list reply parsed while the list is laid out leaves its tasks to the list's own refresh (a run threw here).
        task("再发布的", 4, 6, "");
        JSONObject reply = call("dotask/searchTask", "publishId", Global.ID);
        ((HTTPDataReceiver) main.getSupportFragmentManager().findFragmentByTag("main_tab_1"))
                .onDataReceived("http://server.example/dotask/searchTask.action", "\"" + reply + "\"");
        // Laying out the list runs its own refresh, which must bring the second task into view.
        TestSupport.layOut(list);
        waitRows(2);
    }

    @Test
    public void publishWithGalleryImageFromTitleButton() throws Exception {
        openTab(0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.list_empty_mainTitle).getVisibility());
        tab.findViewById(R.id.titlebar_imgright).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PublishPromotionActivity publish = followPublish(started);
        // The send button on the publish screen uses the common button selector as its background.
        assertEquals(R.drawable.selector_common_button,
                shadowOf(publish.findViewById(R.id.titlebar_txtright).getBackground()).getCreatedFromResId());

        LocalDate begin = TODAY.plusDays(1);
        while (begin.getMonthValue() > 9 || begin.getDayOfMonth() > 8) begin = begin.plusDays(1);
        typeInto(publish, R.id.title, "新任务");
        pickDate(publish, R.id.startTime, begin);
        pickDate(publish, R.id.endTime, begin.plusDays(1));
        String padded = begin.toString();
        assertEquals(padded, textOf(publish.getWindow().getDecorView(), R.id.startTime));
        typeInto(publish, R.id.count, "30");
        typeInto(publish, R.id.bonus, "50");
        typeInto(publish, R.id.details, "新任务内容");

        File original = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (OutputStream out = new java.io.FileOutputStream(original)) {
            // A 1600-pixel-wide image is written so the upload can be checked for being scaled
            // down to 800.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered under the "media" authority so the content URI returned below resolves to
        // this provider and yields the file's path.
        Robolectric.setupContentProvider(Gallery.class, "media").path = original.getPath();
        Intent pick = pickImage(publish, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The media id 7 is arbitrary because the provider answers every query with the same path.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.iv).getVisibility());
        assertEquals(View.GONE, publish.findViewById(R.id.selectPhoto).getVisibility());

        publish.findViewById(R.id.titlebar_txtright).performClick();
        waitToast("发布成功");
        assertTrue(publish.isFinishing());
        // A successful publish sets result code 1, which the tab's result handling reloads on.
        assertEquals(1, shadowOf(publish).getResultCode());
        returnResult(started, publish);
        waitRows(1);
        View row = list.getChildAt(0);
        assertEquals("新任务", textOf(row, R.id.textview1));
        assertEquals("任务周期:" + padded + " 至 " + begin.plusDays(1), textOf(row, R.id.textview2));
        TestSupport.waitFor(() -> loaded(row.findViewById(R.id.image)));

        // The stored image URL is read back from the backend and fetched, so the comparison covers
        // what the server really holds.
        String imageUrl = call("dotask/searchTask", "publishId", Global.ID).getJSONArray("result").getJSONObject(0).getString("imageUrl");
        byte[] uploaded = new URL(imageUrl).openStream().readAllBytes();
        File compressed = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // The uploaded bytes must equal temp.jpg on external storage, the compressed copy the
        // screen writes before sending.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(compressed.toPath()), uploaded));
        Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(800, sent.getWidth());
    }

    @Test
    public void modifyFromRowKeepsImageAndSendsId() throws Exception {
        // Begin 3 and end 6 give totalCount 13 and praseNum 26, which the form must show
        // prefilled.
        task("修改前", 3, 6, SEED_IMAGE);
        openTab(1);
        TestSupport.waitFor(() -> loaded(list.getChildAt(0).findViewById(R.id.image)));
        list.getChildAt(0).findViewById(R.id.iv_modify).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PublishPromotionActivity publish = followPublish(started);
        View form = publish.getWindow().getDecorView();
        assertEquals("修改", textOf(form, R.id.titlebar_txtright));
        assertEquals("修改前", textOf(form, R.id.title));
        assertEquals(TODAY.plusDays(3).toString(), textOf(form, R.id.startTime));
        assertEquals(TODAY.plusDays(6).toString(), textOf(form, R.id.endTime));
        assertEquals("13", textOf(form, R.id.count));
        assertEquals("26", textOf(form, R.id.bonus));
        assertEquals("修改前内容", textOf(form, R.id.details));
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv).getVisibility());
        assertTrue(loaded(form.findViewById(R.id.iv)));
        // With an image already set, the preview is shown and the photo button is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.selectPhoto).getVisibility());

        typeInto(publish, R.id.title, "修改后");
        typeInto(publish, R.id.count, "99");
        publish.findViewById(R.id.titlebar_txtright).performClick();
        waitToast("修改成功");
        assertTrue(publish.isFinishing());
        returnResult(started, publish);
        // Waits for the reloaded row to show the new title, since the list refreshes
        // asynchronously after the result.
        TestSupport.waitFor(() -> list.getChildCount() == 1 && textOf(list.getChildAt(0), R.id.textview1).equals("修改后"));
        assertEquals("任务量:99盒", textOf(list.getChildAt(0), R.id.textview3));
        TestSupport.waitFor(() -> loaded(list.getChildAt(0).findViewById(R.id.image)));
    }

    @Test
    public void checksInOrderRefusalFailureAndCameraImage() throws Exception {
        // Built without an intent, so the screen publishes a new task rather than modifying one.
        PublishPromotionActivity publish = Robolectric.buildActivity(PublishPromotionActivity.class).setup().get();
        View send = publish.findViewById(R.id.titlebar_txtright);
        LocalDate begin = TODAY.plusDays(5);
        Runnable[] steps = {
            () -> typeInto(publish, R.id.title, "校验"),
            () -> pickDate(publish, R.id.startTime, begin),
            () -> pickDate(publish, R.id.endTime, begin),
            () -> pickDate(publish, R.id.endTime, begin.minusDays(1)),
            () -> pickDate(publish, R.id.endTime, begin.plusDays(1)),
            () -> typeInto(publish, R.id.count, "5"),
        };
        String[] refusals = {"任务名不能为空!", "任务开始时间不能为空!", "任务结束时间不能为空!", "任务时间选择有误!",
                "任务时间选择有误!", "任务数量不能为空!", "金豆数量不能为空!"};
        // Before each send the first i steps have been applied, so each click hits the next
        // missing or wrong field: equal dates and an end before the begin are both refused, and
        // the last click lacks only the bonus.
        for (int i = 0; i < refusals.length; i++) {
            if (i > 0) steps[i - 1].run();
            send.performClick();
            assertEquals(refusals[i], latestToastText());
            // No progress dialog means the form was refused before any request was made.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }

        // This bonus passes the form checks but the reply is an error toast, and the screen stays
        // open with no dialog showing.
        typeInto(publish, R.id.bonus, "99999999999");
        send.performClick();
        waitToast("参数有误");
        assertFalse(publish.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        typeInto(publish, R.id.bonus, "8");
        // A dropped request and a non-JSON gateway page must both end in the failure toast with
        // the dialog dismissed and the screen left open.
        for (String reply : new String[] {TestSupport.DROP, "<html>502 Bad Gateway</html>"}) {
            // Resetting toasts stops the previous round's identical failure toast from satisfying
            // waitToast.
            ShadowToast.reset();
            TestSupport.interceptRequests("salerPublishTask", 0, reply);
            try {
                send.performClick();
                waitToast("发布任务失败！");
                TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // Restored in finally so a failed wait does not leave later requests intercepted.
                TestSupport.plainNetwork();
            }
            assertFalse(publish.isFinishing());
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Row 0 is the camera; with storage removed it only toasts and starts no activity.
        assertEquals(null, pickImage(publish, 0));
        assertEquals("请插入sd卡", latestToastText());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = pickImage(publish, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)));
        ImageView preview = (ImageView) publish.findViewById(R.id.iv);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(loaded(preview));
        // Tapping the preview clears the image and brings back the photo button.
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.selectPhoto).getVisibility());
        send.performClick();
        waitToast("发布成功");
        // Because the image was cleared before sending, the published task stores an empty image
        // URL.
        assertEquals("", call("dotask/searchTask", "publishId", Global.ID).getJSONArray("result").getJSONObject(0).getString("imageUrl"));
    }
}
