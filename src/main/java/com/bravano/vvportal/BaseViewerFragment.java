/*
 * Gives viewer fragments one hook, onAttachContext, called after the framework's own attach work
 * so subclasses always see an attached fragment.
 */
package com.bravano.vvportal;

import android.app.Fragment;
import android.content.Context;

/**
 * Base of the viewer's fragments: {@link #onAttachContext(Context)} runs each time the fragment is
 * attached.
 */
public abstract class BaseViewerFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);
}
