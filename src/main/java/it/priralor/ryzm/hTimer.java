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
			// Il prossimo tick si fissa prima del task, dall'ora prevista e non da quando il task
			// finisce: un intervallo cambiato dal task vale dal tick seguente, e se il task ferma
			// il timer stop() lo toglie.
			next += interval;
			handler.postAtTime(this, next);
			task.run();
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
