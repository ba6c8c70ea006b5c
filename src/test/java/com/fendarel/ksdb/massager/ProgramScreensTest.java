/*
 * Drives the massager screens in Robolectric under the ScreenSupport rule. The first test follows
 * a tap on the program label through ProgramActivity and then HotProgramActivity, each built from
 * the intent the screen before it started, and checks what the massager shows once it resumes. The
 * second test sets the static MyApplication.selectId before opening the help screen, then reads
 * the rows its three lists bind, using texts to flatten a row together with its nested list.
 */
package com.fendarel.ksdb.massager;

import static com.fendarel.ksdb.AppHost.idleUntil;
import static com.fendarel.ksdb.massager.ScreenSupport.openMassager;
import static com.fendarel.ksdb.massager.ScreenSupport.tapRow;
import static com.fendarel.ksdb.massager.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.help.MassagerHelpActivity;
import com.fendarel.ksdb.massager.hotprogram.HotProgramActivity;
import com.fendarel.ksdb.massager.program.ProgramActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgramScreensTest {
    @Rule
    public final ScreenSupport mSupport = new ScreenSupport();

    @Test
    public void aDiyProgramPickedInTheProgramScreensReachesTheSingleScreen() throws Exception {
        // The extras are the title, controlNumber 1 and devices_type 1; controlNumber 1 gives the
        // single screen the test name refers to.
        ActivityController<MassagerActivity> massager = openMassager("单控抗衰", 1, 1);
        massager.get().findViewById(R.id.tv_program).performClick();
        Intent intent = shadowOf(massager.get()).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
        // The massager is paused while the program screens run and resumed at the end, as when it
        // goes behind them and comes back; the label checks read only what it shows after that
        // resume.
        massager.pause();

        // the server's two schemes; the first (抗皱, nameFlag 1) lists that position's DIY programs
        Activity program = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        // tapRow waits until the DIY list holds two rows, then taps the first; the intent that
        // starts as a result carries the position as the string "1".
        tapRow(program.findViewById(R.id.rv_diy), 2, 0);
        intent = shadowOf(program).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("POSITION"));
        Activity hot = Robolectric.buildActivity(HotProgramActivity.class, intent).setup().get();
        // Picking the second of the hot list's two programs finishes both picking screens at once.
        tapRow(hot.findViewById(R.id.rv_program), 2, 1);
        assertTrue(hot.isFinishing() && program.isFinishing());

        massager.resume();
        assertEquals("深层抗皱", text(massager.get(), R.id.tv_program));
        assertEquals("捶打后针灸，深层舒展细纹", text(massager.get(), R.id.tv_symptoms));
    }

    @Test
    public void theHelpShowsThePickedPositionsHelp() throws Exception {
        // selectId is static, so it must be set before the activity is built; the expected rows
        // are those for position 10.
        MyApplication.selectId = 10;
        Activity help = Robolectric.buildActivity(MassagerHelpActivity.class).setup().get();
        ListView types = help.findViewById(R.id.lv_site_type);
        ListView places = help.findViewById(R.id.lv_site_pos);
        ListView uses = help.findViewById(R.id.lv_site_use);
        // The adapters are set after setup returns, so the main looper is idled until both exist
        // before any row is bound.
        idleUntil(() -> types.getAdapter() != null && places.getAdapter() != null);
        assertEquals("晒斑", text(types.getAdapter().getView(0, null, types), R.id.tv_type));
        assertEquals("颧骨", text(places.getAdapter().getView(0, null, places), R.id.tv_acupoint));
        assertEquals("2-4 档", text(uses.getAdapter().getView(0, null, uses), R.id.tv_power));

        // each row keeps its own pieces once the next row is bound
        View first = types.getAdapter().getView(0, null, types);
        assertEquals("[雀斑, 遗传色斑, 鼻翼两侧, 面颊散布]", texts(types.getAdapter().getView(1, null, types)).toString());
        assertEquals("[晒斑, 日晒色斑, 肤色暗沉]", texts(first).toString());
    }

    /** a help row's title, then the pieces its nested list shows */
    private static List<String> texts(View row) {
        // lv_type is each help row's nested list; every piece is bound fresh with no convertView,
        // and the title comes first in the result.
        ListView pieces = row.findViewById(R.id.lv_type);
        List<String> texts = new ArrayList<>(List.of(text(row, R.id.tv_type)));
        for (int i = 0; i < pieces.getAdapter().getCount(); i++) {
            texts.add(text(pieces.getAdapter().getView(i, null, pieces), R.id.tv_type));
        }
        return texts;
    }
}
