/*
 * Connects SpeedFragment's view fields and click handlers to a laid-out view tree, following the
 * ButterKnife Unbinder contract. The constructor finds each view by id, casts it to the field's
 * type and assigns it directly into the fragment's package-private fields. It then attaches
 * debouncing listeners that forward clicks on the report and test views to clickReport and
 * clickStart. unbind undoes all of this in one pass, and it can run only once.
 */
package com.pelsavio.speedy.ui.frag;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.widget.AnimationView;

public class SpeedFragment_ViewBinding implements Unbinder {
  private SpeedFragment target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View reportView;

  private View testButtonView;

  public SpeedFragment_ViewBinding(final SpeedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description when no view has that id or the view
    // has another type, so a layout change surfaces at bind time.
    target.image_ping = Utils.findRequiredViewAsType(source, R.id.image_ping, "field 'image_ping'", ImageView.class);
    target.image_download = Utils.findRequiredViewAsType(source, R.id.image_download, "field 'image_download'", ImageView.class);
    target.image_upload = Utils.findRequiredViewAsType(source, R.id.image_upload, "field 'image_upload'", ImageView.class);
    target.tv_pingms = Utils.findRequiredViewAsType(source, R.id.tv_pingms, "field 'tv_pingms'", TextView.class);
    target.tv_downloadms = Utils.findRequiredViewAsType(source, R.id.tv_downloadms, "field 'tv_downloadms'", TextView.class);
    target.tv_uploadms = Utils.findRequiredViewAsType(source, R.id.tv_uploadms, "field 'tv_uploadms'", TextView.class);
    target.tv_speed_ping = Utils.findRequiredViewAsType(source, R.id.tv_speed_ping, "field 'tv_speed_ping'", TextView.class);
    target.tv_speed_download = Utils.findRequiredViewAsType(source, R.id.tv_speed_download, "field 'tv_speed_download'", TextView.class);
    target.tv_speed_upload = Utils.findRequiredViewAsType(source, R.id.tv_speed_upload, "field 'tv_speed_upload'", TextView.class);
    // The view is found once and used for both the field and the listener, which is why the
    // description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'tv_report' and method 'clickReport'");
    target.tv_report = Utils.castView(view, R.id.tv_report, "field 'tv_report'", TextView.class);
    reportView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a double tap
    // runs clickReport only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickReport();
      }
    });
    target.test_summary = Utils.findRequiredViewAsType(source, R.id.test_summary, "field 'test_summary'", TextView.class);
    target.test_result = Utils.findRequiredViewAsType(source, R.id.test_result, "field 'test_result'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_test, "field 'btn_test' and method 'clickStart'");
    target.btn_test = Utils.castView(view, R.id.btn_test, "field 'btn_test'", TextView.class);
    testButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStart();
      }
    });
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation, "field 'animationView'", AnimationView.class);
    target.img_show = Utils.findRequiredViewAsType(source, R.id.img_show, "field 'img_show'", RelativeLayout.class);
    target.test_show = Utils.findRequiredViewAsType(source, R.id.test_show, "field 'test_show'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SpeedFragment target = this.target;
    // A cleared target marks this binding as already unbound, so a second call throws instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old view tree.
    target.image_ping = null;
    target.image_download = null;
    target.image_upload = null;
    target.tv_pingms = null;
    target.tv_downloadms = null;
    target.tv_uploadms = null;
    target.tv_speed_ping = null;
    target.tv_speed_download = null;
    target.tv_speed_upload = null;
    target.tv_report = null;
    target.test_summary = null;
    target.test_result = null;
    target.btn_test = null;
    target.animationView = null;
    target.img_show = null;
    target.test_show = null;

    // The listeners are removed so the old views no longer reach the fragment through their click
    // handlers.
    reportView.setOnClickListener(null);
    reportView = null;
    testButtonView.setOnClickListener(null);
    testButtonView = null;
  }
}
