package com.Renrivo.android.slitte.utils.callbacks;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The app's value callback; it is a chayns {@link Callback}, so it can be handed to the call
 * library and to the managers that take one.
 */
public interface IValueCallback<T> extends Callback<T> {
}
