/*
 * Base class for the library's fragments. It inflates the subclass layout and finds an optional
 * shared header: title, back icon, right text and icon, and background. It styles that header for
 * a light or dark theme, binds ButterKnife views, and prepares reusable progress and alert dialogs
 * before passing the root view to initView. Subclasses supply the layout id, title string id and
 * theme choice. The dialog helpers check that the host activity is still alive, and the alert
 * builder is replaced after each show so the next dialog starts blank.
 */
package fenrolix.com.taxilibrary.activitys;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import fenrolix.com.taxilibrary.R;
import fenrolix.com.taxilibrary.utils.SnackbarUtils;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected TextView titleTv;
    protected TextView rightTv;
    protected ImageView backIv;
    protected ImageView rightIv;
    private RelativeLayout headRl;

    protected Activity mContext;
    protected AlertDialog mDialog;
    protected AlertDialog.Builder mAlertDialog;

    protected View mRootView;
    protected ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each header view is looked up by id and may be missing from a given layout, which is why
        // every use below is null-checked.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        titleTv = mRootView.findViewById(R.id.tv_title);
        rightTv = mRootView.findViewById(R.id.tv_right);
        backIv = mRootView.findViewById(R.id.iv_back);
        rightIv = mRootView.findViewById(R.id.iv_right);
        headRl = mRootView.findViewById(R.id.rl_head_bg);
        if (titleTv != null) {
            // A title id of 0 keeps whatever title text the layout already has.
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
                    // Back finishes the whole host activity, not just this fragment. It does
                    // nothing once the fragment is detached and getActivity returns null.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
        // In the dark theme only the right text is recolored, to white. The light theme instead
        // sets a dark grey title, the light back icon and a white header.
        if (rightTv != null && !lightTheme())
            rightTv.setTextColor(Color.WHITE);
        if (headRl != null) {
            if (lightTheme())
                headRl.setBackgroundColor(Color.WHITE);
        }
        // Binding runs after the header lookups and before initView, so ButterKnife fields are
        // ready inside initView. The Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, mRootView);
        mContext = getActivity();
        // The dialogs are created against the activity present at view creation, so they stay tied
        // to that activity instance.
        mProgressDialog = new ProgressDialog(getActivity());
        mAlertDialog = new AlertDialog.Builder(getActivity());
        mDialog = mAlertDialog.create();
        initView(mRootView);
        return mRootView;
    }

    protected void visiableBackIcon(boolean visiable) {
        if (backIv == null)
            return;
        if (visiable)
            backIv.setVisibility(View.VISIBLE);
        else
            backIv.setVisibility(View.GONE);
    }

    protected void setTitle(int value) {
        if (titleTv != null)
            titleTv.setText(getResources().getString(value));
    }
    protected abstract boolean lightTheme();

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, so this relies on onCreateView having run
        // first.
        unbinder.unbind();
    }


    protected abstract void initView(View mRootView);

    protected abstract int getContentViewId();

    protected abstract int getTitleStringId();

    public void initState() {

    }

    public void showProgress() {
        showProgressDialog();
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void showProgressDialog() {
        String msg = "";
        try {
            // If the lookup throws, for example when the fragment is not attached, msg stays empty
            // and showProgressDialog(String) returns without showing anything.
            msg = getResources().getString(R.string.loding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog(msg);
    }

    /**
     * Does nothing if mDialog is null. Any dialog already showing is dismissed. The shared builder
     * then receives the message and an OK button that also calls onTipDismiss, and it is shown.
     * Afterwards the builder is replaced so this message and button do not carry into the next
     * dialog.
     */
    public void showTipDialog(String msg) {
        if (getActivity() == null || getActivity().isDestroyed() || mContext.isFinishing())
            return;
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            mDialog = mAlertDialog
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onTipDismiss();
                        }
                    }).show();
            mAlertDialog = new AlertDialog.Builder(getActivity());
        }
    }

    /**
     * Hook called after the tip dialog's OK button closes it; it is empty by default.
     */
    public void onTipDismiss() {

    }

    /**
     * A null or empty message, a dialog already showing, or a finishing or destroyed activity
     * skips the call. The dialog can be cancelled with Back but not by touching outside it, and
     * exceptions from show() are printed rather than thrown.
     */
    public void showProgressDialog(String message) {
        if (TextUtils.isEmpty(message))
            return;
        if (mProgressDialog == null || mProgressDialog.isShowing() || mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        // Unlike the show path, a finishing but not yet destroyed activity still gets the dismiss.
        if (mProgressDialog == null || !mProgressDialog.isShowing() || mContext == null || mContext.isDestroyed()) {
            return;
        }
        mProgressDialog.dismiss();
    }

    /**
     * Shows whatever the caller set on mAlertDialog, then swaps in a fresh builder, so the title,
     * message and buttons must be set again before each call.
     */
    public void showAlertDialog() {
        if (getActivity() == null || getActivity().isDestroyed() || mContext.isFinishing())
            return;
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            mDialog = mAlertDialog.show();
            mAlertDialog = new AlertDialog.Builder(getActivity());
        }
    }

    public void dismissAlertDialog() {
        if (getActivity() == null || getActivity().isDestroyed() || mContext.isFinishing())
            return;
        // mDialog is not null-checked here and is first set in onCreateView, so this must run
        // after view creation.
        if (mDialog.isShowing())
            mDialog.dismiss();
    }

    public void showError(String msg) {
        // Anchors a long Snackbar on the root of mRootView's view hierarchy, so it needs
        // onCreateView to have run.
        SnackbarUtils.Long(mRootView.getRootView(), msg).show();
    }

}
