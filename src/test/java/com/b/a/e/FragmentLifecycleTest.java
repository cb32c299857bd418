/*
 * Robolectric tests of SupportRequestManagerFragment. The first checks that a fragment added next
 * to the retriever's root registers with it and receives lifecycle events. It also checks that low
 * memory reaches its RequestManager only once one is set, and that the fragment unregisters on
 * destroy. The second checks that two fragments added in one transaction both register with a
 * single tagged root.
 */
package com.b.a.e;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.manager.LifecycleListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentLifecycleTest {

    @Test
    public void registersWithTheRootAndHandsOnLifecycleAndLowMemory() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        SupportRequestManagerFragment root = RequestManagerRetriever.get()
                .getSupportRequestManagerFragment(fragments);
        // Flushes pending transactions so the root is attached before the child's commitNow runs
        // the child's onAttach.
        fragments.executePendingTransactions();
        SupportRequestManagerFragment child = new SupportRequestManagerFragment();
        fragments.beginTransaction().add(child, "child").commitNow();
        // The set of children is private and has no getter, so it is read through reflection; the
        // same live set is checked again after destroy.
        Field registeredField = SupportRequestManagerFragment.class
                .getDeclaredField("childRequestManagerFragments");
        registeredField.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<SupportRequestManagerFragment> registered =
                (Set<SupportRequestManagerFragment>) registeredField.get(root);
        // Only the child is present, because the root never adds itself.
        assertEquals(Collections.singleton(child), registered);

        List<String> events = new ArrayList<>();
        child.getGlideLifecycle().addListener(new LifecycleListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        // The request manager listens to the child's lifecycle, so activity start and stop should
        // resume and pause it.
        RequestManager requests = new RequestManager(activity, child.getGlideLifecycle(), Collections::emptySet);
        controller.start();
        assertFalse(requests.isPaused());
        controller.stop();
        assertTrue(requests.isPaused());

        BitmapPool pool = Glide.get(activity).getBitmapPool();
        // The put must succeed, or the null check at the end would pass without any clearing.
        assertTrue(pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // No request manager is set yet, so this call has no effect; the pool is emptied only by
        // the second call.
        child.onLowMemory();
        child.setRequestManager(requests);
        child.onLowMemory();
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));

        controller.destroy();
        // Destroying the activity detaches the child, which removes it from the root's set.
        assertTrue(registered.isEmpty());
        // The first stop is recorded before controller.start(), while the lifecycle has not
        // started; the rest follow the start, stop and destroy calls.
        assertEquals(List.of("stop", "start", "stop", "destroy"), events);
    }

    @Test
    public void fragmentsAddedTogetherShareOneRoot() throws Exception {
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).create().get()
                .getSupportFragmentManager();
        SupportRequestManagerFragment x = new SupportRequestManagerFragment();
        SupportRequestManagerFragment y = new SupportRequestManagerFragment();
        // Both fragments attach in the same transaction, before the test ever asks the retriever
        // for the root.
        fragments.beginTransaction().add(x, "x").add(y, "y").commitNow();
        fragments.executePendingTransactions();
        SupportRequestManagerFragment root = RequestManagerRetriever.get()
                .getSupportRequestManagerFragment(fragments);
        Field registeredField = SupportRequestManagerFragment.class
                .getDeclaredField("childRequestManagerFragments");
        registeredField.setAccessible(true);
        assertEquals(Set.of(x, y), registeredField.get(root));
        // Exactly one fragment carries the retriever's tag, so the two attaches found the same
        // root instead of each creating one.
        assertEquals(1, fragments.getFragments().stream()
                .filter(fragment -> RequestManagerRetriever.FRAGMENT_TAG.equals(fragment.getTag())).count());
    }
}
