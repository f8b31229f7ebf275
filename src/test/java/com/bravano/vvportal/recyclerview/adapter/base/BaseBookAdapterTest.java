/*
 * Builds the smallest concrete BaseBookAdapter, an anonymous subclass with empty stubs, and checks
 * the cell size it works out on its own at construction under an xhdpi configuration.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseBookAdapterTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void cellSizeComesFromTheDimens() {
        // The stubs are never called. Only the constructor's side effect on itemWidth and
        // itemHeight is under test.
        BaseBookAdapter adapter = new BaseBookAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };

        // These are pixels. At xhdpi one dp is two pixels, so a dp dimen of 96 would give 192
        // here.
        assertEquals(192, adapter.itemWidth);
        assertEquals(256, adapter.itemHeight);
    }
}
