/*
 * Connects twelve views in a MassagerFragment5 layout to the fragment's single onClick method and
 * later removes that wiring. The constructor finds each view by resource id under the source view
 * and keeps it in a field. It then gives each view a debouncing listener that passes the clicked
 * view to target.onClick, so the fragment tells the buttons apart by the view it receives. unbind
 * may run only once after construction: it drops the target first, then detaches every listener
 * and clears every field.
 */
package com.fendarel.ksdb.massager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendarel.ksdb.R;

public class MassagerFragment5_ViewBinding implements Unbinder {
  /**
   * Fragment that receives every click. unbind sets it to null, and that null also marks the
   * bindings as already cleared.
   */
  private MassagerFragment5 target;

  /**
   * Each view field exists only so unbind can detach its listener later; none of them is handed to
   * the fragment.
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

  private View tvSelectModeDouble;

  private View ivDisconnectDouble;

  /**
   * Every id must exist under source, because findRequiredView throws an IllegalStateException
   * naming the missing view, and the "method 'onClick'" text identifies this binding in that
   * error. target is final so the anonymous listeners can capture it.
   */
  public MassagerFragment5_ViewBinding(final MassagerFragment5 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_red_bag, "method 'onClick'");
    ivRedBag = view;
    // DebouncingOnClickListener swallows further clicks until the previous one has been handled on
    // the main thread, so a rapid double tap reaches onClick only once.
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
    view = Utils.findRequiredView(source, R.id.tv_select_mode, "method 'onClick'");
    tvSelectMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two double-mode views are bound exactly like the others; the SingleControlFragment
    // binding below has no such views.
    view = Utils.findRequiredView(source, R.id.tv_select_mode_double, "method 'onClick'");
    tvSelectModeDouble = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_disconnect_double, "method 'onClick'");
    ivDisconnectDouble = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call fails here instead of dereferencing fields that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener holds the fragment reference, so removing it lets the fragment be freed even
    // if the views outlive this binding.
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
    tvSelectModeDouble.setOnClickListener(null);
    tvSelectModeDouble = null;
    ivDisconnectDouble.setOnClickListener(null);
    ivDisconnectDouble = null;
  }
}
