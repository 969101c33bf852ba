package it.priralor.ryzm;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Timer che esegue un Runnable sul thread principale ogni "interval" ms, finche' non viene
 * fermato. Un nuovo intervallo vale dal tick successivo.
 */
public class hTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private long interval;
	private long next;
	private boolean ticking = false;

	private final Runnable tick = new Runnable() {
		public void run() {
			long due = next;
			task.run();
			// Il prossimo tick parte dall'ora prevista, non da quando il task finisce; se il task
			// ha fermato o riavviato il timer, non si aggiunge nulla.
			if (ticking && next == due) {
				next = due + interval;
				handler.postAtTime(this, next);
			}
		}
	};

	public hTimer(long interval, Runnable task) {
		this.interval = interval;
		this.task = task;
	}

	public void start() {
		// Un timer gia' avviato non aggiunge una seconda catena di tick.
		if (!ticking) {
			ticking = true;
			next = SystemClock.uptimeMillis() + interval;
			handler.postAtTime(tick, next);
		}
	}

	public void stop() {
		ticking = false;
		handler.removeCallbacks(tick);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isTicking() {
		return ticking;
	}
}
