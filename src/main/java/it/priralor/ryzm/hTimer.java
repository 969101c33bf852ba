package it.priralor.ryzm;

import android.os.Handler;
import android.os.Looper;

/**
 * Timer che esegue un Runnable sul thread principale ogni "interval" ms, finche' non viene
 * fermato. Un nuovo intervallo vale dal tick successivo.
 */
public class hTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private long interval;
	private boolean ticking = false;

	private final Runnable tick = new Runnable() {
		public void run() {
			task.run();
			// Il prossimo tick usa l'intervallo attuale; se il task ha fermato il timer non
			// riparte, se l'ha riavviato resta una sola catena.
			if (ticking) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, interval);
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
			handler.postDelayed(tick, interval);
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
