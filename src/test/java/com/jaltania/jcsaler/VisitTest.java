package com.jaltania.jcsaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaltania.jcsaler.activity.AddVisitMessageActivity;
import com.jaltania.jcsaler.activity.VisitHistoryActivity;
import com.jaltania.jcsaler.entity.User;
import com.jaltania.jcsaler.util.Util4Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the visit history of a freshly registered user, adding a visit, its read-only detail. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    /** POSTs conditionParam (JSON text) to the backend stand-in as the app does; gives the unwrapped reply. */
    private static JSONObject post(String path, String condition) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("conditionParam=" + URLEncoder.encode(condition, "UTF-8") + "&pageParam=%7B%7D").getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            JSONObject reply = Util4Gson.getJsonString(bytes.toString("UTF-8"));
            assertEquals(reply.optString("msg"), 1, reply.optInt("error"));
            return reply;
        }
    }

    /** Registers a new user (SMS code from the stand-in's gateway), logs in and sets Global from the reply. */
    @Before
    public void freshUser() throws Exception {
        TestSupport.startBackend();
        ShadowToast.reset();
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        post("/smssender/sendsms.action", "{\"phone\":\"" + phone + "\"}");
        String code = TestSupport.stub("/stub/sms?phone=" + phone);
        post("/registApp/createUser.action", "{\"userName\":\"" + phone + "\",\"password\":\"123456\",\"phoneNumber\":\""
                + phone + "\",\"realName\":\"" + phone + "\",\"ICode\":\"" + code + "\",\"type\":22}");
        JSONObject me = post("/login/doLogin.action", "{\"userName\":\"" + phone + "\",\"password\":\"123456\",\"type\":22}")
                .getJSONObject("result");
        Global.ID = me.getString("id");
        User user = new User();
        user.setId(Global.ID);
        user.setImageUrl(me.optString("imageUrl"));
        Global.setUSER(user);
    }

    private static void addVisit(String title, String start, String end) throws Exception {
        post("/myvisit/addMyVisit.action", "{\"title\":\"" + title + "\",\"userId\":\"" + Global.ID + "\",\"bvisit\":\"张医生\",\"startTime\":\""
                + start + "\",\"endTime\":\"" + end + "\",\"details\":\"带去样品\"}");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text_toast);
    }

    private static void type(AddVisitMessageActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void publishRefused(AddVisitMessageActivity a, String message) {
        a.findViewById(R.id.titlebar_txtright).performClick();
        assertEquals(message, toast());
        assertFalse(a.isFinishing());
    }

    private static void pickTime(AddVisitMessageActivity a, int id, int hour, int minute) {
        a.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ExpandableListView waitForList(VisitHistoryActivity history, int groups) {
        ExpandableListView lv = history.findViewById(R.id.lv_visit_hosity_record);
        TestSupport.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == groups && lv.getChildCount() > 0);
        return lv;
    }

    @Test
    public void addVisitChecksEveryFieldInOrderAndTheListShowsItOnReturn() {
        ActivityController<VisitHistoryActivity> controller = Robolectric.buildActivity(VisitHistoryActivity.class).setup();
        VisitHistoryActivity history = controller.get();
        TestSupport.waitFor(() -> history.findViewById(R.id.rly_empty_layout) != null);
        assertEquals("暂无数据", text(history.findViewById(R.id.rly_empty_layout), R.id.list_empty_mainTitle));
        assertEquals(View.GONE, history.findViewById(R.id.fl_visit).getVisibility());

        history.findViewById(R.id.titlebar_txtright).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(AddVisitMessageActivity.class.getName(), next.getComponent().getClassName());
        controller.pause();
        AddVisitMessageActivity a = Robolectric.buildActivity(AddVisitMessageActivity.class, next).setup().get();
        publishRefused(a, "亲！主题不能为空！");
        type(a, R.id.et_visit_title, "新品介绍");
        publishRefused(a, "亲！详情不能为空！");
        type(a, R.id.et_visit_desc, "介绍降压新药");
        publishRefused(a, "亲！拜访的人不能为空！");
        type(a, R.id.et_visit_visitor, "李主任");
        publishRefused(a, "亲！日期不能为空！");
        a.findViewById(R.id.tv_visit_dates).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2015-03-05", text(a.getWindow().getDecorView(), R.id.tv_visit_dates));
        publishRefused(a, "亲！开始的时间不能为空！");
        pickTime(a, R.id.tv_visit_startTime, 14, 30);
        publishRefused(a, "亲！结束的时间不能为空！");
        pickTime(a, R.id.tv_visit_endTime, 9, 5);
        assertEquals("09:05", text(a.getWindow().getDecorView(), R.id.tv_visit_endTime));
        publishRefused(a, "亲！开始时间不能大于结束时间");
        pickTime(a, R.id.tv_visit_startTime, 9, 5);
        publishRefused(a, "亲！开始时间不能大于结束时间");
        pickTime(a, R.id.tv_visit_endTime, 14, 30);

        a.findViewById(R.id.titlebar_txtright).performClick();
        TestSupport.waitFor(() -> a.isFinishing() && "添加成功".equals(toast()));
        assertEquals(AddVisitMessageActivity.ADD_VISIT_MESSAGE, shadowOf(a).getResultCode());

        controller.resume();
        ExpandableListView lv = waitForList(history, 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.fl_visit).getVisibility());
        View row = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
        assertEquals("09:05-14:30", text(row, R.id.time));
        assertEquals("新品介绍", text(row, R.id.tv_visithistory_title));
        assertEquals("李主任", text(row, R.id.tv_visithistory_visitor));
    }

    @Test
    public void visitsGroupedByDayNewestFirstWithPinnedHeaderAndReadOnlyDetail() throws Exception {
        addVisit("早访", "2015-03-05 08:00", "2015-03-05 08:30");
        addVisit("次日", "2015-03-06 10:00", "2015-03-06 11:00");
        for (int h = 17; h > 8; h--) addVisit("访" + h, String.format("2015-03-05 %02d:00", h), String.format("2015-03-05 %02d:30", h));
        VisitHistoryActivity history = Robolectric.buildActivity(VisitHistoryActivity.class).setup().get();
        ExpandableListView lv = waitForList(history, 2);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        String[][] expected = {{"2015-03-06", "星期五", "次日", "次日"}, {"2015-03-05", "星期四", "访17", "早访"}};
        int[] counts = {1, 10};
        for (int g = 0; g < 2; g++) {
            assertTrue(lv.isGroupExpanded(g));
            View day = adapter.getGroupView(g, true, null, lv);
            assertEquals(expected[g][0], text(day, R.id.tv_visit_data));
            assertEquals(expected[g][1], text(day, R.id.tv_visit_week));
            assertEquals(counts[g], adapter.getChildrenCount(g));
            assertEquals(expected[g][2], text(adapter.getChildView(g, 0, false, null, lv), R.id.tv_visithistory_title));
            assertEquals(expected[g][3], text(adapter.getChildView(g, counts[g] - 1, false, null, lv), R.id.tv_visithistory_title));
        }

        // Scrolled to the second day's first visit, its day header is pinned over that row: a tap there collapses
        // the day instead of opening the visit below it.
        lv.setSelectedChild(1, 0, true);
        TestSupport.waitFor(() -> lv.getFirstVisiblePosition() == 3);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, 5, 0));
        assertFalse(lv.isGroupExpanded(1));
        assertNull(shadowOf(history).getNextStartedActivity());

        adapter.getChildView(1, 9, true, null, lv).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(AddVisitMessageActivity.LOOK_VISIT_DETAIL, next.getIntExtra("AddVisitMessageActivity", 0));
        AddVisitMessageActivity detail = Robolectric.buildActivity(AddVisitMessageActivity.class, next).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("记录详情", text(page, R.id.titlebar_txt));
        assertEquals(View.GONE, page.findViewById(R.id.titlebar_txtright).getVisibility());
        String[] shown = {"早访", "带去样品", "张医生", "2015-03-05", "08:00", "08:30"};
        int[] ids = {R.id.et_visit_title, R.id.et_visit_desc, R.id.et_visit_visitor, R.id.tv_visit_dates, R.id.tv_visit_startTime, R.id.tv_visit_endTime};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(page, ids[i]));
        assertFalse(page.findViewById(R.id.et_visit_title).isFocusable());
        ShadowDialog.reset();
        page.findViewById(R.id.tv_visit_dates).performClick();
        page.findViewById(R.id.tv_visit_startTime).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
