package com.brasanex.app.fragment;

/**
 * Marks the object the fragment factory is handed as its listener; it has no callbacks.
 */
public interface FragmentListener {
}
