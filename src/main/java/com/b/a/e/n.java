package com.b.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.b.a.h_2;

import java.util.HashSet;

/**
 * A view less fragment that forwards its lifecycle events to a lifecycle
 * object and keeps track of the other fragments attached to the same
 * activity.
 */
public class n extends android.support.v4.app.Fragment {

	/**
	 * Receives start, stop and destroy events through onStart(), onStop() and onDestroy() below.
	 */
	private final com.b.a.e.a b;

	/**
	 * Created once, so U() always returns the same instance.
	 */
	private final l c = new a();

	private n e;

	/**
	 * Other fragments that registered with this one; only filled when this is the instance found
	 * for the activity.
	 */
	private final HashSet<n> d = new HashSet<n>();

	private h_2 a;

	public n() {
		this(new com.b.a.e.a());
	}

	/**
	 * Sets up the lifecycle that receives this fragment's start, stop and
	 * destroy events.
	 * 
	 * @param lifecycle
	 *            the lifecycle to notify
	 */
	@SuppressLint("ValidFragment")
	public n(com.b.a.e.a lifecycle) {
		this.b = lifecycle;
	}

	private void a(n fragment) {
		d.add(fragment);
	}

	private void b(n fragment) {
		d.remove(fragment);
	}

	public h_2 T() {
		return a;
	}

	public l U() {
		return c;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The lookup can return this fragment itself, and it must not register with itself.
		this.e = k.a().a(getActivity().getSupportFragmentManager());
		if (this.e != this) {
			this.e.a(this);
		}
	}

	/**
	 * Sets the current {@link h_2}.
	 * 
	 * @param manager
	 *            The {@link h_2} instance to use.
	 */
	public void a(h_2 manager) {
		a = manager;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Null when detach comes without a prior attach, or the fragment was already unregistered.
		if (this.e != null) {
			this.e.b(this);
			this.e = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		b.a();
	}

	@Override
	public void onStop() {
		super.onStop();
		b.b();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		b.c();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Null until a(h_2) is called, so low memory is ignored before then.
		if (a != null) {
			a.a();
		}
	}

	com.b.a.e.a a() {
		return b;
	}

	private class a implements l {
	}
}
