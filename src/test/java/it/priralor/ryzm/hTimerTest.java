/*
 * Counts an hTimer's ticks on Robolectric's paused main looper, moving virtual time forward with
 * idleFor.
 */
package it.priralor.ryzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The timer's rules: ticks every interval, stops, no second chain, new interval from the next tick. */
@RunWith(RobolectricTestRunner.class)
public class hTimerTest {
	private int ticks = 0;

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void ticksEveryIntervalOnceEvenIfStartedTwiceAndStops() {
		hTimer t = new hTimer(100, new Runnable() { public void run() { ticks++; } });
		t.start();
		t.start();
		// Ticks land at 100, 200 and 300 ms; a second chain from the repeated start would give 6.
		idle(350);
		assertEquals(3, ticks);
		// At 350 ms the tick already pending for 400 ms still fires (4); the next one comes 200 ms
		// later, at 600 ms (5).
		t.setInterval(200);
		idle(50);
		assertEquals(4, ticks);
		idle(199);
		assertEquals(4, ticks);
		idle(1);
		assertEquals(5, ticks);
		t.stop();
		assertFalse(t.isTicking());
		idle(1000);
		assertEquals(5, ticks);
	}

	@Test
	public void aTaskThatStopsAndRestartsKeepsOneChain() {
		final hTimer[] t = new hTimer[1];
		// Stopping and restarting inside the task must leave one chain: 10 ticks in 1000 ms.
		t[0] = new hTimer(100, new Runnable() { public void run() { ticks++; t[0].stop(); t[0].start(); } });
		t[0].start();
		idle(1000);
		assertEquals(10, ticks);
	}
}
