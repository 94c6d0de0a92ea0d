package info.selnorex.appcenter;

final class IconFetchTask implements Runnable {

	public IconFetchTask(FetchIconsService fetchiconservice) {
		service = fetchiconservice;
	}

	/**
	 * Processes queued icon requests and stops the service after about
	 * 20 seconds without new requests.
	 */
	@Override
	public final void run() {
		// Ten idle checks of 2000 ms each give the roughly 20 second timeout; each processed
		// request resets the count to 10.
		int i = 10;
		try {
			while (i > 0) {
				i--;
				while (service.queue.size() > 0 && service.running) {
					// One failing icon does not end the queue.
					try { service.fetchIcon((IconRequest) service.queue.remove(0)); }
					catch (Exception e) {}
					i = 10;
				}
				Thread.sleep(2000L);
			}
			service.stopSelf();
		} catch (Exception exception) {
			service.stopSelf();
		}
	}

	private final FetchIconsService service;
}
