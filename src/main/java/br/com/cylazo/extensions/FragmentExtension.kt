package br.com.cylazo.extensions

import android.support.v4.app.Fragment
import android.view.View

/**
 * support-fragment 28.0.0 has no Fragment.requireView(): the fragment's view, or an
 * IllegalStateException when it has none yet or any more.
 */
fun Fragment.requireView(): View = view
        ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
