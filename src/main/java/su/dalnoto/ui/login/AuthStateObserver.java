package su.dalnoto.ui.login;

import L2.a_2;

import W2.l_2;

import X2.f_2;
import X2.i_2;

import androidx.lifecycle.Observer;

/**
 * Equality and hashCode depend only on the wrapped function. Two wrappers of the same function
 * count as the same observer for any Observer that exposes its function delegate.
 */
final class AuthStateObserver implements Observer, f_2 {
    private final l_2 function;

    public AuthStateObserver(l_2 function) {
        i_2.e("function", function);
        this.function = function;
    }

    @Override
    public final a_2 getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof f_2)) {
            return i_2.a(getFunctionDelegate(), ((f_2) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }
}
