package widget;

import android.media.SoundPool;
import android.os.SystemClock;

import com.rk.meldaro.service.TickingService;

/**
 * One tick: plays the loaded sample and posts itself again for the next full second, for as long
 * as the service still uses this sound pool (a new pool starts its own runnable once loaded).
 */
public final class TickingPlayRunnable implements Runnable {
	public final TickingService service;
	public final SoundPool soundPool;
	public final int sampleId;
	public final float volume;

	public TickingPlayRunnable(final TickingService service, final SoundPool soundPool, final int sampleId,
			final float volume) {
		this.service = service;
		this.soundPool = soundPool;
		this.sampleId = sampleId;
		this.volume = volume;
	}

	@Override
	public void run() {
		if (service.soundPool != soundPool) {
			return;
		}
		service.soundId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
		service.handler.postDelayed(this, 1000 - (SystemClock.elapsedRealtime() % 1000));
	}
}
