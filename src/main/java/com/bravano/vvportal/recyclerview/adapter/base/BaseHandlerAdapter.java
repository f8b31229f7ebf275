/*
 * Base adapter that holds one pending position, lets subclasses map keys to list indexes, and
 * caches screen and cover sizes. setPending records a flag and a position under the adapter's
 * lock. When that flag is set, flushPending calls applyPending, which hands the position to the
 * subclass's applyPosition and then redraws that row. The key map reports -1 for keys it does not
 * hold.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import com.bravano.vvportal.listener.PendingPositionSource;
import com.bravano.vvportal.recyclerview.viewholder.ItemHolder;
import com.bravano.vvportal.util.ScreenUtil;

abstract public class BaseHandlerAdapter extends RecyclerView.Adapter implements PendingPositionSource {
    protected final LayoutInflater inflater;
    protected final Handler handler;
    protected final ItemHolder.Listener listener;
    protected SparseIntArray indexMap;

    protected int screenWidth;
    protected int screenHeight;
    protected int coverWidth;
    protected int coverHeight;

    private boolean pending;
    private int pendingPosition;

    public BaseHandlerAdapter(Context context, Handler handler, ItemHolder.Listener listener) {
        // Runs first, so the size fields are set before any other setup.
        readDimensions();

        inflater = LayoutInflater.from(context);
        indexMap = new SparseIntArray();

        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public synchronized void setPending(boolean pending, int pendingPosition ) {
        this.pending = pending;
        this.pendingPosition = pendingPosition;
    }

    @Override
    public synchronized boolean isPending() {
        return pending;
    }

    abstract public void applyPosition(int position);

    @Override
    public boolean flushPending() {
        if (isPending()) {
            applyPending();
            return true;
        }
        return false;
    }

    protected void readDimensions() {
        // Copies four entries of the screen info array into the size fields; the method is
        // protected, so a subclass may call it again to refresh them.
        int[] deviceInfo = ScreenUtil.getScreenInfo();
        screenWidth = deviceInfo[0];
        screenHeight = deviceInfo[1];
        coverWidth = deviceInfo[4];
        coverHeight = deviceInfo[5];
    }

    protected void putPosition(int key, int index) {
        indexMap.put(key, index);
    }

    protected int getPosition(int key) {
        // -1 marks a key that was never stored or has been removed.
        return indexMap.get(key, -1);
    }

    protected void removePosition(int key) {
        indexMap.delete(key);
    }

    protected void clearPositions() {
        indexMap.clear();
    }

    public void applyPending() {
        // -1 means there is no position, so nothing is applied or redrawn. applyPosition runs
        // before notifyItemChanged so that the row rebinds with the applied state.
        if (pendingPosition != -1) {
            applyPosition(pendingPosition);
            notifyItemChanged(pendingPosition);
        }
    }
}
