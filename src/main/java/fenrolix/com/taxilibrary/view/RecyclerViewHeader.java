package fenrolix.com.taxilibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的头部：放进 RecyclerView 的父布局、盖在列表上方，第一项让出头部的高度，
 * 列表滚动时头部跟着移动。
 */
public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView mRecycler;
    private int mHeaderHeight = -1;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public static RecyclerViewHeader fromXml(Context context, @LayoutRes int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        View.inflate(context, layoutRes, header);
        return header;
    }

    public void attachTo(RecyclerView recycler) {
        mRecycler = recycler;
        ViewGroup parent = (ViewGroup) recycler.getParent();
        ViewGroup.LayoutParams headerParams;
        if (parent instanceof FrameLayout) {
            headerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else if (parent instanceof RelativeLayout) {
            // 与 RecyclerView 同样的相对位置
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (RelativeLayout.LayoutParams) recycler.getLayoutParams());
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            headerParams = params;
        } else {
            // 其他父布局：用一个 FrameLayout 包住 RecyclerView
            int index = parent.indexOfChild(recycler);
            ViewGroup.LayoutParams recyclerParams = recycler.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout wrapper = new FrameLayout(getContext());
            wrapper.addView(recycler, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(wrapper, index, recyclerParams);
            parent = wrapper;
            headerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        parent.addView(this, parent.indexOfChild(recycler) + 1, headerParams);

        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView rv,
                                       @NonNull RecyclerView.State state) {
                outRect.set(0, rv.getChildAdapterPosition(view) == 0 ? Math.max(mHeaderHeight, 0) : 0, 0, 0);
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                setTranslationY(-rv.computeVerticalScrollOffset());
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mRecycler != null && getHeight() != mHeaderHeight) {
            mHeaderHeight = getHeight();
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mRecycler.invalidateItemDecorations();
                }
            });
        }
    }
}
