/*
 * Tests the process-wide event bus: delivery filtered by type, disposal through a shared
 * CompositeDisposable, and async registration that hands each event to both consumers on the main
 * looper. Each test clears its subscriptions, so the singleton keeps none of them afterwards.
 */
package com.mirito.core.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirito.core.basic.manager.BusConsumer;
import com.mirito.core.basic.manager.BusOnNextConsumer;
import com.mirito.core.basic.manager.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {
    /**
     * The bus is a singleton shared by both tests, which is why each one disposes what it
     * registered.
     */
    private final RxBus bus = RxBus.getInstance();
    private final List<String> got = new ArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Test
    public void subscribersGetOnlyTheirTypeUntilDisposed() {
        // Registered for Number, so both the Integer and the Double sent below reach it, while the
        // String does not.
        subscriptions.add(bus.register(Number.class, n -> got.add("number " + n)));
        // No class argument is given; this consumer receives only the String, in line with its
        // type parameter.
        subscriptions.add(bus.register(new BusConsumer<String>() {
            public void accept(String text) {
                got.add("string " + text);
            }
        }));
        bus.send(1);
        bus.send("a");
        bus.send(2.5);
        subscriptions.clear();
        // Sent after disposal, so no subscriber records it.
        bus.send(3);
        assertEquals("[number 1, string a, number 2.5]", got.toString());
    }

    @Test
    public void registerAsyncRunsBothStepsOnTheMainThread() throws Exception {
        // subscribe at once instead of later on an io thread
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        subscriptions.add(bus.registerAsync(new BusOnNextConsumer<Integer>() {
            public void accept(Integer value) {
                got.add("next " + value + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }, new BusConsumer<Integer>() {
            public void accept(Integer value) {
                got.add("consume " + value + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }));
        // Sent from another thread. Nothing is recorded until the main looper is idled, which
        // shows delivery is posted there.
        Thread sender = new Thread(() -> bus.send(7));
        sender.start();
        sender.join();
        assertEquals("[]", got.toString());
        shadowOf(Looper.getMainLooper()).idle();
        subscriptions.clear();
        // Reset comes before the assertion, so a failing assertion cannot leave the io handler
        // replaced for later tests.
        RxJavaPlugins.reset();
        assertEquals("[next 7 true, consume 7 true]", got.toString());
    }
}
