/*
 * Reads the goods file that the server data comes from and opens HomeActivity on tab 0. It waits
 * until the shop list has rows, then compares the count and the first row's name, price and sales
 * with the file's first entry. It then taps that row and checks the VIEW intent's package, chosen
 * by the entry's redirect value, and its data.
 */
package com.fendarel.ksdb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.AppHost;
import com.fendarel.ksdb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** 首页的商城页：服务器的商品列表，点一件打开对应的购物App */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Rule whose server is expected to hand out the same goods data that the file below holds.
     */
    @Rule
    public final AppHost mHost = new AppHost();

    @Test
    public void shopTabListsTheServersGoods_andATapOpensTheShopApp() throws Exception {
        // The path is resolved against the process's working directory, so the test expects to run
        // from the module root.
        JSONArray goods = new JSONArray(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/goods.json")), StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Index", 0);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_shop);
        // Rows appear only after the goods have loaded and the list has laid out, so child count
        // is the signal to wait on.
        AppHost.idleUntil(() -> list.getChildCount() > 0);

        // The list shows at most ten goods: a file with 14 entries gives 10 rows, and one with 6
        // gives 6.
        assertEquals(Math.min(goods.length(), 10), list.getAdapter().getItemCount());
        JSONObject first = goods.getJSONObject(0);
        View row = list.getChildAt(0);
        assertEquals(first.getString("name"), ((TextView) row.findViewById(R.id.tv_shop_item_name)).getText().toString());
        assertEquals("¥" + first.getString("discountPrice"),
                ((TextView) row.findViewById(R.id.tv_shop_item_discountprice)).getText().toString());
        // get() rather than getString() is used, so a numeric sales value is joined as its JSON
        // text after the localized label.
        assertEquals(activity.getString(R.string.sales) + first.get("sales"),
                ((TextView) row.findViewById(R.id.tv_shop_item_sales)).getText().toString());

        row.performClick();
        // Read from the application's record, which sees activities started from any context,
        // including the row's.
        Intent shopApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String redirect = first.getString("redirect");
        assertEquals(Intent.ACTION_VIEW, shopApp.getAction());
        // TAOBAO and TIANMAO each map to their own package; any other redirect value expects the
        // third one.
        assertEquals(redirect.equals("TAOBAO") ? "com.taobao.taobao"
                : redirect.equals("TIANMAO") ? "com.tmall.wireless" : "com.jingdong.app.mall", shopApp.getPackage());
        // The link only has to contain redirectId; the rest of its form is not checked.
        assertTrue(shopApp.getDataString().contains(first.getString("redirectId")));
    }
}
