/*
 * Robolectric tests of the visit history and the add-visit screen against the backend that
 * TestSupport starts, each for a newly registered, logged-in user, so that the list starts empty.
 * One test opens the history, moves to AddVisitMessageActivity, checks each refusal toast in order
 * and publishes a visit, then resumes the history and reads the new row. The others feed replies
 * straight to VisitHistoryActivity.onDataReceived, or seed visits through postToBackend, to check
 * the grouping by day, the pinned header and the read-only detail mode. latestToastText and
 * ShadowDialog's latest dialog are global, so toasts are reset per test and dialogs are read right
 * after the click that opens them.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.logInThroughBackend;
import static com.jaltania.jcsaler.TestSupport.postToBackend;
import static com.jaltania.jcsaler.TestSupport.registerFreshUser;
import static com.jaltania.jcsaler.TestSupport.textOf;
import static com.jaltania.jcsaler.TestSupport.typeInto;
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

import com.jaltania.jcsaler.activity.AddVisitMessageActivity;
import com.jaltania.jcsaler.activity.VisitHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The visit history of a freshly registered user, adding a visit, its read-only detail. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    /** Registers a new user (SMS code from the stand-in's gateway), logs in and sets Global from the reply. */
    @Before
    public void freshUser() {
        // Starting the backend is idempotent, so every test may call it.
        TestSupport.startBackend();
        // Clears toasts from earlier tests, so that latestToastText sees only this test's.
        ShadowToast.reset();
        // A new user per test means the backend's visit list for Global.ID starts empty.
        logInThroughBackend(registerFreshUser());
    }

    private static void addVisit(String title, String start, String end) {
        // The backend refuses a visit with a blank field or with a start not earlier than its end
        // (compared as text), so callers pass full "yyyy-MM-dd HH:mm" times in order.
        postToBackend("/myvisit/addMyVisit.action", "{\"title\":\"" + title + "\",\"userId\":\"" + Global.ID
                + "\",\"bvisit\":\"张医生\",\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\",\"details\":\"带去样品\"}");
    }

    /**
     * A refusal shows a toast and leaves the screen open, so the form can be fixed and sent again.
     */
    private static void publishRefused(AddVisitMessageActivity a, String message) {
        a.findViewById(R.id.titlebar_txtright).performClick();
        assertEquals(message, latestToastText());
        assertFalse(a.isFinishing());
    }

    private static void pickTime(AddVisitMessageActivity a, int id, int hour, int minute) {
        a.findViewById(id).performClick();
        // The click opens the picker, which is then the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the picker's OK, so that the field shows the chosen time before
        // the next check.
        ShadowLooper.idleMainLooper();
    }

    private static ExpandableListView waitForList(VisitHistoryActivity history, int groups) {
        ExpandableListView lv = history.findViewById(R.id.lv_visit_hosity_record);
        // Waits for both the group count from the reply and at least one laid-out row, so callers
        // can read rows at once.
        TestSupport.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == groups && lv.getChildCount() > 0);
        return lv;
    }

    @Test
    public void addVisitChecksEveryFieldInOrderAndTheListShowsItOnReturn() {
        // The controller is kept so that the history can be paused and resumed around the add
        // screen.
        ActivityController<VisitHistoryActivity> controller = Robolectric.buildActivity(VisitHistoryActivity.class).setup();
        VisitHistoryActivity history = controller.get();
        // The empty layout is in the view tree only once the (empty) list reply has been handled.
        TestSupport.waitFor(() -> history.findViewById(R.id.rly_empty_layout) != null);
        assertEquals("暂无数据", textOf(history.findViewById(R.id.rly_empty_layout), R.id.list_empty_mainTitle));
        assertEquals(View.GONE, history.findViewById(R.id.fl_visit).getVisibility());

        history.findViewById(R.id.titlebar_txtright).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(AddVisitMessageActivity.class.getName(), next.getComponent().getClassName());
        // Pauses the history as the app would while another screen is in front, so that resume
        // below acts as a return to it.
        controller.pause();
        AddVisitMessageActivity a = Robolectric.buildActivity(AddVisitMessageActivity.class, next).setup().get();
        // Fields are checked in this order: title, details, visitor, date, start time, end time,
        // then start against end. Each refusal is shown before the next field is filled.
        publishRefused(a, "亲！主题不能为空！");
        typeInto(a, R.id.et_visit_title, "新品介绍");
        publishRefused(a, "亲！详情不能为空！");
        typeInto(a, R.id.et_visit_desc, "介绍降压新药");
        publishRefused(a, "亲！拜访的人不能为空！");
        typeInto(a, R.id.et_visit_visitor, "李主任");
        publishRefused(a, "亲！日期不能为空！");
        a.findViewById(R.id.tv_visit_dates).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March, shown as "2015-03-05".
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2015-03-05", textOf(a.getWindow().getDecorView(), R.id.tv_visit_dates));
        publishRefused(a, "亲！开始的时间不能为空！");
        pickTime(a, R.id.tv_visit_startTime, 14, 30);
        publishRefused(a, "亲！结束的时间不能为空！");
        pickTime(a, R.id.tv_visit_endTime, 9, 5);
        assertEquals("09:05", textOf(a.getWindow().getDecorView(), R.id.tv_visit_endTime));
        // A start of 14:30 with an end of 09:05 is refused.
        publishRefused(a, "亲！开始时间不能大于结束时间");
        pickTime(a, R.id.tv_visit_startTime, 9, 5);
        // Equal times, 09:05 and 09:05, are refused as well, so the start must be strictly
        // earlier.
        publishRefused(a, "亲！开始时间不能大于结束时间");
        pickTime(a, R.id.tv_visit_endTime, 14, 30);

        a.findViewById(R.id.titlebar_txtright).performClick();
        TestSupport.waitFor(() -> a.isFinishing() && "添加成功".equals(latestToastText()));
        // The add screen finishes with this result code for the history.
        assertEquals(AddVisitMessageActivity.ADD_VISIT_MESSAGE, shadowOf(a).getResultCode());

        // After resume the history shows the new visit, which the wait below checks.
        controller.resume();
        ExpandableListView lv = waitForList(history, 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.fl_visit).getVisibility());
        View row = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
        assertEquals("09:05-14:30", textOf(row, R.id.time));
        assertEquals("新品介绍", textOf(row, R.id.tv_visithistory_title));
        assertEquals("李主任", textOf(row, R.id.tv_visithistory_visitor));
    }

    @Test
    public void refusalIsShownAndAVisitWithoutEndTimeStillShows() {
        // A blank Global.ID makes the backend's visit list refuse the request, so the refusal
        // toast and the hidden progress bar are both checked.
        Global.ID = ""; // the stand-in refuses a list without its user
        VisitHistoryActivity history = Robolectric.buildActivity(VisitHistoryActivity.class).setup().get();
        TestSupport.waitFor(() -> "参数有误".equals(latestToastText())
                && history.findViewById(R.id.pb_visit_history_progress).getVisibility() == View.GONE);
        // A visit the server gives without its end time, as HttpEngine hands the reply on.
        history.onDataReceived("http://api.example/myvisit/getMyVisit.action", "\"{\\\"error\\\":1,\\\"result\\\":"
                + "[{\\\"title\\\":\\\"晨访\\\",\\\"startTime\\\":\\\"2015-03-05 08:00\\\"}]}\"");
        ExpandableListView lv = waitForList(history, 1);
        // The reply has no endTime, so the row shows the start and a dash with nothing after it.
        assertEquals("08:00-", textOf(lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv), R.id.time));
    }

    @Test
    public void visitsGroupedByDayNewestFirstWithPinnedHeaderAndReadOnlyDetail() throws Exception {
        addVisit("早访", "2015-03-05 08:00", "2015-03-05 08:30");
        addVisit("次日", "2015-03-06 10:00", "2015-03-06 11:00");
        // Loops h = 17 down to 9, nine visits. With the 08:00 one that makes ten on 2015-03-05,
        // and one on 2015-03-06.
        for (int h = 17; h > 8; h--) addVisit("访" + h, String.format("2015-03-05 %02d:00", h), String.format("2015-03-05 %02d:30", h));
        VisitHistoryActivity history = Robolectric.buildActivity(VisitHistoryActivity.class).setup().get();
        ExpandableListView lv = waitForList(history, 2);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        // The backend sorts by startTime newest first, so the later day comes first and 17:00
        // leads its day. 08:00 is last. 2015-03-06 was a Friday and 2015-03-05 a Thursday.
        String[][] expected = {{"2015-03-06", "星期五", "次日", "次日"}, {"2015-03-05", "星期四", "访17", "早访"}};
        int[] counts = {1, 10};
        for (int g = 0; g < 2; g++) {
            assertTrue(lv.isGroupExpanded(g));
            View day = adapter.getGroupView(g, true, null, lv);
            assertEquals(expected[g][0], textOf(day, R.id.tv_visit_data));
            assertEquals(expected[g][1], textOf(day, R.id.tv_visit_week));
            assertEquals(counts[g], adapter.getChildrenCount(g));
            assertEquals(expected[g][2], textOf(adapter.getChildView(g, 0, false, null, lv), R.id.tv_visithistory_title));
            assertEquals(expected[g][3], textOf(adapter.getChildView(g, counts[g] - 1, false, null, lv), R.id.tv_visithistory_title));
        }

        // Scrolled to the second day's first visit, its day header is pinned over that row: a tap there collapses
        // the day instead of opening the visit below it.
        lv.setSelectedChild(1, 0, true);
        // Flat positions are: group 0 header 0, its one visit 1, group 1 header 2, group 1's first
        // visit 3. A first visible position of 3 puts that visit at the top, under the pinned
        // header.
        TestSupport.waitFor(() -> lv.getFirstVisiblePosition() == 3);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, 5, 0));
        assertFalse(lv.isGroupExpanded(1));
        assertNull(shadowOf(history).getNextStartedActivity());

        // Child 9 of group 1 is the 08:00 visit. The adapter still builds its row while the group
        // is collapsed, and clicking it opens the detail.
        adapter.getChildView(1, 9, true, null, lv).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        // The mode is passed as an int extra keyed by the class's simple name.
        assertEquals(AddVisitMessageActivity.LOOK_VISIT_DETAIL, next.getIntExtra("AddVisitMessageActivity", 0));
        AddVisitMessageActivity detail = Robolectric.buildActivity(AddVisitMessageActivity.class, next).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("记录详情", textOf(page, R.id.titlebar_txt));
        assertEquals(View.GONE, page.findViewById(R.id.titlebar_txtright).getVisibility());
        String[] shown = {"早访", "带去样品", "张医生", "2015-03-05", "08:00", "08:30"};
        int[] ids = {R.id.et_visit_title, R.id.et_visit_desc, R.id.et_visit_visitor, R.id.tv_visit_dates, R.id.tv_visit_startTime, R.id.tv_visit_endTime};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], textOf(page, ids[i]));
        assertFalse(page.findViewById(R.id.et_visit_title).isFocusable());
        // Clears the latest dialog, so the null below shows that neither tap opened a picker.
        ShadowDialog.reset();
        page.findViewById(R.id.tv_visit_dates).performClick();
        page.findViewById(R.id.tv_visit_startTime).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
