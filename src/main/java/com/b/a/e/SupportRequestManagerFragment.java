/*
 * Passes the framework's start, stop and destroy callbacks to an ActivityFragmentLifecycle, and
 * passes low-memory callbacks to a RequestManager once one has been set. On attach, each instance
 * asks RequestManagerRetriever for the fragment belonging to its activity's support
 * FragmentManager. Unless that fragment is itself, it adds itself to that root's set of children,
 * and on detach it removes itself again. The root's set therefore holds the other instances
 * currently attached to the same activity.
 */
package com.b.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * A view less fragment that forwards its lifecycle events to a lifecycle
 * object and keeps track of the other fragments attached to the same
 * activity.
 */
public class SupportRequestManagerFragment extends android.support.v4.app.Fragment {

	/**
	 * Receives start, stop and destroy events through onStart(), onStop() and onDestroy() below.
	 */
	private final ActivityFragmentLifecycle lifecycle;

	/**
	 * Created once, so getRequestManagerTreeNode() always returns the same instance.
	 */
	private final RequestManagerTreeNode requestManagerTreeNode = new SupportFragmentRequestManagerTreeNode();

	/**
	 * The fragment the retriever returned at attach time; null before the first attach and again
	 * after detach.
	 */
	private SupportRequestManagerFragment rootRequestManagerFragment;

	/**
	 * Other fragments that registered with this one; only filled when this is the instance found
	 * for the activity.
	 */
	private final HashSet<SupportRequestManagerFragment> childRequestManagerFragments = new HashSet<SupportRequestManagerFragment>();

	private RequestManager requestManager;

	/**
	 * Android recreates fragments through the public no-argument constructor, so each recreated
	 * instance starts with a new lifecycle.
	 */
	public SupportRequestManagerFragment() {
		this(new ActivityFragmentLifecycle());
	}

	/**
	 * Sets up the lifecycle that receives this fragment's start, stop and
	 * destroy events.
	 * 
	 * @param lifecycle
	 *            the lifecycle to notify
	 */
	@SuppressLint("ValidFragment")
	public SupportRequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
		this.lifecycle = lifecycle;
	}

	/**
	 * Called on the root by other instances; a HashSet ignores a second add of the same fragment,
	 * and removing one that is not present changes nothing.
	 */
	private void addChildRequestManagerFragment(SupportRequestManagerFragment fragment) {
		childRequestManagerFragments.add(fragment);
	}

	private void removeChildRequestManagerFragment(SupportRequestManagerFragment fragment) {
		childRequestManagerFragments.remove(fragment);
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	public RequestManagerTreeNode getRequestManagerTreeNode() {
		return requestManagerTreeNode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The lookup can return this fragment itself, and it must not register with itself.
		this.rootRequestManagerFragment = RequestManagerRetriever.get()
				.getSupportRequestManagerFragment(getActivity().getSupportFragmentManager());
		if (this.rootRequestManagerFragment != this) {
			this.rootRequestManagerFragment.addChildRequestManagerFragment(this);
		}
	}

	/**
	 * Sets the current {@link RequestManager}.
	 * 
	 * @param manager
	 *            The {@link RequestManager} instance to use.
	 */
	public void setRequestManager(RequestManager manager) {
		requestManager = manager;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Null when detach comes without a prior attach, or the fragment was already unregistered.
		if (this.rootRequestManagerFragment != null) {
			// When this instance is its own root, it never added itself, so this removal finds
			// nothing.
			this.rootRequestManagerFragment.removeChildRequestManagerFragment(this);
			this.rootRequestManagerFragment = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The lifecycle is told only after the framework's own onStart has run; onStop and
		// onDestroy below keep the same order.
		lifecycle.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycle.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycle.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Null until setRequestManager is called, so low memory is ignored before then.
		if (requestManager != null) {
			requestManager.onLowMemory();
		}
	}

	/**
	 * Package-private access to the lifecycle given to the constructor, read by code in this
	 * package such as the tests.
	 */
	ActivityFragmentLifecycle getGlideLifecycle() {
		return lifecycle;
	}

	private class SupportFragmentRequestManagerTreeNode implements RequestManagerTreeNode {
	}
}
