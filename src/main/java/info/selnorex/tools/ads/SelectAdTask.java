/*
 * Polls once a second until every created adapter reports ready or the slot interval has passed
 * since start, then shows one ad. Among ready ads, only those with the highest priority compete,
 * and one is drawn at random in proportion to its weight. The round ends by unregistering the
 * manager from config updates and clearing its started flag, so start can begin a new round.
 */
package info.selnorex.tools.ads;

import info.selnorex.tools.config.ConfigLoader;
import info.selnorex.tools.ad.model.AdRationData;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

final class SelectAdTask implements Runnable {

	final FullscreenAdManager manager;

	SelectAdTask(FullscreenAdManager fullscreenAdManager) {
		manager = fullscreenAdManager;
	}

	@Override
	public final void run() {
		// Milliseconds since start, compared with the interval below.
		long period = System.currentTimeMillis() - manager.startTime;
		boolean finished = true;

		if (ConfigLoader.debugEnabled) {
			for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
				AdRationData ration = (AdRationData) it.next();
				String.format("name=%s priority=%d weight=%d loaded=" + (ration.adapter != null && ration.adapter.ready), new Object[] { ration.name, ration.priority, ration.weight });
			}

		}

		for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
			AdRationData ration = (AdRationData) it.next();
			// A ration without an adapter never loads, so it does not hold up the selection.
			if (ration.adapter == null || ration.adapter.ready)
				continue;

			finished = false;
			break;
		}

		// Example: interval 10 means selection happens at the first poll at or after 10 000 ms from
		// start, even if some ads are still loading.
		if (finished || period >= manager.rationConfig.interval * 1000) {
			String infoText = "";
			// maxPriority stays -1 only if no ad is ready. A higher priority resets the weight
			// sum, so the sum covers only the current top tier: ready ads with priority/weight
			// 1/5, 2/3 and 2/1 leave maxPriority 2 and totalWeight 4.
			int maxPriority = -1;
			int totalWeight = 0;
			for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
				AdRationData ration = (AdRationData) it.next();
				if (ration.adapter != null && ration.adapter.ready) {
					if (ration.priority > maxPriority) {
						maxPriority = ration.priority;
						totalWeight = ration.weight;
					} else if (ration.priority == maxPriority) {
						totalWeight += ration.weight;
					}
				}
			}

			if (maxPriority != -1) {
				// If every top-tier weight is 0, each gets weight 1 so that nextInt receives a
				// positive bound.
				if (totalWeight == 0) {
					for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
						AdRationData ration = (AdRationData) it.next();
						if (ration.adapter != null && ration.adapter.ready) {
							if (ration.priority == maxPriority) {
								ration.weight = 1;
								totalWeight += ration.weight;
							}
						}
					}

				}

				if (ConfigLoader.debugEnabled) {
					for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
						AdRationData ration = (AdRationData) it.next();
						if (ration.adapter != null && ration.adapter.ready) {
							String.format("name=%s priority=%d weight=%d", new Object[] { ration.name, ration.priority, ration.weight });
						}
					}
				}

				// Weighted random pick among the loaded ads with the highest priority
				Random random = new Random();
				// Continuing the example, index 0 to 2 lands on the weight-3 ad and index 3 on the
				// weight-1 ad, because each skipped weight is subtracted from index.
				int index = random.nextInt(totalWeight);
				AdRationData selected = null;
				for (Iterator it = manager.rationConfig.rations.iterator(); it.hasNext();) {
					AdRationData ration = (AdRationData) it.next();
					if (ration.adapter == null || !ration.adapter.ready)
						continue;

					if (ration.priority != maxPriority)
						continue;

					if (index < ration.weight) {
						selected = ration;
						break;
					} else {
						index -= ration.weight;
					}
				}

				if (selected != null) {
					String.format("Selected ration => name=%s priority=%d weight=%d", new Object[] { selected.name,
							selected.priority, selected.weight });
					selected.adapter.show();
				}
			} else {
				infoText = "No ads loaded in time " + manager.rationConfig.interval;
			}

			// Runs whether or not an ad was shown, ending the round.
			ConfigLoader.unregisterListener(this.manager, this.manager);
			manager.started.set(false);

		} else {
			// Still loading and within the interval, so the check runs again one second later on
			// the same scheduler.
			manager.scheduler.schedule(new SelectAdTask(manager), 1L, TimeUnit.SECONDS);
		}
	}
}
