/*
 * Template for screens. onCreate sets the subclass layout, looks up the shared header views,
 * styles them by lightTheme and then calls init. A layout may lack any header view, so each one is
 * checked for null and its styling is skipped when it is missing.
 */
package fenrolix.com.taxilibrary.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenrolix.com.taxilibrary.R;

/**
 * Activity 基类：设置布局和可选的公共标题栏（与 BaseFragment 相同），然后调用 init()。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected TextView titleTv;
    protected TextView rightTv;
    protected ImageView backIv;
    protected ImageView rightIv;
    private RelativeLayout headRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        titleTv = findViewById(R.id.tv_title);
        rightTv = findViewById(R.id.tv_right);
        backIv = findViewById(R.id.iv_back);
        rightIv = findViewById(R.id.iv_right);
        headRl = findViewById(R.id.rl_head_bg);
        if (titleTv != null) {
            // A title id of 0 means no title, leaving the layout's own text.
            if (getTitleStringId() != 0)
                titleTv.setText(getResources().getString(getTitleStringId()));
            if (lightTheme())
                titleTv.setTextColor(Color.parseColor("#FF333333"));
        }
        if (backIv != null) {
            if (lightTheme()) {
                backIv.setImageResource(R.drawable.select_ico_back);
            }
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon only finishes the screen.
                    finish();
                }
            });
        }
        if (rightTv != null && !lightTheme())
            rightTv.setTextColor(Color.WHITE);
        if (headRl != null && lightTheme())
            headRl.setBackgroundColor(Color.WHITE);
        // Last step, so in init subclasses find all views and the header already set up.
        init();
    }

    /**
     * True gives dark title text, the dark back icon and a white header; false makes the
     * right-hand text white.
     */
    protected abstract boolean lightTheme();

    protected abstract int getTitleStringId();

    protected abstract int getContentViewId();

    protected abstract void init();
}
