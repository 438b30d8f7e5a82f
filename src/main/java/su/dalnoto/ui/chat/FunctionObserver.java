/*
 * Adapts a Kotlin one-argument function into a LiveData Observer: each value passed to onChanged
 * goes to the wrapped function, and its Unit result is dropped. Equality and hash code follow the
 * wrapped function.
 */
package su.dalnoto.ui.chat;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts a Function1 to a LiveData Observer.
 */
final class FunctionObserver<T> implements Observer<T>,
												 FunctionAdapter {
	
	private final Function1<? super T, Unit> function;
	
	public FunctionObserver(@NotNull Function1<? super T, Unit> function) {
		super();
		this.function = function;
	}

	@NotNull()
	@Override()
	public final Function<?> getFunctionDelegate() {
		return this.function;
	}

	@Override()
	public void onChanged(T value) {
		this.function.invoke(value);
	}

	@Override()
	public final boolean equals(@Nullable()
	Object other) {
		// Any other Observer that is also a FunctionAdapter counts as equal when its delegate
		// equals this one, even if it is a different class.
		if (((other instanceof Observer) && (other instanceof FunctionAdapter))) {
			return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
		}
		return false;
	}

	@Override()
	public final int hashCode() {
		return this.getFunctionDelegate().hashCode();
	}
}
