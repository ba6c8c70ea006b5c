/*
 * Connects ten views in a SingleControlFragment layout to the fragment's one onClick method and
 * removes that wiring on unbind. Each view is found by id under the source view, stored in a field
 * and given a debouncing listener. That listener hands the clicked view to target.onClick, which
 * tells the buttons apart by that view. unbind is valid once per binding: it nulls the target,
 * removes all ten listeners and clears the fields.
 */
package com.fendarel.ksdb.massager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendarel.ksdb.R;

public class SingleControlFragment_ViewBinding implements Unbinder {
  /**
   * Receives every click; unbind nulls it, which also marks the binding as cleared.
   */
  private SingleControlFragment target;

  /**
   * View fields are kept only so unbind can detach their listeners.
   */
  private View ivRedBag;

  private View ivPlus;

  private View tvStartUse;

  private View ivSub;

  private View ivDisconnect;

  private View llStart;

  private View ivTitleBack;

  private View tvHelp;

  private View ivStartUse;

  private View tvSelectMode;

  /**
   * Every id must be present under source, or findRequiredView throws an IllegalStateException
   * that names the view. target is final so the listeners can capture it.
   */
  public SingleControlFragment_ViewBinding(final SingleControlFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_red_bag, "method 'onClick'");
    ivRedBag = view;
    // The debouncing listener drops further clicks until the previous one has been handled, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_plus, "method 'onClick'");
    ivPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_use, "method 'onClick'");
    tvStartUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sub, "method 'onClick'");
    ivSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_disconnect, "method 'onClick'");
    ivDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_start, "method 'onClick'");
    llStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClick'");
    ivTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
    tvHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_start_use, "method 'onClick'");
    ivStartUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last binding. Unlike the MassagerFragment5 binding, this one has no double-mode select or
    // disconnect views, so the layout need not contain them.
    view = Utils.findRequiredView(source, R.id.tv_select_mode, "method 'onClick'");
    tvSelectMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws here rather than hitting fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners hold the fragment, so removing them lets it be freed even if the views live on.
    ivRedBag.setOnClickListener(null);
    ivRedBag = null;
    ivPlus.setOnClickListener(null);
    ivPlus = null;
    tvStartUse.setOnClickListener(null);
    tvStartUse = null;
    ivSub.setOnClickListener(null);
    ivSub = null;
    ivDisconnect.setOnClickListener(null);
    ivDisconnect = null;
    llStart.setOnClickListener(null);
    llStart = null;
    ivTitleBack.setOnClickListener(null);
    ivTitleBack = null;
    tvHelp.setOnClickListener(null);
    tvHelp = null;
    ivStartUse.setOnClickListener(null);
    ivStartUse = null;
    tvSelectMode.setOnClickListener(null);
    tvSelectMode = null;
  }
}
