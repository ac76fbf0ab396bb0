/*
 * Subclasses run their work as an AsyncTask and reach their fragment only through getFragment. The
 * weak reference is set once in the constructor, and a null result tells callers there is no
 * fragment left to update.
 */
package task;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask tied to a fragment by a weak reference, so a running task does not keep a gone
 * fragment alive; getFragment returns null once it is gone or detached.
 */
public abstract class FragmentTask<F extends Fragment, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<F> fragmentRef;

    protected FragmentTask(F fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    protected F getFragment() {
        F fragment = fragmentRef.get();
        return fragment != null && fragment.isAdded() ? fragment : null;
    }
}
