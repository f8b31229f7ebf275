/*
 * Fills the button's title, icon and print fields from the inflated view when constructed, and
 * sets them back to null on unbind so the binding no longer holds them.
 */
package com.bravano.vvportal.viewer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.publish.app.R;

public class GoodsResourceDetailButton_ViewBinding implements Unbinder {
  private GoodsResourceDetailButton target;

  public GoodsResourceDetailButton_ViewBinding(GoodsResourceDetailButton target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_goods_btn, "field 'title'", TextView.class);
    // The print view is looked up as optional, so this field can stay null when the layout lacks
    // that id, while title and icon must be present.
    target.printbtn = Utils.findOptionalViewAsType(source, R.id.iv_goods_print, "field 'printbtn'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.iv_goods_btn, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoodsResourceDetailButton target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.printbtn = null;
    target.icon = null;
  }
}
