/*
 * Fetches extras for each enabled request in service.requests and collects the ones that fail or
 * throw in service.failedRequests. It retries those once, then stops the service.
 */
package info.selnorex.appcenter;

import java.util.List;

final class ExtrasFetchTask implements Runnable {

	public ExtrasFetchTask(FetchExtrasService fetchextrasservice) {
		service = fetchextrasservice;
	}

	@Override
	public final void run() {
		try {
			for (ExtrasRequest extrasrequest : (List<ExtrasRequest>) service.requests) {
				if (!extrasrequest.enabled)
					continue;
				try {
					if (service.fetchExtras(extrasrequest.name, extrasrequest.data))
						service.onExtrasFetched(extrasrequest.name);
					else
						service.failedRequests.add(extrasrequest);
				} catch (Exception exception2) {
					// A thrown exception counts the same as a false return, so the request joins
					// the retry list.
					service.failedRequests.add(extrasrequest);
				}
			}
			// one retry for the requests that failed in the first pass
			for (ExtrasRequest extrasrequest : (List<ExtrasRequest>) service.failedRequests) {
				// A retry that fails or throws is simply dropped; there is no third attempt.
				if (!extrasrequest.enabled)
					continue;
				try {
					if (service.fetchExtras(extrasrequest.name, extrasrequest.data))
						service.onExtrasFetched(extrasrequest.name);
				} catch (Exception exception) {
				}
			}
			service.stopSelf();
		} catch (Exception ex) {
		}
	}

	private final FetchExtrasService service;
}
