package su.dalnoto.ui.channel;

import W2.l_2;

import X2.f_2;
import X2.i_2;

import androidx.lifecycle.Observer;

/**
 * Wraps a one-argument function as a lifecycle Observer. Each emitted value goes straight to the
 * function, which casts it, so a wrongly typed value fails inside invoke.
 */
final class FunctionObserver implements Observer, f_2 {
    private final l_2 function;

    public FunctionObserver(l_2 function) {
        i_2.e("function", function);
        this.function = function;
    }

    @Override
    public final L2.a_2 getFunctionDelegate() {
        return this.function;
    }

    /**
     * Two wrappers are equal when they hold the same function. hashCode follows the same rule,
     * keeping the two consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if ((obj instanceof Observer) && (obj instanceof f_2)) {
            result = i_2.a(getFunctionDelegate(), ((f_2) obj).getFunctionDelegate());
        }
        return result;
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
