/*
 * Callback through which a fragment reports text changes, using TextWatcher-style arguments.
 */
package com.TeldeRex;

public interface FragmentTextWatcher {

    public void OnFragmentTextChanged(CharSequence s, int start, int before, int count);
}
