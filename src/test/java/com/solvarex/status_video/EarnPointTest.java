/*
 * Checks the earn-points screen reached from the settings row. Each test opens MainActivity, taps
 * the points row, takes the started screen from next and waits until its main layout is visible.
 * It then asserts either on the rows built from the server's points array or on the empty text
 * shown when that array has no entries.
 */
package com.solvarex.status_video;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvarex.status_video.activity.EarnPoint;
import com.solvarex.status_video.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EarnPointTest extends ApiTestCase {

    private EarnPoint openFromSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textView_point_setting).performClick();
        EarnPoint screen = next(main);
        // The tests treat rel_main_ep turning VISIBLE as the sign that loading has finished;
        // asserting before that could see a list that is not yet filled.
        waitUntil(() -> screen.findViewById(R.id.rel_main_ep).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void listsTheRulesFromTheServer() throws Exception {
        EarnPoint screen = openFromSettings();
        RecyclerView list = screen.findViewById(R.id.recyclerView_ep);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Invite a friend with your code", ((TextView) row.findViewById(R.id.textView_title_ep_adapter)).getText().toString());
        assertEquals("25", ((TextView) row.findViewById(R.id.textView_point_ep_adapter)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textView_ep).getVisibility());
    }

    @Test
    public void emptyListShowsTheEmptyText() throws Exception {
        // The server reads the points array from api.data on each points_details request, so
        // replacing it before the screen opens changes what that screen receives.
        api.data.put("points", new JSONArray());
        EarnPoint screen = openFromSettings();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_ep).getVisibility());
    }
}
