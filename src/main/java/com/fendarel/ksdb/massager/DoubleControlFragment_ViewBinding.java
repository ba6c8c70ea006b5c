/*
 * Connects five views inside a fragment's layout to its onClick method. The constructor looks up
 * each view by id in source and gives it a debounced listener that forwards to target.onClick with
 * the clicked view. unbind() removes every listener and drops the references, and it can run only
 * once.
 */
package com.fendarel.ksdb.massager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendarel.ksdb.R;

public class DoubleControlFragment_ViewBinding implements Unbinder {
  private DoubleControlFragment target;

  /**
   * Each view is kept in a field so unbind() can detach its listener.
   */
  private View viewRedBag;

  private View viewTitleBack;

  private View viewHelp;

  private View viewSelectModeDouble;

  private View viewDisconnectDouble;

  public DoubleControlFragment_ViewBinding(final DoubleControlFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source. The string describes the binding
    // in that error.
    view = Utils.findRequiredView(source, R.id.iv_red_bag, "method 'onClick'");
    viewRedBag = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // reset on the next main-thread frame, which stops double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_mode_double, "method 'onClick'");
    viewSelectModeDouble = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_disconnect_double, "method 'onClick'");
    viewDisconnectDouble = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind() already ran, so a second call fails here instead of touching
    // views that have been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewRedBag.setOnClickListener(null);
    viewRedBag = null;
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewSelectModeDouble.setOnClickListener(null);
    viewSelectModeDouble = null;
    viewDisconnectDouble.setOnClickListener(null);
    viewDisconnectDouble = null;
  }
}
